/*
 * Small card tile that maps one card's data onto its views: image, title, role name, a frame
 * chosen by rarity and ownership, a copy-count badge, a star rating and one corner tag. A null
 * card hides the whole tile. Getters expose some inner views so callers can restyle them after
 * binding.
 */
package com.qq.reader.module.kapai.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.statistics.hook.view.HookFrameLayout;

/**
 * 卡牌单个item
 */
public class KapaiItemView extends HookFrameLayout {

    //卡牌名字TextView
    private TextView kapaiName;

    //边框ImageView
    private ImageView frameImg;

    //卡牌图片
    private ImageView kapaiImg;

    //角标
    private ImageView tagImg;

    //卡牌数量TextView
    private TextView countText;

    //评级RatingLayout
    private KapaiRatingLayout ratingLayout;

    private TextView roleNameText;

    private FrameLayout roleNameLayout;

    public KapaiItemView(Context context) {
        this(context, null);
    }

    public KapaiItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KapaiItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the layout to this view, so findViews can locate every child id directly on
        // this.
        LayoutInflater.from(context).inflate(R.layout.kapai_item_small_layout, this, true);
        findViews();
    }

    private void findViews() {
        ratingLayout = (KapaiRatingLayout) findViewById(R.id.kapai_ratingbar);
        kapaiImg = (ImageView) findViewById(R.id.kapai_img);
        kapaiName = (TextView) findViewById(R.id.kapai_name);
        frameImg = (ImageView) findViewById(R.id.kapai_frame);
        tagImg = (ImageView) findViewById(R.id.kapai_tag);
        countText = (TextView) findViewById(R.id.tv_kapai_count);
        roleNameText = (TextView) findViewById(R.id.kapai_rolename);
        roleNameLayout = (FrameLayout) findViewById(R.id.kapai_rolename_fl);
    }


    /**
     * Every visible part is rewritten on each call except the frame, which keeps its old image for
     * unknown rarities. A null card hides the tile and returns early, leaving the previous content
     * in place for the next bind.
     */
    public void bindData(KapaiDetailInfo kapaiDetailInfo) {
        if (kapaiDetailInfo == null){
            setVisibility(GONE);
            return;
        }else {
            setVisibility(VISIBLE);
        }
        ImageLoader.getInstance(kapaiImg.getContext()).displayImage(
                kapaiDetailInfo.getImg(), kapaiImg, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        kapaiName.setText(kapaiDetailInfo.getTitle());
        roleNameText.setText(kapaiDetailInfo.getRoleName());
        updateFrame(kapaiDetailInfo.getRarity(), kapaiDetailInfo.isOwn());
        // The badge shows only for card type 1 with more than one copy, for example count 3 shows
        // "x3"; a count of 1 or any other type hides it.
        if (kapaiDetailInfo.getCount() > 1 && kapaiDetailInfo.getCardType() == 1) {
            countText.setVisibility(VISIBLE);
            countText.setText("x" + kapaiDetailInfo.getCount());
        } else {
            countText.setVisibility(GONE);
        }
        // Stars show only for owned type 2 cards with level at least 1; a level above 5 is ignored
        // by setStar, which then keeps the stars from the previous bind.
        if (kapaiDetailInfo.isOwn() && kapaiDetailInfo.getStarLevel() >= 1 && kapaiDetailInfo.getCardType() == 2) {
            ratingLayout.setVisibility(VISIBLE);
            ratingLayout.setStar(kapaiDetailInfo.getStarLevel());
        } else {
            ratingLayout.setVisibility(GONE);
        }

        // TextUtils.isEmpty treats null as empty, so a missing fans title counts as no title.
        updateTag(kapaiDetailInfo.getCornerSign(), !TextUtils.isEmpty(kapaiDetailInfo.getFansTitle()));
    }

    /**
     * Rarity 0 to 3 selects the b, a, s and ss frames, each with a separate gained image for owned
     * cards; any other value skips every case and leaves the frame unchanged.
     */
    private void updateFrame(int rarity, boolean isOwn) {
        switch (rarity) {
            case 0:
                if (isOwn) {
                    frameImg.setImageResource(R.drawable.kapai_frame_rarity_b_small_gained);
                } else {
                    frameImg.setImageResource(R.drawable.kapai_frame_rarity_b_small);
                }
                break;
            case 1:
                if (isOwn) {
                    frameImg.setImageResource(R.drawable.kapai_frame_rarity_a_small_gained);
                } else {
                    frameImg.setImageResource(R.drawable.kapai_frame_rarity_a_small);
                }
                break;
            case 2:
                if (isOwn) {
                    frameImg.setImageResource(R.drawable.kapai_frame_rarity_s_small_gained);
                } else {
                    frameImg.setImageResource(R.drawable.kapai_frame_rarity_s_small);
                }
                break;
            case 3:
                if (isOwn) {
                    frameImg.setImageResource(R.drawable.kapai_frame_rarity_ss_small_gained);
                } else {
                    frameImg.setImageResource(R.drawable.kapai_frame_rarity_ss_small);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only one tag is shown, by priority: corner sign 2 gives the upgrade tag, 1 the new tag,
     * otherwise a fans title gives the fans tag, and else the tag is hidden. For example, sign 0
     * with a fans title shows the fans tag, while sign 1 with a fans title still shows the new
     * tag.
     */
    private void updateTag(int cornerSign, boolean hasFengsi) {
        tagImg.setVisibility(VISIBLE);
        if (cornerSign == 2) {
            tagImg.setImageResource(R.drawable.kapai_tag_upgrade);
        } else if (cornerSign == 1) {
            tagImg.setImageResource(R.drawable.kapai_tag_new);
        } else if (hasFengsi) {
            tagImg.setImageResource(R.drawable.kapai_tag_fans);
        } else {
            tagImg.setVisibility(GONE);
        }
    }

    public TextView getKapaiName() {
        return kapaiName;
    }

    public FrameLayout getRoleNameLayout() {
        return roleNameLayout;
    }

    public KapaiRatingLayout getRatingLayout() {
        return ratingLayout;
    }

    public ImageView getKapaiImg() {
        return kapaiImg;
    }
}
