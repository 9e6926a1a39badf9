/*
 * Renders one card cell and wires its taps. bind fills the unlock tip, cover, title, rarity frame,
 * corner tag, copy count and star rating from a KapaiItem. It then sets a click handler that opens
 * the card detail page and reports the click, and finally reports the exposure. Both reports go to
 * the adapter's listener when one is set, and otherwise to RDM stat events. Tapping the unlock tip
 * shows a popup whose text buildFanTitle builds.
 */
package com.qq.reader.module.kapai.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.kapai.bean.KapaiItem;
import com.qq.reader.module.kapai.view.KapaiRatingLayout;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.anim.TipPopup;

import java.util.HashMap;
import java.util.Map;

public class KapaiViewHolder extends RecyclerView.ViewHolder {
    private ImageView coverImage;
    private TextView nameText;
    private ImageView frameImage;
    private ImageView tagImage;
    private KapaiRatingLayout ratingLayout;
    private TextView unlockTipText;
    private ImageView questionIcon;
    private LinearLayout unlockTipLayout;
    private TextView countText;

    public KapaiViewHolder(View itemView) {
        super(itemView);
        coverImage = (ImageView) itemView.findViewById(R.id.kapai_img);
        nameText = (TextView) itemView.findViewById(R.id.kapai_name);
        frameImage = (ImageView) itemView.findViewById(R.id.kapai_frame);
        tagImage = (ImageView) itemView.findViewById(R.id.kapai_tag);
        ratingLayout = (KapaiRatingLayout) itemView.findViewById(R.id.kapai_ratingbar);
        unlockTipText = (TextView) itemView.findViewById(R.id.tv_kapai_unlock_tip);
        questionIcon = (ImageView) itemView.findViewById(R.id.iv_right_icon_question);
        unlockTipLayout = (LinearLayout) itemView.findViewById(R.id.ll_kapai_unlock_tip);
        countText = (TextView) itemView.findViewById(R.id.tv_kapai_count);
    }

