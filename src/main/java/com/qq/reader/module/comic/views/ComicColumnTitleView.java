/*
 * Inflates a title row layout into itself and fills its name, second text, description and icon
 * children through setters. The three-argument constructor, which the other two chain to, inflates
 * the layout and looks up the children before it stores the context. setAllData later uses that
 * stored context to reach the image loader. setAllData shows and loads the icon only for a
 * non-empty URL and hides it otherwise, while each narrower setter touches a single child.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

public class ComicColumnTitleView extends HookRelativeLayout{

    /**
     * Assigned once in the constructor through setContext; setAllData reads it to get the image
     * loader instance.
     */
    private Context context;

    private TextView nameView;
    private TextView faceView;
    private TextView desView;
    private ImageView iconView;

    private View rootView;

    public ComicColumnTitleView(Context context) {
        this(context,null);
    }

    public ComicColumnTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComicColumnTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        setContext(context, attrs, defStyleAttr);
    }

    private void initViews(Context context){
        // Passing this as the root attaches the layout's views as children of this view, and the
        // call returns that root, so rootView refers to this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.comic_store_card_title_layout,this);
        nameView = (TextView) ViewHolderUtils.findCachedView(rootView,R.id.tv_comic_card_title_name);
        faceView = (TextView) ViewHolderUtils.findCachedView(rootView,R.id.tv_comic_card_title_face);
        desView = (TextView) ViewHolderUtils.findCachedView(rootView,R.id.tv_comic_card_title_des);
        iconView = (ImageView) ViewHolderUtils.findCachedView(rootView, R.id.iv_comic_card_title_icon);
    }

    private void setContext(Context context, AttributeSet attrs, int defStyleAttr){
        this.context = context;
    }

    public void setAllData(String name,String face,String des,String iconUrl){
        nameView.setText(name);
        faceView.setText(face);
        desView.setText(des);
        // A null or empty URL sets the icon to GONE so it takes no space; a later call with a URL
        // makes it visible again before loading.
        if(!TextUtils.isEmpty(iconUrl)){
            iconView.setVisibility(VISIBLE);
            ImageLoader.getInstance(context).displayImage(iconUrl,iconView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }else{
            iconView.setVisibility(GONE);
        }
    }

    public void setTitleStr(String title){
        nameView.setText(title);
    }

    public void setTitleColor(int color){
        nameView.setTextColor(color);
    }

    /**
     * TextView.setTextSize(float) reads the value in scaled-pixel units; for example, 16 gives
     * 16sp.
     */
    public void setTitleSize(int sizePx){
        nameView.setTextSize(sizePx);
    }

    public void setDesStr(String des){
        desView.setText(des);
    }

    public void setDesColor(int color){
        desView.setTextColor(color);
    }

    public void setDesSize(int sizePx){
        desView.setTextSize(sizePx);
    }

    /**
     * These overloads only replace the image and do not change visibility, so an icon that
     * setAllData hid stays hidden.
     */
    public void setIvComicCover(int resId){
        iconView.setImageResource(resId);
    }

    public void setIvComicCover(Drawable drawable){
        iconView.setImageDrawable(drawable);
    }
}
