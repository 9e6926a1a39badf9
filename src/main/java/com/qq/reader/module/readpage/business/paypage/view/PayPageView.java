/*
 * Draws a book's pay page onto a canvas supplied by the read engine, from the engine's pay state:
 * a one-line title, a few lines of detail text or a centred tip, the price and batch-buy area, and
 * the buttons for the current page state. The price area is drawn by OnlinePayPageInfoView, which
 * also reports the button top that every later button position is measured from, and which handles
 * touches. When the context is an Activity, layout views for the current orientation are made
 * visible, drawn into the canvas through their parent layer, and then set back to their earlier
 * visibility. textPaint, the drawable bounds and the unlock fields are reset or overwritten on
 * each drawPage call. The constructor registers this view with the pay state.
 */
package com.qq.reader.module.readpage.business.paypage.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.readpage.business.paypage.PayItem;
import com.qq.reader.module.readpage.business.paypage.PayPagePresenter;
import com.qq.reader.module.readpage.PageStyleable;
import com.qq.reader.module.rookie.model.RookieAdvItem;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.readengine.layout.TextLayout;
import com.qq.reader.readengine.fileparse.TextLayoutImpl;
import com.qq.reader.readengine.kernel.BaseReadEngine;
import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.kernel.PageLine;

import java.util.List;

/**
 * FilePath com.qq.reader.module.readpage.business.paypage.view.PayPageView
 **/

public class PayPageView implements PageStyleable {

    /**
     * Used to read resources and, when it is an Activity, to find the layout views that are drawn
     * into the page canvas.
     */
    private Context context;
    /**
     * Rounded button backgrounds loaded once. Blue, red and yellow get bounds on every drawPage
     * call; gray and green get bounds only in particular page states.
     */
    private Drawable    blueBg;
    private Drawable    redBg;
    private Drawable    grayBg;
    private Drawable    greenBg;
    private Drawable    yellowBg;

    /**
     * Spinner drawn to the left of the loading text in page state 1000 when trial mode is off.
     */
    private Drawable    loadingDrawable;
    /**
     * Shared by the title, detail, tip and button labels; drawPage keeps changing its size, colour
     * and alignment, so each drawing block sets what it needs before it draws.
     */
    protected TextPaint   textPaint;
    /**
     * White, left-aligned paint at text_size_class_3, used only for the loading text. That branch
     * replaces its colour with the engine paint's colour, and the new colour stays.
     */
    protected TextPaint buttonTextPaint;

    /**
     * Source of page geometry, the body text colour and the pay state whose page state picks what
     * drawPage draws.
     */
    private BaseReadEngine pageContext;
    /**
     * Draws the price and batch-buy area, supplies the button top and handles touch events.
     */
    private OnlinePayPageInfoView payInfoView;

    /**
     * Package-private. Cleared at the start of every drawPage call and set from the read result's
     * unlock config.
     */
    boolean unlockAvailable = false;
    private PayItem unlockInfo;
    /**
     * Cleared on each drawPage call and set to true only in page state 1005 while the rookie task
     * is active.
     */
    private boolean needLogin = false;
    /**
     * When true, page state 1000 draws neither spinner nor loading text.
     */
    private boolean trialMode = false;

    /**
     * ARGB colour for the title line; setTitleColor replaces it.
     */
    protected int titleColor = 0xff655C55;

    /**
     * Loads every drawable and sets up both paints once, so drawPage only changes their bounds and
     * attributes. It hands the info view the pay state and this view's textPaint, and registers
     * this view with the same pay state.
     */
    public PayPageView(Context context, BaseReadEngine pageContext) {
        this.context = context;
        this.pageContext = pageContext;

        blueBg = context.getResources().getDrawable(R.drawable.round_blue_normal_shape);
        redBg = context.getResources().getDrawable(R.drawable.round_red_normal_shape);
        grayBg = context.getResources().getDrawable(R.drawable.round_gray_normal_shape);
        greenBg = context.getResources().getDrawable(R.drawable.round_green_normal_shape);
        yellowBg = context.getResources().getDrawable(R.drawable.round_yellow_normal_shape);

        loadingDrawable = context.getResources().getDrawable(R.drawable.readerpage_loading_blue);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);

