/*
 * A page line with mode code 114 and its own mode label that keeps the book it belongs to; its
 * spacing comes from a shared AppConfig value.
 */
package com.qq.reader.readengine.kernel.line;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.model.IBook;

public class HeadPage4KapaiLine extends PageLine {

    @Override
    public String getModeLabel() {
        return "QTextHeadPage4KapaiLine";
    }
    
    private IBook book;
    
    public void setBook(IBook book) {
        this.book = book;
    }
    
    public IBook getBook() {
        return this.book;
    }

    public HeadPage4KapaiLine(String localText) {
        super(localText);
        setMode(114);
        setLineSpace((float) AppConfig.pendingTaskCount);
    }
}
