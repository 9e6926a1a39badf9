/*
 * Displays one author entry: an avatar inside a mask view, a level icon, a title, an intro and a
 * divider line. The constructor inflates localstore_card_author_right and stores the children.
 * setAuthorItemData fills them from a TagItem, turning the item's level into an icon resource.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.item.TagItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.widget.ImageMaskView;

/**
 * 名人堂作者item
 */
public class HallOfFameAuthorItemView extends HookLinearLayout {

    /**
     * ImageMaskView wraps an inner ImageView; the avatar is loaded into that inner view, not the
     * wrapper.
     */
    private ImageMaskView headImage;
    private ImageView levelIcon;
    private TextView titleView;
    private TextView introView;
    private View dividerLine;

    /**
     * Only an attribute-taking constructor exists, so the view is created from XML or with an
     * AttributeSet.
     */
    public HallOfFameAuthorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.localstore_card_author_right, this, true);
        initViews();
    }

    private void initViews() {
        headImage = findViewById(R.id.author_head_img);
        levelIcon = findViewById(R.id.author_head_level);
        titleView = findViewById(R.id.author_info_title);
        introView = findViewById(R.id.author_info_introduction);
        dividerLine = findViewById(R.id.author_divider_line);
    }

    public void setAuthorItemData(TagItem data) {
        ImageLoader.getInstance(getContext()).displayImage(data.getAvatarUrl(), headImage.getImageView(),
                ImageOptionsProvider.getInstance().getBookCoverOptions());
        // The icon is set as the view's background, not as its image content.
        levelIcon.setBackgroundResource(getLevelBackgroundRes(data));
        titleView.setText(data.getTitle());
        introView.setText(data.getIntro());
        // The divider is made visible on every bind; nothing in this class hides it.
        dividerLine.setVisibility(VISIBLE);
    }

    /**
     * Integer.valueOf turns the item's level into an int, and DisplayUtils.getAuthorLevelIcon maps
     * it to a drawable id. If the level is text, it must be a decimal integer or
     * NumberFormatException is thrown.
     */
    private int getLevelBackgroundRes(TagItem data) {
        int level = Integer.valueOf(data.getLevel());
        return DisplayUtils.getAuthorLevelIcon(level);
    }
}
