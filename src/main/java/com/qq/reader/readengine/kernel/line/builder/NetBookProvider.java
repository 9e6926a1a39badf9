/*
 * Base for providers that apply to any non-null state whose chapter index is not 0.
 */
package com.qq.reader.readengine.kernel.line.builder;

import com.qq.reader.readengine.fileparse.ParseState;

public abstract class NetBookProvider implements PageElementProvider {
    @Override
    public boolean isApplicable(ParseState state) {
        return state != null && state.chapterIndex != 0;
    }
}
