/*
 * A page line with its own mode label and mode code 107, with its spacing taken from a shared
 * AppConfig value.
 */
package com.qq.reader.readengine.kernel.line;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.readengine.kernel.PageLine;

public class AuthorSignatureLine extends PageLine {

	@Override
	public String getModeLabel() {
        return "QTextAuthorSignatureLine";
    }
	
    public AuthorSignatureLine(String localText) {
        super(localText);
        setMode(107);
        setLineSpace((float) AppConfig.pendingTaskCount);
    }
}
