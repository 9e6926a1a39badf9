/*
 * Card-face tile for a membership card list, made of an image, a name, an optional corner tag and
 * an action button. setViewData picks the default face or a remote face from the item's state. It
 * sets the button text and enabled state from ownership and use. It also rebinds the button tap so
 * it reports this item to the listener.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.usercenter.model.CardFaceItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.QRImageView;

public class VipCardFaceItemView extends HookLinearLayout {

    /**
     * Receives the tapped button and the item it was last bound to.
     */
    public static interface ButtonClickListener {
        abstract void onButtonClick(View v, CardFaceItem item);
    }

    private QRImageView cardFaceView;
    private TextView nameView;
    private TextView tagView;
    private TextView useButton;

    private ButtonClickListener buttonClickListener;

    public VipCardFaceItemView(Context context) {
        this(context, null);
    }

    public VipCardFaceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. The layout is attached to this view, and its children are
     * looked up once.
     */
    public VipCardFaceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.card_face_item_layout, this, true);
        initViews();
    }

    private void initViews() {
        cardFaceView = (QRImageView) ViewHolderUtils.findCachedView(this, R.id.iv_card_face);
        nameView = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_card_face_name);
        tagView = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_card_face_tag);
        useButton = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_use);
    }

    public void setOnButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setViewData(final CardFaceItem item) {
        // A positive state marks the built-in default face, which gets a local drawable and the
        // fixed name "system default". Otherwise the remote image and the item's own name are
        // used.
        if (item.getState() > 0) {
            cardFaceView.setImageResource(R.drawable.paymonth_vip_card_bg);
            setTvUse(true, item.isOwned(), item.isUsing());
            nameView.setText("系统默认");
        } else {
            setCardFaceImage(item.getUrl());
            setTvUse(false, item.isOwned(), item.isUsing());
            nameView.setText(item.getName());
        }
        setTagView(item.getCornerMark());
        // A new listener is set on each bind, so a tap reports the current item. The listener
        // field is checked at tap time, so without a listener the tap is only recorded for
        // statistics.
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClick(v, item);
                }
                StatProxy.onClick(v);
            }
        });
    }

    private void setTagView(int tag) {
        // Corner mark 1 shows a "limited" badge. Any other value hides the tag with GONE, which
        // frees its space.
        if (tag == 1) {
            tagView.setText("限量");
            tagView.setBackgroundResource(R.drawable.bg_card_face_tag_amount_limited);
            tagView.setVisibility(VISIBLE);
        } else {
            tagView.setVisibility(GONE);
        }
    }

    private void setCardFaceImage(String url) {
        // An empty URL loads nothing and leaves the previous image in place.
        if (!TextUtils.isEmpty(url) && cardFaceView != null) {
            ImageLoader.getInstance(getContext()).displayImage(url, cardFaceView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }
    }

    /**
     * The default card ignores ownership: in use gives a disabled "in use", otherwise an enabled
     * "restore default". For other cards, use wins over ownership, so owned and in use gives a
     * disabled "in use". Owned but not in use gives "use now", and not owned gives "get now".
     */
    public void setTvUse(boolean isDefaultCard, boolean isOwned, boolean isUsing) {
        if (isDefaultCard) {
            if (isUsing) {
                useButton.setText("使用中");
                useButton.setEnabled(false);
            } else {
                useButton.setText("恢复默认");
                useButton.setEnabled(true);
            }
        } else if (isUsing) {
            useButton.setText("使用中");
            useButton.setEnabled(false);
        } else if (isOwned) {
            useButton.setText("立即使用");
            useButton.setEnabled(true);
        } else {
            useButton.setText("立即获得");
            useButton.setEnabled(true);
        }
    }

    public View getPerformClickView() {
        return useButton;
    }
}
