/*
 * Title bar for comic store cards. Each constructor chains to the three-argument one, which
 * inflates the card-title layout into the view. It then caches the title, face, more and left-icon
 * children in fields. This class does not bind any data to them.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

public class ComicTitleView extends HookRelativeLayout {
    private View rootView;
    private TextView titleView;
    private TextView faceView;
    private TextView moreView;
    private ImageView leftIconView;
    private Context context;

    public ComicTitleView(Context context) {
        this(context, null);
    }

    public ComicTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComicTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    /**
     * inflate with a non-null root attaches the layout and returns that root. rootView is
     * therefore this view itself, and findCachedView searches its children.
     */
    private void initViews(Context context){
        rootView = LayoutInflater.from(context).inflate(R.layout.comic_store_card_title, this);
        titleView = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.title_tv);
        faceView = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.face_tv);
        moreView = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.more_tv);
        leftIconView = (ImageView) ViewHolderUtils.findCachedView(rootView, R.id.left_icon_iv);
    }
}
