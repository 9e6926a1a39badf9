/*
 * Renders one coupon package as a task card. It shows a title, the item count in bold, the item
 * name, a styled usage note and the button text. Below these it shows either a progress bar with a
 * percentage or, once complete, a count of how many users have collected. All three constructors
 * inflate the same layout into the view, and setViewData looks the children up on each call. Both
 * the button and the whole view are tagged with the package for statistics, and getBtn hands that
 * same button to callers that attach click handling.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.comic.card.ComicCouponCard;
import com.qq.reader.module.comic.utils.ComicCouponUtil;
import com.qq.reader.statistics.StatManager;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class ComicCouponCardView extends HookLinearLayout implements ViewDataBinder {

    @Override
    public void setViewData(StatisticsSource data) {
        setViewData((ComicCouponCard.CouponPackage) data);
    }

    public ComicCouponCardView(Context context) {
        super(context);
        initView(context);
    }

    public ComicCouponCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ComicCouponCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        inflate(context, R.layout.comic_coupon_item_view, this);
    }

    public void setViewData(ComicCouponCard.CouponPackage cpCp){
        TextView couponTitle = ViewHolderUtils.findCachedView(this, R.id.coupon_title);
        TextView couponValue = ViewHolderUtils.findCachedView(this, R.id.coupon_value);
        TextView couponName = ViewHolderUtils.findCachedView(this, R.id.coupon_name);
        TextView couponIntro = ViewHolderUtils.findCachedView(this, R.id.coupon_intro);
        TextView couponBtn = ViewHolderUtils.findCachedView(this,R.id.task_btn);
        // The button gets its own statistics tag with the package, separate from the one bound to
        // the whole view at the end.
        StatManager.getInstance().bindItemTag(couponBtn, cpCp);
        TextView coupouProgressDesc = ViewHolderUtils.findCachedView(this, R.id.task_intro);
        ProgressBar couponProgress = ViewHolderUtils.findCachedView(this, R.id.task_progress);

        int progress = cpCp.getPackageProcess();
        // Values above 100 are capped so they count as complete; for example, 120 becomes 100 and
        // takes the collected branch. Values below 0 are not raised.
        progress = Math.min(progress,100);
        couponTitle.setText(cpCp.getTaskName());
        couponValue.setText(String.valueOf(cpCp.getItemCount()));
        // Fake bold makes the paint draw the count heavier without switching to a bold typeface.
        Paint tp = couponValue.getPaint();
        if(tp != null){
            tp.setFakeBoldText(true);
        }
        couponName.setText(cpCp.getItemName());
        couponIntro.setText(buildCouponText(cpCp.getPackageDesc()));
        couponBtn.setText(cpCp.getBtnDesc());
        String txt ;
        // Only exactly 100 hides the bar and shows the receive count, formatted by CountFormatter
        // from a long. Any lower value shows the bar and a progress string with "%" appended; for
        // example, 40 formats the resource with 40 and then adds "%".
        if (progress == 100) {
            txt = getContext().getString(R.string.comic_coupon_num_collect,
                    CountFormatter.format((long) cpCp.getPackageReceiveNum()));
            couponProgress.setVisibility(GONE);
            coupouProgressDesc.setText(txt);
        } else {
            txt = getContext().getString(R.string.comic_coupon_progress, progress) + "%";
            couponProgress.setVisibility(VISIBLE);
            coupouProgressDesc.setText(txt);
            couponProgress.setProgress(progress);
        }
        //绑定用户行为
        StatProxy.bindItemTag(this, cpCp);
    }

    /**
     * Builds the note as three styled pieces joined by single spaces: "限", then the note, then
     * "使用". All three are size 14, with the note in color c102 and the two outer words in c103. A
     * null or empty note gives an empty string, so the intro line shows nothing.
     */
    private CharSequence buildCouponText(String note) {
        if (TextUtils.isEmpty(note)) {
            return "";
        }
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append(ComicCouponUtil.buildStyledText("限", 14,
                ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103), false));
        span.append(" ");
        span.append(ComicCouponUtil.buildStyledText(note, 14,
                ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c102), false));
        span.append(" ");
        span.append(ComicCouponUtil.buildStyledText("使用", 14,
                ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103), false));
        return span;
    }

    /**
     * Looks up the same button child that setViewData fills and tags.
     */
    public TextView getBtn(){
        return ViewHolderUtils.findCachedView(this, R.id.task_btn);
    }
}
