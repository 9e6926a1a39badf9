/*
 * A page line with mode code 111, its own mode label, and spacing from a shared AppConfig value.
 */
package com.qq.reader.readengine.kernel.line;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.readengine.kernel.PageLine;

public class LocalBookFreeLine extends PageLine {

	@Override
	public String getModeLabel() {
        return "QTextLocalBookFreeLine";
    }
	
    public LocalBookFreeLine(String localText) {
        super(localText);
        setMode(111);
        setLineSpace((float) AppConfig.pendingTaskCount);
    }
}
