/*
 * Contract for page elements: isApplicable gates createElement, which may edit the state, update
 * flags and return the lines it added.
 */
package com.qq.reader.readengine.kernel.line.builder;

import android.text.TextPaint;

import com.qq.reader.readengine.fileparse.ParseState;

public interface PageElementProvider {

    boolean isApplicable(ParseState state);

    PageElementResult createElement(ParseState state, TextPaint textPaint, int allLineCount, int height, int firstLineTop, LayoutFlags flags);
}