    /**
     * This runs on every bind of a recycled cell, so each optional view is shown or hidden in both
     * branches; otherwise it would keep the previous card's tip, tag, count or stars.
     */
    public void bind(final KapaiItem item, final int position, final String idsText) {
        //设置卡牌解锁提示文案
        if (!TextUtils.isEmpty(item.getFansTitle())) {
            unlockTipLayout.setVisibility(View.VISIBLE);
            unlockTipText.setText(item.getFansTitle() + "可解锁");
            unlockTipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup text is rebuilt on each tap from the owned count, the fan value
                    // still needed and whether the card is owned.
                    SpannableString content = buildFanTitle(item.getOwnedCount(),
                            item.getUpdateRemainFans(),
                            item.isOwn());
                    // The popup is anchored to the question icon, not to the tapped layout.
                    new TipPopup().showTip(questionIcon, content);
                    StatProxy.onClick(v);
                }
            });
        } else {
            unlockTipLayout.setVisibility(View.GONE);
        }
        ImageLoader.getInstance(coverImage.getContext()).displayImage(item.getImg(), coverImage, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        nameText.setText(item.getTitle());
        // Star levels 0 to 3 select the B, A, S and SS frames, each with a gained variant for
        // owned cards. Any other value sets no frame, so a recycled cell keeps its old frame
        // image.
        switch (item.getStarLevel()) {
            case 0://B星级
                if (item.isOwn()) {
                    frameImage.setImageResource(R.drawable.kapai_frame_rarity_b_large_gained);
                } else {
                    frameImage.setImageResource(R.drawable.kapai_frame_rarity_b_large);
                }
                break;
            case 1://A星级
                if (item.isOwn()) {
                    frameImage.setImageResource(R.drawable.kapai_frame_rarity_a_large_gained);
                } else {
                    frameImage.setImageResource(R.drawable.kapai_frame_rarity_a_large);
                }
                break;
            case 2://S星级
                if (item.isOwn()) {
                    frameImage.setImageResource(R.drawable.kapai_frame_rarity_s_large_gained);
                } else {
                    frameImage.setImageResource(R.drawable.kapai_frame_rarity_s_large);
                }
                break;
            case 3://SS星级
                if (item.isOwn()) {
                    frameImage.setImageResource(R.drawable.kapai_frame_rarity_ss_large_gained);
                } else {
                    frameImage.setImageResource(R.drawable.kapai_frame_rarity_ss_large);
                }
                break;
        }
        // Only host cards get a tag. cornerSign 2 (upgrade) takes priority over 1 (new), and the
        // fans tag shows only when neither applies and a fans title exists.
        if (item.isHost()) {
            tagImage.setVisibility(View.VISIBLE);
            if (item.getCornerSign() ==2 ) {
                tagImage.setImageResource(R.drawable.kapai_tag_upgrade);
            } else if (item.getCornerSign() == 1) {
                tagImage.setImageResource(R.drawable.kapai_tag_new);
            } else if(!TextUtils.isEmpty(item.getFansTitle())){
                tagImage.setImageResource(R.drawable.kapai_tag_fans);
            } else {
                tagImage.setVisibility(View.GONE);
            }
        } else {
            tagImage.setVisibility(View.GONE);
        }

        // The count badge shows only for card type 1 with more than one copy; for example, a count
        // of 3 shows "x3".
        if ((item.getCount() > 1) && (item.getCardType() == 1)) {
            countText.setVisibility(View.VISIBLE);
            countText.setText("x" + item.getCount());
        } else {
            countText.setVisibility(View.GONE);
        }

        // Stars show only for owned cards of type 2 with a rarity of at least 1.
        if (item.isOwn() && (item.getRarity() >= 1) && (item.getCardType() == 2)) {
            ratingLayout.setVisibility(View.VISIBLE);
            ratingLayout.setStar(item.getRarity());
        } else {
            ratingLayout.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpActivityParameter jumpActivityParameter = new JumpActivityParameter();
                // Cards marked with cornerSign 1 or 2 open the detail page with request code 1000;
                // for other cards the request code is left unset.
                if (item.getCornerSign() == 2 || item.getCornerSign() == 1) {
                    jumpActivityParameter.setRequestCode(1000);
                }
                // The view's context is cast to Activity, so the cell must be inflated with an
                // Activity context. The position and the adapter's id string are passed along with
                // the card.
                JumpUtil.openKapaiDetail((Activity) (v.getContext()), item.getSeriesCids(), item.getCardId(), position, idsText, item.getImg(), jumpActivityParameter);
                // listener is read when the tap happens, not when bind runs.
                if (listener != null) {
                    listener.onItemClick(position);
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("origin", item.isHost() ? "1" : "0");
                    map.put("origin2", item.getSeries());
                    map.put("cl", String.valueOf(item.getSid()));
                    map.put("card_id", String.valueOf(item.getCardId()));
                    // With no listener, the click is sent as event A289 with the host flag,
                    // series, sid and card id.
                    RDM.stat("event_A289", map, ReaderApplication.getApplicationImp());
                }
                StatProxy.onClick(v);
            }
        });

        //曝光
        if (listener != null) {
            // Exposure is reported every time the cell is bound, so a cell that is rebound reports
            // it again.
            listener.onItemExposed(position);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("origin", item.isHost() ? "1" : "0");
            map.put("origin2", item.getSeries());
            map.put("cl", String.valueOf(item.getSid()));
            map.put("card_id", String.valueOf(item.getCardId()));
            // With no listener, exposure is sent as event A288 with the same fields as the click
            // event.
            RDM.stat("event_A288", map, ReaderApplication.getApplicationImp());
        }
    }

    public void setListener(KapaiCardAdapter.KapaiItemListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter sets this when it creates the holder; null means the events go straight to RDM.
     */
    private KapaiCardAdapter.KapaiItemListener listener;

    /**
     * 富文本显示问号
     *
     * @param roleLevel 等级
     * @param needFanVal   差
     * @param isOwned   是否已拥有
     * @return 富文本
     */
    private SpannableString buildFanTitle(int roleLevel, int needFanVal, boolean isOwned) {
        // For example, needFanVal 50 appends " 距离解锁还差50粉丝值", while zero or less appends nothing.
        String temp = " 距离解锁还差" + needFanVal + "粉丝值";
        String content = "我的粉丝称号：" + "弟子 " + ((needFanVal > 0) ? temp : "");
        content += "\n粉丝专属卡牌，达到相应粉丝称号之后才有机会解锁获得";
        SpannableString str = new SpannableString(content);
        // The icon is the fan-level icon for roleLevel, which bind fills with the owned count.
        Drawable drawable = ReaderApplication.getApplicationImp().getResources().getDrawable(DisplayUtils.getFanLevelIconRes(roleLevel));
        int offset = DisplayUtils.dip2px(2.0F);
        // Moves the icon down by 2 dp and keeps its natural size.
        drawable.setBounds(0, offset, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + offset);
        EmotionParser.EmotionSpan span = new EmotionParser.EmotionSpan(drawable);
        // The span covers characters 7 to 9, which are "弟子 " right after the 7-character prefix
        // "我的粉丝称号：", so the icon replaces that title. Changing the prefix length would shift the
        // span.
        str.setSpan(span, 7, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }
}
