/*
 * Applies one of several numbered looks to the child views of a UnifyCardTitle. The constructor
 * looks each child up once and applies a starting style. Most styles first run applyDefaultStyle
 * or applyCompactStyle to reset size, padding, colors and visibility, then override a few
 * properties. Some properties are never reset by those base styles: the below-title view, the root
 * background, the ll_more margin and the icon size. A style therefore can leave traces after a
 * switch to another one. Style 2 also reaches back into the title bar to inflate a middle layout.
 */
package com.qq.reader.module.bookstore.qnative.card.cardtitle;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;

public class TitleStyler {

    /**
     * Container whose height and horizontal padding the styles change, through setRootHeight,
     * setRootHeightFixed and setHorizontalPadding.
     */
    private View rootView;
    private TextView titleView;
    private TextView subTitleView;
    private ImageView titleIcon;
    private TextView rightTextView;
    private ImageView rightIcon;
    private UnifyCardTitle titleBar;
    private TextView belowTitleView;
    /**
     * Created once here and reapplied to the title by every call to applyDefaultStyle.
     */
    private Typeface boldTypeface;

    /**
     * Needs the title bar's layout to be already inflated, because all lookups happen here before
     * the style is applied.
     */
    TitleStyler(UnifyCardTitle titleBar, int style) {
        titleView = (TextView) ViewHolderUtils.findCachedView(titleBar, R.id.tv_title);
        subTitleView = (TextView) ViewHolderUtils.findCachedView(titleBar, R.id.tv_sub_title);
        titleIcon = (ImageView) ViewHolderUtils.findCachedView(titleBar, R.id.iv_title_icon);
        rightTextView = (TextView) ViewHolderUtils.findCachedView(titleBar, R.id.tv_right_txt);
        rightIcon = (ImageView) ViewHolderUtils.findCachedView(titleBar, R.id.iv_right_icon);
        rootView = ViewHolderUtils.findCachedView(titleBar, R.id.rl_rootView);
        belowTitleView = (TextView) ViewHolderUtils.findCachedView(titleBar, R.id.tv_subTitle_below_title);
        this.titleBar = titleBar;
        boldTypeface = DisplayUtils.createTypeface("99",true);
        applyStyle(style);
    }

    /**
     * 应用标题样式
     */
    public void applyStyle(int titleStyle) {
        // Numbers 3 and 11 both start from the compact style and differ only in whether the close
        // icon shows. Number 10 is the default with zero side padding. Any number without a case
        // changes nothing.
        switch (titleStyle) {
            case 0:
                applyDefaultStyle();
                break;
            case 1:
                applyCompactStyle();
                break;
            case 2:
                applyTimeTitleStyle();
                break;
            case 3:
                applyCloseIconStyle(true);
                break;
            case 4:
                applyBelowTitleStyle();
                break;
            case 5:
                applyMoreStyle();
                break;
            case 6:
                applyBoldTitleStyle();
                break;
            case 7:
                applyTitleSizeStyle();
                break;
            case 8:
                applyBlueButtonStyle();
                break;
            case 9:
                applyOrangeButtonStyle();
                break;
            case 10:
                applyDefaultStyle();
                // Runs after applyDefaultStyle so it overrides the 16dp padding that style sets.
                setHorizontalPadding(0, 0);
                break;
            case 11:
                applyCloseIconStyle(false);
                break;
            case 81:
                applyLargeBlueStyle();
                break;
            default:
                break;
        }
    }

