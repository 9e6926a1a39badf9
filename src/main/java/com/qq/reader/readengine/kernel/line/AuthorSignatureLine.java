package com.qq.reader.readengine.kernel.line;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.readengine.kernel.ReadSettings;

public class AuthorSignatureLine extends ReadSettings {

	@Override
	public String getModeLabel() {
        return "QTextAuthorSignatureLine";
    }
	
    public AuthorSignatureLine(String localText) {
        super(localText);
        setMode(107);
        // Reads AppConfig.pendingTaskCount once, so later changes do not affect this line.
        setLineSpace((float) AppConfig.pendingTaskCount);
    }
}
