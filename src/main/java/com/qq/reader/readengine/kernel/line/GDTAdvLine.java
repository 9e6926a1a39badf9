/*
 * A page line for an ad slot that keeps the book it is shown in, with its own mode label, mode
 * code 2000 and spacing from a shared AppConfig value.
 */
package com.qq.reader.readengine.kernel.line;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.model.IBook;

public class GDTAdvLine extends PageLine {

    @Override
    public String getModeLabel() {
        return "QTextGDTAdvLine";
    }
    
    private IBook book;
    
    public void setBook(IBook book) {
        this.book = book;
    }
    
    public IBook getBook() {
        return this.book;
    }

    public GDTAdvLine(String localText) {
        super(localText);
        setMode(2000);
        setLineSpace((float) AppConfig.pendingTaskCount);
    }
}