        buttonTextPaint = new TextPaint();
        buttonTextPaint.setAntiAlias(true);
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        buttonTextPaint.setTextSize(context.getResources().getDimensionPixelOffset(R.dimen.text_size_class_3));
        buttonTextPaint.setColor(Color.WHITE);
        buttonTextPaint.setTextAlign(Paint.Align.LEFT);

        // The info view is created here and never replaced, so the forwarding setters and the
        // touch handler always reach the same instance.
        payInfoView = new OnlinePayPageInfoView(context);
        payInfoView.setPayInfo(pageContext.getPayState());
        payInfoView.setTexPaint(textPaint);
        pageContext.getPayState().setView(this);
    }

    /**
     * Steps run in a fixed order: lay out the detail text, draw the title, draw the detail lines
     * or the tip, let payInfoView draw and report the button top, draw the Activity layer, then
     * draw the state-specific canvas buttons. The last two steps place everything relative to that
     * reported top, so they must come after payInfoView.onDraw.
     */
    public void drawPage(Canvas canvas) {
        int width = pageContext.getDisplayInfo().getPageWidth();
        int height = pageContext.getDisplayInfo().getPageHeight();
        int marginHorizontal = context.getResources().getDimensionPixelSize(R.dimen.paypage_btn_margin_horizonal);
        int btnHeight = context.getResources().getDimensionPixelSize(R.dimen.paypage_btn_height);
        int btnMarginTop = context.getResources().getDimensionPixelSize(R.dimen.paypage_btn_margin_top);

        int unlockBtnMarginVer = context.getResources().getDimensionPixelSize(R.dimen.paypage_unlock_btn_margin_ver);
        int unlockBtnMarginHor = context.getResources().getDimensionPixelSize(R.dimen.paypage_unlock_btn_margin_hor);

        // The engine paint's colour becomes the body text colour. It is restored after the title,
        // so any colour given through setTextColor lasts only until this point.
        int textColor = pageContext.getDisplayInfo().getPaint().getColor();
        textPaint.setTextAlign(Paint.Align.LEFT);
        // 绘制标题
        int titleSize = context.getResources().getDimensionPixelOffset(R
                .dimen.title_font_size_3);
        textPaint.setTextSize(titleSize);
        FontMetrics fm = textPaint.getFontMetrics();

        // The title height is rounded up from the font metrics. Ascent is negative, so descent
        // minus ascent is the full glyph height, and subtracting ascent from a top position gives
        // a baseline.
        int titleHeight = (int) Math.ceil(fm.descent - fm.ascent);
        float titleAscent = fm.ascent;

        int defaultSize = context.getResources().getDimensionPixelOffset(R.dimen.screen_default_font_size);
        textPaint.setTextSize(defaultSize);
        fm = textPaint.getFontMetrics();

        // The detail block starts four default-size line heights below the top offset, and detail
        // lines step by 1.4 line heights.
        float tipSizeStart = 4 * (textPaint.descent() - textPaint.ascent());
        float lineHeight = 1.4f * (textPaint.descent() - textPaint.ascent());
        float detailAscent =  fm.ascent;

        // Taken from getMarginTop2 and used as the vertical top for both the title and the detail
        // block. spaceWidth is the left x of the title.
        float xoffset = pageContext.getDisplayInfo().getMarginTop2();
        int spaceWidth = pageContext.getDisplayInfo().getMarginLeft2();

        int centerY = height / 2;
        // This first value is only a term in the formula below. That formula's result is then
        // overwritten with the title baseline whenever a title line exists.
        float offsety = 2.5f * titleHeight;

        PayPagePresenter.PayPageState pageState = pageContext.getPayState().getState();
        String title = pageState.getTitle();
        String detail = "";

        ReadOnline.ReadOnlineResult result = pageState.getReadResult();
        unlockAvailable = false;
        unlockInfo = null;
        if(result != null) {
            detail = result.getDetailText();
            if(result.getUnlockConfig() != null) {
                // unlockAvailable and unlockInfo are fields and are only set when an
                // unlock config is present. Otherwise they stay cleared for this draw.
                // unlockInfo is dereferenced wherever unlockAvailable is true.
                unlockAvailable = result.getUnlockConfig().isAvailable();
                unlockInfo = result.getUnlockConfig().getPayItem();
            }
        }

        // A left inset of two margins narrows the width the title is split into. Page state 1004
        // removes it, so the title may use the full page width.
        int detailLeft = pageContext.getDisplayInfo().getMarginLeft2() * 2;
        // 绘制详情
        if(pageContext != null && pageState.getPageState() == 1004) {
            detailLeft = 0;
        }

        // 先使用小字排版
        ParseState textLayout = new TextLayoutImpl();
        // The detail text is laid out at content width with the default text size still set on
        // textPaint. This must happen before the title size is applied below, or the line breaks
        // would be measured with the wrong size.
        textLayout.finished = true;
        textLayout.text = detail;
        DisplayUtils.markTime();
        TextLayout.layoutText(textLayout, pageContext.getDisplayInfo().getContentWidth(),
                0, textPaint);

        // 再绘制标题
        DisplayUtils.markTime();
        textPaint.setTextSize(titleSize);

        // The title is split at title size; only the first piece is drawn.
        List<char[]> titleDataList = DisplayUtils.splitLines(title, textPaint, pageContext.getDisplayInfo().getPageWidth() - detailLeft);
        int totalLines = textLayout.getLineCount();

        // The number of detail lines shown depends on orientation and pixel height: portrait over
        // 800 gives 5, exactly 800 gives 4, and below 800 gives 3. Landscape always gives 1. For
        // example, a 1080x1920 portrait page shows up to 5 lines.
        int displayLines = 0;
        float otherLineHeight = lineHeight;
        if (width <= height) {
            if (height > 800) {
                displayLines = 5;
            } else if(height == 800) {
                displayLines = 4;
            } else {
                displayLines = 3;
            }
        } else {
            if (height < 800) {
                displayLines = 1;
            } else {
                displayLines = 1;
            }
        }

        // The space for the shown lines is reserved above the vertical centre. For example, 5
        // lines of 60px gives 300, so offsety = centerY - 300 - 2.5 * titleHeight. The tip branch
        // uses this value only when no title line was drawn.
        float detailHeight = displayLines * otherLineHeight;
        offsety = centerY - detailHeight - offsety;

        // 绘制标题
        if (titleDataList.size() > 0) {
            textPaint.setTextSize(titleSize);
            textPaint.setColor(titleColor);
            offsety = xoffset - titleAscent;
            // When the title wraps, the last character of its first line is replaced in place with
            // an ellipsis, which changes the array held in the list.
            char[] titleWords = titleDataList.get(0);
            if (titleDataList.size() > 1) {
                titleWords[titleWords.length - 1] = '…';
            }

            // The title is drawn left-aligned at the left margin on a baseline one ascent below
            // the top offset.
            canvas.drawText(titleDataList.get(0), 0, titleDataList.get(0).length, spaceWidth, offsety, textPaint);
            textPaint.setColor(textColor);
        }

        textPaint.setColor(textColor);


        // This is the top of the first detail line; each baseline is y minus the detail ascent.
        float y = xoffset + tipSizeStart;
        // 绘制内容
        if (totalLines > 0) {
            textPaint.setTextSize(defaultSize);
            // For example, with 7 laid-out lines and room for 5, the first 5 are drawn and the
            // fifth one gets an ellipsis.
            int displayCount = Math.min(totalLines, displayLines);
            float spaceWidth2 = pageContext.getDisplayInfo().getMarginLeft2();

            for (int i = 0; i < displayCount; i++) {
                PageLine line = textLayout.getLine(i);

                String tText = line.getText();
                // drawPosText takes one x,y pair per character. The copy shifts each x by the left
                // margin and gives every character of the line the same baseline.
                float[] fArrayData = line.getColorHigh();
                float[] fArrayNew = new float[fArrayData.length];

                for(int j = 0; j < fArrayData.length; j += 2)
                {
                    fArrayNew[j] = fArrayData[j] + spaceWidth2;
                    fArrayNew[j + 1] =  y - detailAscent;
                }

                // 一页可能显示不了多行文字，只显示能显示的行数，最后一排加"…"
                if (i == displayCount - 1 && totalLines > displayCount) {
                    try{
                        // The last glyph's x plus the ellipsis width must fit inside the page
                        // width minus the right margin. If the position array or the text is
                        // empty, the exception is swallowed and the line is drawn without an
                        // ellipsis.
                        float offset = fArrayNew[fArrayData.length-2]+textPaint.measureText("…");
                        if(offset<=pageContext.getDisplayInfo().getPageWidth()-pageContext.getDisplayInfo().getMarginRight())
                        {
                            StringBuffer buffer = new StringBuffer(tText);
                            int len = buffer.length();
                            // Replacing exactly one character keeps the text length equal to half
                            // the position array, as drawPosText requires.
                            buffer.replace(len-1, len,"…");
                            tText = buffer.toString();
                        }
                    }catch (Exception e){

                    }
                }
                canvas.drawPosText(tText, fArrayNew, textPaint);
                y += lineHeight;
            }
        } else if(pageState.getTipText().length() > 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(defaultSize);
            float y2 = titleHeight * 2 + offsety+(detailHeight)/2;
            canvas.drawText(pageState.getTipText(), width / 2, y2, textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
        }

        // bottom is used only to place the batch-buy text below where a button would sit under the
        // centre.
        int bottom = centerY + btnMarginTop;

        // 绘制批量购买
        int marginBatBuy = context.getResources().getDimensionPixelSize(R.dimen.paypage_batbuy_posY_relative_btn);
        // payInfoView is reset and given, on each draw, the area from the vertical centre down,
        // the batch-buy y and whether an unlock button is shown, before it draws.
        payInfoView.reset();
        payInfoView.setBound(marginHorizontal,centerY,pageContext.getDisplayInfo().getPageWidth(), pageContext.getDisplayInfo().getPageHeight());
        payInfoView.setBatBuyStrPosY(bottom + btnHeight + marginBatBuy);
        payInfoView.setDrawUnlockBtn(unlockAvailable);
        payInfoView.onDraw(canvas);

        // This top is read after onDraw and anchors all button backgrounds, labels and tips below.
        int top = payInfoView.getBtnTop();

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(context.getResources().getDimensionPixelOffset(R.dimen.text_size_class_4));
        FontMetrics btnFontMetric = textPaint.getFontMetrics();

        // 按钮文字的高度
        int btnTitleHeight = (int) Math.ceil(btnFontMetric.descent - btnFontMetric.ascent);

        // 按钮文字居中的基线
        int temp = (btnHeight - btnTitleHeight) / 2;
        int tempY = btnHeight - temp - (int) btnFontMetric.descent +top + 1;
        // The loading spinner is a 40dp square.
        int loadingWidth = context.getResources().getDimensionPixelOffset(R.dimen.common_dp_40);
        int loadingHeight = loadingWidth;

        needLogin = false;

        // 绘制按钮的背景
        blueBg.setBounds(marginHorizontal, top, width - marginHorizontal, top + btnHeight);
        redBg.setBounds(marginHorizontal, top, width - marginHorizontal, top + btnHeight);
        yellowBg.setBounds(marginHorizontal, top, width - marginHorizontal, top + btnHeight);

        // Layout views are shown only when the context is an Activity. Each view's visibility is
        // saved, set to VISIBLE, the whole reader_page_layer is drawn into the page canvas, and
        // then the saved value is put back so the live layer is unchanged.
        if(context instanceof Activity) {
            RelativeLayout out = (RelativeLayout)((Activity) context).findViewById(R.id.reader_page_layer);
            LinearLayout layout = null;
            TextView secondView = null;
            ImageView spokesmanImg = null;
            int layoutVisibility, secondVisibility, spokesmanVisibility;

            // Landscape pages use the _land variants of the button row, second button and
            // spokesman image.
            if(width > height) {
                layout = (LinearLayout) ((Activity) context).findViewById(R.id.online_paypage_btn_land);
                secondView = (TextView) ((Activity) context).findViewById(R.id.online_paypage_second_btn_land);
                spokesmanImg = (ImageView) ((Activity) context).findViewById(R.id.iv_spokesman_land);
            } else {
                layout = (LinearLayout) ((Activity) context).findViewById(R.id.online_paypage_btn);
                secondView = (TextView) ((Activity) context).findViewById(R.id.online_paypage_second_btn);
                spokesmanImg = (ImageView) ((Activity) context).findViewById(R.id.iv_spokesman);
            }

            layoutVisibility = layout.getVisibility();
            secondVisibility = secondView.getVisibility();
            spokesmanVisibility = spokesmanImg.getVisibility();

            // This flag depends on the rookie ad item in slot 8 having type 31 while the page
            // price type is 2. When set, it hides the second button in states 1005 and 1011 and
            // hides the user protocol row in 1005.
            boolean isH5Twyj = false;
            RookieAdvItem advItem = RookiePresenter.getInstance().getAdvItem(8);
            if (advItem != null && advItem.type == 31 && pageState.getPriceType() == 2) {
                isH5Twyj = true;
            }

            switch (pageState.getPageState())
            {
                // These states draw only the button row from the layer.
                case 1001:
                case 1004:
                case 1006:
                case 1010: {
                    setViewVisibility(layout, View.VISIBLE);
                    out.draw(canvas);
                    setViewVisibility(layout, layoutVisibility);
                    break;
                }
                // Here the second button is also drawn, but only when an unlock is available.
                case 1003:
                case 1009: {
                    setViewVisibility(layout, View.VISIBLE);
                    if(unlockAvailable) {
                        setViewVisibility(secondView, View.VISIBLE);
                    }
                    out.draw(canvas);

                    setViewVisibility(layout, layoutVisibility);
                    setViewVisibility(secondView, secondVisibility);
                    break;
                }
                case 1005: {
                    boolean isNeeding = false;
                    // The protocol row's visibility is restored only when this branch made it
                    // visible, which is tracked by isNeeding.
                    int protocalVisibility = View.INVISIBLE;
                    boolean showMonthBtn = pageState.isShowSecondBtn();
                    if(isH5Twyj) {
                        showMonthBtn = false;
                    }

                    setViewVisibility(layout, View.VISIBLE);
                    if(showMonthBtn)
                        setViewVisibility(secondView, View.VISIBLE);

                    LinearLayout protocal = null;
                    if(!isH5Twyj) {
                        if(pageState.isShowUserProtocol()) {
                            isNeeding = true;
                            if(width > height) {
                                protocal = (LinearLayout) ((Activity)context).findViewById(R.id.ll_user_protocal_land);
                            } else {
                                protocal = (LinearLayout) ((Activity)context).findViewById(R.id.ll_user_protocal);
                            }

                            protocalVisibility = protocal.getVisibility();
                            setViewVisibility(protocal, View.VISIBLE);
                        }
                    }

                    out.draw(canvas);

                    setViewVisibility(layout, layoutVisibility);
                    setViewVisibility(secondView, secondVisibility);

                    if(isNeeding && protocal != null)
                        setViewVisibility(protocal, protocalVisibility);
                    break;
                }
                // The spokesman image is always shown in this state. The second button is shown
                // only when the flag above is off and an unlock is available.
                case 1011: {
                    setViewVisibility(layout,View.VISIBLE);
                    setViewVisibility(spokesmanImg,View.VISIBLE);

                    if(!isH5Twyj)
                        if(unlockAvailable) {
                            setViewVisibility(secondView, View.VISIBLE);
                        }
                    out.draw(canvas);

                    setViewVisibility(layout, layoutVisibility);
                    setViewVisibility(secondView, secondVisibility);
                    setViewVisibility(spokesmanImg, spokesmanVisibility);
                    break;
                }
            }
        }

        // These are canvas-only parts drawn over the layer views, all positioned from the button
        // top. A page state without a case here draws nothing more.
        switch (pageState.getPageState())
        {
            case 1000: {
                // The spinner and the loading text are centred together as one group inside the
                // button.
                if (!isTrialMode()) {
                    // 绘制左边图标
                    FontMetrics loginFontMetrics = buttonTextPaint.getFontMetrics();
                    // The baseline centres the text's full top-to-bottom box in the button.
                    int jumpY = btnHeight - (btnHeight - (int) Math.ceil(loginFontMetrics.bottom - loginFontMetrics.top)) / 2
                            - (int) Math.abs(loginFontMetrics.bottom) + top - 1;
                    // For example, with width 1080, text width 300 and spinner 120, newX is (1080
                    // - 300 - 120) / 2 = 330. The spinner spans 330 to 450 and the text starts at
                    // 450.
                    int newX = (width - (int) buttonTextPaint.measureText(pageState.getLoadingText()) - loadingWidth) / 2;
                    int newY = (btnHeight - loadingHeight) / 2 + top;

                    loadingDrawable.setBounds(newX, newY, newX + loadingWidth, newY + loadingHeight);
                    loadingDrawable.draw(canvas);

                    // 绘制按钮的文字
                    buttonTextPaint.setColor(pageContext.getDisplayInfo().getPaint().getColor());
                    canvas.drawText(pageState.getLoadingText(), newX + loadingWidth, jumpY, buttonTextPaint);
                }
                break;
            }
            case 1001: {
                // This is a full-width blue button. Its label is centred at width/2 because
                // textPaint was set to CENTER above.
                blueBg.draw(canvas);
                int btnTextColor = textPaint.getColor();
                textPaint.setColor(Color.WHITE);
                canvas.drawText(context.getString(R.string.paypage_buy_chapter), width / 2, tempY, textPaint);
                textPaint.setColor(btnTextColor);
                break;
            }
            case 1003:
            case 1009: {
                int unlockWidth = 0;
                int halfWidth = width / 2;
                // In landscape with an unlock, two buttons share a row. For example, width 1920,
                // margin 60 and gap 40 give each button (1920 - 120 - 40) / 2 = 880. The left
                // button spans 60 to 940, and the unlock button starts at 980 and ends at 1860.
                if (unlockAvailable && width > height) {
                    unlockWidth = (width - marginHorizontal * 2 - unlockBtnMarginHor) / 2;
                    int right = marginHorizontal + unlockWidth;
                    halfWidth = marginHorizontal + unlockWidth / 2;

                    blueBg.setBounds(marginHorizontal, top,
                            right,
                            top + btnHeight);

                    redBg.setBounds(marginHorizontal, top,
                            right,
                            top + btnHeight);
                }

                textPaint.setColor(Color.WHITE);

                if (unlockAvailable) {
                    int topUnlock = top;
                    int leftUnlock = marginHorizontal;
                    // In portrait the unlock button sits below the main one, separated by the
                    // vertical margin, and spans the full width. In landscape halfWidth moves to
                    // the unlock button's centre.
                    if (width < height) {
                        leftUnlock = marginHorizontal;
                        topUnlock = top + btnHeight + unlockBtnMarginVer;
                    } else {
                        leftUnlock = marginHorizontal + unlockWidth + unlockBtnMarginHor;
                        halfWidth = leftUnlock + unlockWidth / 2;
                    }
                    int tempUnlockY = topUnlock + btnHeight - temp - (int) btnFontMetric.descent + 1;

                    Drawable bg = blueBg;
                    // Unlock types 10011 and 10012 select the red background instead of blue. Its
                    // bounds cover the unlock button's area.
                    if (unlockInfo.getType() == 10011
                            || unlockInfo.getType() == 10012) {
                        bg = redBg;
                    }

                    bg.setBounds(leftUnlock, topUnlock, width - marginHorizontal, topUnlock + btnHeight);
                    String jumpText = context.getResources().getString(R.string.pay_page_unlock_btn_text);
                    if (!TextUtils.isEmpty(unlockInfo.getName())) {
                        jumpText = unlockInfo.getName();
                    }

                    // For type 10012 a tip is drawn below the unlock button. For example, with
                    // topUnlock 500, btnHeight 120, 8dp = 24 and text size 36, the baseline is 500
                    // + 120 + 24 + 36 = 680. Here it is centred on halfWidth.
                    if (unlockInfo.getType() == 10012) {
                        int tipPaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.text_size_class_2);
                        textPaint.setTextSize(tipPaddingTop);
                        textPaint.setColor(payInfoView.getTextColor());
                        tempUnlockY = topUnlock + btnHeight + context.getResources().getDimensionPixelOffset(R.dimen.common_dp_8);
                        tempUnlockY = tipPaddingTop + tempUnlockY;
                        canvas.drawText(unlockInfo.getTip(), halfWidth , tempUnlockY , textPaint);
                    }
                }
                break;
            }
            case 1004: {
                blueBg.draw(canvas);
                int btnTextColor = textPaint.getColor();
                textPaint.setColor(Color.WHITE);
                textPaint.setColor(btnTextColor);
                break;
            }
            case 1005: {
                // The second button depends on the pay state here rather than on the unlock
                // config, and its item comes from getUnlockItem.
                boolean drawUnlockBtn = pageState.isShowSecondBtn();
                PayItem wechatItem = pageState.getUnlockItem();
                int unlockWidth = 0;
                int centerX = width / 2;
                if (drawUnlockBtn && width > height) {
                    unlockWidth = (width - marginHorizontal * 2 - unlockBtnMarginHor) / 2;
                    int right = marginHorizontal + unlockWidth;
                    int leftCenterX = marginHorizontal + unlockWidth / 2;

                    blueBg.setBounds(marginHorizontal, top,
                            right,
                            top + btnHeight);

                    redBg.setBounds(marginHorizontal, top,
                            right,
                            top + btnHeight);
                }

                // An active rookie task sets needLogin. Otherwise a login tip is drawn 16dp above
                // the button top, centred at width/2.
                if (RookiePresenter.getInstance().isTaskActive()) {
                    needLogin = true;
                }

                if (!RookiePresenter.getInstance().isTaskActive()) {
                    int longinTipTextSize = context.getResources().getDimensionPixelOffset(R.dimen.text_size_class_3);
                    textPaint.setTextSize(longinTipTextSize);
                    textPaint.setColor(payInfoView.getTextColor());
                    int textY = top - context.getResources().getDimensionPixelOffset(R.dimen.common_dp_16);
                    canvas.drawText(context.getResources().getString(R.string.paypage_needlogin_tip), centerX, textY, textPaint);
                }

                // The current colour is saved so that textPaint leaves this branch with the colour
                // it had before the button label setup.
                int btnTextColor = textPaint.getColor();
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_class_4));

                if (drawUnlockBtn) {
                    int topUnlock = top;
                    int leftUnlock = marginHorizontal;
                    // The layout rules match states 1003 and 1009. The green background gets the
                    // unlock button's bounds.
                    if (width < height) {
                        leftUnlock = marginHorizontal;
                        topUnlock = top + btnHeight + unlockBtnMarginVer;
                    } else {
                        leftUnlock = marginHorizontal + unlockWidth + unlockBtnMarginHor;
                        centerX = leftUnlock + unlockWidth / 2;
                    }
                    int tempUnlockY = topUnlock + btnHeight - temp - (int) btnFontMetric.descent + 1;

                    greenBg.setBounds(leftUnlock, topUnlock, width - marginHorizontal, topUnlock + btnHeight);
                    String jumpText = context.getResources().getString(R.string.paypage_needlogin_wechat);
                    if (wechatItem != null && !TextUtils.isEmpty(wechatItem.getName())) {
                        jumpText = wechatItem.getName();
                    }
                }

                textPaint.setColor(btnTextColor);
                break;
            }
            case 1006: {
                blueBg.draw(canvas);
                int btnTextColor = textPaint.getColor();
                textPaint.setColor(Color.WHITE);
                textPaint.setColor(btnTextColor);
                break;
            }
            case 1010: {
                blueBg.draw(canvas);
                int btnTextColor = textPaint.getColor();
                textPaint.setColor(Color.WHITE);
                textPaint.setColor(btnTextColor);
                break;
            }
            case 1011: {
                int unlockWidth = 0;
                int halfWidth = width / 2;
                if (unlockAvailable && width > height) {
                    unlockWidth = (width - marginHorizontal * 2 - unlockBtnMarginHor) / 2;
                    int right = marginHorizontal + unlockWidth;
                    halfWidth = marginHorizontal + unlockWidth / 2;

                    blueBg.setBounds(marginHorizontal, top,
                            right,
                            top + btnHeight);

                    redBg.setBounds(marginHorizontal, top,
                            right,
                            top + btnHeight);
                }

                // yellowBg copies blue's bounds after the landscape narrowing, so it matches the
                // main button's size.
                yellowBg.setBounds(blueBg.getBounds());
                Bitmap bmp = DisplayUtils.decodeBitmap(context, R.drawable.readerpage_online_paypage_spokesman);

                if (bmp != null) {
                    float spokesmanX = blueBg.getBounds().left + DisplayUtils.dp2px(27.0f);
                    float spokesmanY = blueBg.getBounds().bottom - bmp.getHeight();
                    int spokesmanCenterX = halfWidth + bmp.getWidth() / 2;
                }

                // This label colour comes from the application's resources, not from the activity
                // context.
                textPaint.setColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c203));

                if (unlockAvailable) {
                    int topUnlock = top;
                    int leftUnlock = marginHorizontal;
                    if (width < height) {
                        leftUnlock = marginHorizontal;
                        topUnlock = top + btnHeight + unlockBtnMarginVer;
                    } else {
                        leftUnlock = marginHorizontal + unlockWidth + unlockBtnMarginHor;
                        halfWidth = leftUnlock + unlockWidth / 2;
                    }
                    int tempUnlockY = topUnlock + btnHeight - temp - (int) btnFontMetric.descent + 1;

                    Drawable bg = blueBg;
                    // Types 10011 and 10012 select the gray background here. The 10012 tip is
                    // centred at width/2 rather than on the unlock button.
                    if (unlockInfo.getType() == 10011
                            || unlockInfo.getType() == 10012) {
                        bg = grayBg;
                    }

                    bg.setBounds(leftUnlock, topUnlock, width - marginHorizontal, topUnlock + btnHeight);
                    String jumpText = context.getResources().getString(R.string.pay_page_unlock_btn_text);
                    if (!TextUtils.isEmpty(unlockInfo.getName())) {
                        jumpText = unlockInfo.getName();
                    }

                    if (unlockInfo.getType() == 10012) {
                        int tipPaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.text_size_class_2);
                        textPaint.setTextSize(tipPaddingTop);
                        textPaint.setColor(payInfoView.getTextColor());
                        tempUnlockY = topUnlock + btnHeight + context.getResources().getDimensionPixelOffset(R.dimen.common_dp_8);
                        tempUnlockY = tipPaddingTop + tempUnlockY;
                        canvas.drawText(unlockInfo.getTip(), width / 2 , tempUnlockY , textPaint);
                    }
                }

                break;
            }
        }
    }

    /**
     * Every show-and-restore step in drawPage goes through here. On API levels above 22 it uses
     * setTransitionVisibility; otherwise it uses setVisibility.
     */
    private void setViewVisibility(View v, int visibility) {
        if(Build.VERSION.SDK_INT > 22) {
            v.setTransitionVisibility(visibility);
        } else {
            v.setVisibility(visibility);
        }
    }

    /**
     * Read by the page state 1000 branch of drawPage.
     */
    public boolean isTrialMode() {
        return trialMode;
    }

    /**
     * Returns the value that was just stored.
     */
    public boolean setTrialMode(boolean trialMode) {
        this.trialMode = trialMode;
        return trialMode;
    }

    /**
     * Has no effect on this view, like setBackgroundColor and setBackgroundDrawable below.
     */
    @Override
    public void setOverlayVisible(boolean isShow) {

    }

    @Override
    public void setTextColor(int color) {
        // drawPage overwrites this colour with the engine paint's colour before it draws body
        // text.
        textPaint.setColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {

    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {

    }

    @Override
    public void setTitleColor(int color) {
        // The title is drawn in this colour on the next drawPage call.
        this.titleColor = color;
    }

    @Override
    public void setPageHeaderColor(int color) {
        if(payInfoView!=null)
        {
            payInfoView.setPageHeaderColor(color);
        }
    }

    /**
     * The typeface stays on textPaint through every size and colour change in drawPage.
     */
    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    /**
     * Forwards to the info view, which provides this colour for the 1003, 1009 and 1011 unlock
     * tips and the 1005 login tip.
     */
    public void setPayInfoTextColor(int payInfoTextColor) {
        this.payInfoView.setTextColor(payInfoTextColor);
    }

    public void setPayInfoMainTextColor(int payInfoMainTextColor) {
        this.payInfoView.setMainTextColor(payInfoMainTextColor);
    }

    /**
     * The listener goes to the info view, which handles touches.
     */
    public void setPayInfoListener(PayPagePresenter.PayPageListener payPageListener) {
        this.payInfoView.setPayInfoListener(payPageListener);
    }

    /**
     * Returns the value the info view last reported; drawPage places every button from it.
     */
    public int getBtnTop() {
        return payInfoView.getBtnTop();
    }

    /**
     * The event is passed to the info view, and its result is returned unchanged.
     */
    public int handleTouch(MotionEvent event) {
        return payInfoView.handleTouchEvent(event);
    }

}
