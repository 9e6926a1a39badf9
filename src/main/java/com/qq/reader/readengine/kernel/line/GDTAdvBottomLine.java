package com.qq.reader.readengine.kernel.line;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.readengine.kernel.PageLine;

public class GDTAdvBottomLine extends PageLine {

    private int gravity;

    @Override
    public String getModeLabel() {
        return "QTextGDTAdvBottomLine";
    }

    public GDTAdvBottomLine(String localText) {
        super(localText);
        // Mode 2001. The int cast truncates the dimension to whole pixels before it becomes line
        // space.
        setMode(2001);
        setLineSpace((float) (int) ReaderApplication.getApplicationImp().getResources().getDimension(
                R.dimen.readerpage_gdt_adv_bottom_line_height));
    }

    /**
     * Where the ad sits in the space left on the page (a Gravity value).
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }
}