    private void applyLargeBlueStyle(){
        // Runs first because it calls applyDefaultStyle, which would otherwise reset the larger
        // title size set below.
        resetRightText();
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getAppResources().getDimension(R.dimen.text_size_class_5));
        }

        if (rightTextView != null) {
            rightTextView.setBackgroundResource(R.drawable.selector_round_hollow_blue_button_h32);
            rightTextView.setTextColor(getAppResources().getColorStateList(R.color.selector_hollow_blue_text));
        }
    }

    private void applyBlueButtonStyle(){
        resetRightText();
        if (rightTextView != null) {
            rightTextView.setBackgroundResource(R.drawable.selector_round_hollow_blue_button_h32);
            rightTextView.setTextColor(getAppResources().getColorStateList(R.color.selector_hollow_blue_text));
        }
    }

    private void applyOrangeButtonStyle(){
        resetRightText();
        if (rightTextView != null) {
            rightTextView.setBackgroundResource(R.drawable.selector_round_hollow_orange_button_h24);
            rightTextView.setTextColor(getAppResources().getColorStateList(R.color.selector_hollow_orange_text));
        }
    }

    /**
     * Restores the default look, then reshapes the right text as a 24dp-high centered label with
     * 6dp side padding and hides the right icon. It does not set a background, so each caller sets
     * its own.
     */
    private void resetRightText(){
        applyDefaultStyle();
        if(rightTextView != null){
            rightTextView.setHeight(DisplayUtils.dpToPx(24));
            rightTextView.setPadding(DisplayUtils.dpToPx(6), 0, DisplayUtils.dpToPx(6), 0);
            rightTextView.setGravity(Gravity.CENTER);
        }

        if(rightIcon != null){
            rightIcon.setVisibility(View.GONE);
        }
    }

    private void applyTitleSizeStyle() {
        // The default comes first so the larger size set below is the one that stays.
        applyDefaultStyle();

        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getAppResources().getDimension(R.dimen.text_size_class_5));
        }
    }

    /**
     * 设置title样式为加粗
     */
    private void applyBoldTitleStyle() {
        applyDefaultStyle();

        if (titleView != null) {
            // Passing a null family with BOLD replaces the boldTypeface that applyDefaultStyle
            // just set.
            titleView.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * 更多样式
     */
    private void applyMoreStyle() {
        // applyBelowTitleStyle runs next and sets the root height to WRAP_CONTENT, and that is the
        // height that remains.
        setRootHeight(62);

        applyBelowTitleStyle();

        // Uses these views without null checks, so this style needs all of them present in the
        // layout.
        titleView.setTextColor(getAppResources().getColor(R.color.text_color_c104));
        belowTitleView.setTextColor(getAppResources().getColor(R.color.text_color_c104));
        rightTextView.setTextColor(getAppResources().getColor(R.color.text_color_c104));
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getAppResources().getDimension(R.dimen.text_size_class_2));
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(getAppResources().getString(R.string.more));
        rightIcon.setImageResource(R.drawable.icon_look_more_arrow_white);

        ViewGroup.LayoutParams params = ViewHolderUtils.findCachedView(rootView, R.id.ll_more).getLayoutParams();
        // The 18dp bottom margin is applied only when ll_more sits in a RelativeLayout.
        if(params instanceof RelativeLayout.LayoutParams){
            ((RelativeLayout.LayoutParams)params).bottomMargin = DisplayUtils.dpToPx(18);
        }

        // 关闭范围点击效果
        rootView.setBackgroundColor(getAppResources().getColor(R.color.transparent));
    }

    /**
     * 副标题显示在标题下方的样式
     */
    private void applyBelowTitleStyle() {
        // Passes the raw layout constant, which must not go through the dp conversion in
        // setRootHeight.
        setRootHeightFixed(ViewGroup.LayoutParams.WRAP_CONTENT);

        // The base styles never touch belowTitleView, so after a switch to another style it stays
        // visible until the title bar's own setter hides it.
        subTitleView.setVisibility(View.GONE);
        belowTitleView.setVisibility(View.VISIBLE);
        belowTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getAppResources().getDimension(R.dimen.text_size_class_2));
        belowTitleView.setTextColor(getAppResources().getColor(R.color.text_color_c103));

    }

    /**
     * With addIcon the right icon becomes a centered 14dp close mark. Without it the icon is
     * hidden, which applyCompactStyle has already done.
     */
    private void applyCloseIconStyle(boolean addIcon) {
        applyCompactStyle();
        if (rightIcon != null) {
            if(addIcon){
                rightIcon.setVisibility(View.VISIBLE);
                rightIcon.setImageResource(R.drawable.ic_x);
                rightIcon.setScaleType(ImageView.ScaleType.CENTER);
                // Sizes are written into the icon's existing layout params, and no other style
                // sets them back.
                rightIcon.getLayoutParams().height = DisplayUtils.dpToPx(14);
                rightIcon.getLayoutParams().width = DisplayUtils.dpToPx(14);
            }else{
                rightIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 标题简洁样式
     */
    private void applyCompactStyle() {
        // Uses a 30dp height and a NORMAL typeface, which undoes the bold look of the default
        // style. Subtitle, right text and right icon are all hidden.
        setRootHeight(30);
        setHorizontalPadding(16, 16);

        Resources res = ReaderApplication.getApplicationImp().getResources();
        if (titleView != null) {
            titleView.setTypeface(null, Typeface.NORMAL);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_class_3));
            titleView.setTextColor(res.getColor(R.color.text_color_c102));
        }
        if (subTitleView != null) {
            subTitleView.setVisibility(View.GONE);
        }
        if (rightTextView != null) {
            rightTextView.setVisibility(View.GONE);
        }

        if (rightIcon != null) {
            rightIcon.setVisibility(View.GONE);
        }
    }


    /**
     * 应用默认的样式
     */
    private void applyDefaultStyle() {
        // Uses a 40dp height and 16dp side padding. It makes the right text and right icon visible
        // again, but leaves their text and images untouched.
        setRootHeight(40);
        setHorizontalPadding(16, 16);

        Resources res = ReaderApplication.getApplicationImp().getResources();
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_class_6));
            titleView.setTextColor(res.getColor(R.color.text_color_c101));
            titleView.setTypeface(boldTypeface);
        }
        if (subTitleView != null) {
            subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_class_3));
            subTitleView.setTextColor(res.getColor(R.color.text_color_c103));
        }
        if (rightTextView != null) {
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_class_2));
            rightTextView.setTextColor(res.getColor(R.color.text_color_c103));
            rightTextView.setVisibility(View.VISIBLE);
        }

        if (rightIcon != null) {
            rightIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 带时间的标题样式
     */
    private void applyTimeTitleStyle() {
        applyDefaultStyle();
        // Each application replaces whatever the middle container already held.
        titleBar.setMiddleLayout(R.layout.today_flash_sale_time_title);
    }

    private void setHorizontalPadding(int left, int right) {
        if (rootView != null) {
            rootView.setPadding(DisplayUtils.dpToPx(left), 0, DisplayUtils.dpToPx(right), 0);
        }
    }

    private void setRootHeight(int heightDp) {
        if (rootView != null) {
            // Converts dp to pixels. The root must already have layout params, because they are
            // used without a check.
            rootView.getLayoutParams().height = DisplayUtils.dpToPx(heightDp);
        }
    }

    private void setRootHeightFixed(int height) {
        if (rootView != null) {
            // Writes the height as given, with no dp conversion.
            rootView.getLayoutParams().height = height;
        }
    }

    private Resources getAppResources() {
        return ReaderApplication.getApplicationImp().getResources();
    }


}
