/*
 * Pairs a text position with its page index in two public mutable fields.
 */
package com.qq.reader.module.readpage.header;

import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.kernel.TextPosition;

public class PageLocation {
	public TextPosition page;
	public PageIndex pageIndex;
}
