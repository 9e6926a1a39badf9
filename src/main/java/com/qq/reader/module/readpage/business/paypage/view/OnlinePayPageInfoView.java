package com.qq.reader.module.readpage.business.paypage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.qq.reader.R;
import com.qq.reader.module.readpage.business.paypage.PayPagePresenter;

/**
 * The price part of the pay page, drawn into the page: the chapter's price above the buttons.
 * It places the buttons below the price and tells which button a touch falls on.
 */
public class OnlinePayPageInfoView {
    private final Context context;
    private PayPagePresenter payInfo;
    private TextPaint textPaint;
    private PayPagePresenter.PayPageListener listener;
    private int textColor = 0xff999999;
    private int mainTextColor = 0xff655c55;
    private final Rect bound = new Rect();
    private int batBuyStrPosY;
    private boolean drawUnlockBtn;
    private int btnTop;

    public OnlinePayPageInfoView(Context context) {
        this.context = context;
    }

    public void setPayInfo(PayPagePresenter payInfo) {
        this.payInfo = payInfo;
    }

    public void setTexPaint(TextPaint textPaint) {
        this.textPaint = textPaint;
    }

    public void setPayInfoListener(PayPagePresenter.PayPageListener listener) {
        this.listener = listener;
    }

    /**
     * Forgets the last layout; onDraw lays it out again.
     */
    public void reset() {
        this.btnTop = 0;
        this.bound.setEmpty();
    }

    /**
     * The area the price and buttons take: from left and top to the page's width and height.
     */
    public void setBound(int left, int top, int width, int height) {
        this.bound.set(left, top, width - left, height);
    }

    /**
     * Where the line below the buttons goes.
     */
    public void setBatBuyStrPosY(int y) {
        this.batBuyStrPosY = y;
    }

    public void setDrawUnlockBtn(boolean drawUnlockBtn) {
        this.drawUnlockBtn = drawUnlockBtn;
    }

    /**
     * Draws the price, when the chapter has one, and puts the buttons one line below it.
     */
    public void onDraw(Canvas canvas) {
        int y = bound.top;
        PayPagePresenter.PayPageState state = payInfo == null ? null : payInfo.getState();
        if (state != null && state.getPriceValue() >= 0 && textPaint != null) {
            int color = textPaint.getColor();
            Paint.Align align = textPaint.getTextAlign();
            textPaint.setColor(mainTextColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            String unit = state.getPriceUnit() == null ? "" : state.getPriceUnit();
            String price = context.getString(R.string.paypage_price, state.getPriceValue(), unit);
            y += (int) Math.ceil(textPaint.descent() - textPaint.ascent());
            canvas.drawText(price, bound.centerX(), y - textPaint.descent(), textPaint);
            textPaint.setColor(color);
            textPaint.setTextAlign(align);
        }
        this.btnTop = y + context.getResources().getDimensionPixelSize(R.dimen.paypage_btn_margin_top);
    }

    public int getBtnTop() {
        return btnTop;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setMainTextColor(int mainTextColor) {
        this.mainTextColor = mainTextColor;
    }

    public void setPageHeaderColor(int color) {
        this.textColor = color;
    }

    /**
     * 1001 for the main button, 1008 for the second (unlock) button when it is shown, -1 for
     * anything else.
     */
    public int handleTouchEvent(MotionEvent event) {
        int btnHeight = context.getResources().getDimensionPixelSize(R.dimen.paypage_btn_height);
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (x < bound.left || x > bound.right) {
            return -1;
        }
        if (y >= btnTop && y <= btnTop + btnHeight) {
            return 1001;
        }
        int unlockTop = btnTop + btnHeight + context.getResources().getDimensionPixelSize(R.dimen.paypage_unlock_btn_margin_ver);
        if (drawUnlockBtn && y >= unlockTop && y <= unlockTop + btnHeight) {
            return 1008;
        }
        return -1;
    }
}
