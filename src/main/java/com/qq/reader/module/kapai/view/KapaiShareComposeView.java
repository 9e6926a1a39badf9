/*
 * Top part of the share image. It fills the card's signature image, an optional front bitmap,
 * title, motto, intro and bracketed series name, then styles the background, tag icons, name
 * background and series color by rarity. Owned cards of rarity 1 to 3 get their own style, while
 * unowned cards and rarity 0 get the common style. Rarities outside 0 to 3 keep the styling from
 * the previous call.
 */
package com.qq.reader.module.kapai.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class KapaiShareComposeView extends HookLinearLayout {
    private Context           context;
    private TextView          introView;
    private TextView          famousWordsView;
    private TextView          cardNameView;
    private TextView          seriesNameView;
    private ImageView         signatureView;
    private ImageView         frontLeftImg;
    private ImageView         introTagView;
    private ImageView         famousWordsTagView;
    /**
     * Last card bean and bitmap passed to setData, kept on the view and replaced on every call.
     */
    private KapaiDetailInfo   shareData;
    private Bitmap            shareBitmap;
    /**
     * Holds the layout whose background changes with rarity; it is looked up as a LinearLayout but
     * only used as a View.
     */
    private View              mainLayout;

    public KapaiShareComposeView(Context context) {
        super(context);
        initViews(context);
    }

    public KapaiShareComposeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public KapaiShareComposeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.kapai_share_top, this);
        mainLayout = (LinearLayout) findViewById(R.id.kapai_main_ll);
        introTagView = (ImageView) findViewById(R.id.kapai_detail_intro_tag);
        introView = (TextView) findViewById(R.id.kapai_detail_intro);
        famousWordsTagView = (ImageView) findViewById(R.id.kapai_detail_famouswords_tag);
        famousWordsView = (TextView) findViewById(R.id.kapai_detail_famouswords);
        cardNameView = (TextView) findViewById(R.id.kapai_detail_cardname);
        seriesNameView = (TextView) findViewById(R.id.kapai_detail_seriesname);
        signatureView = (ImageView) findViewById(R.id.kapai_detail_signature);
        frontLeftImg = (ImageView) findViewById(R.id.kapai_detail_front_left_img);

    }

    /**
     * Requires the ShareData to carry a non-null card bean, since its fields are read without
     * checks. With isAsyncImageLoaded false, the signature bitmap comes from loadBitmap on the
     * calling thread.
     */
    public void setData(CaptureShareKapaiView.ShareData shareData, boolean isAsyncImageLoaded) {
        this.shareData = shareData.getKapaiBean();
        this.shareBitmap = shareData.getBitmap();
        if (isAsyncImageLoaded) {
            ImageLoader.getInstance(this.context).displayImage(
                    this.shareData.getSignImgUrl(), signatureView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        } else {
            Bitmap bitmap = ImageLoader.getInstance(getContext()).loadBitmap(this.shareData.getSignImgUrl(), 5 * 1000);
            signatureView.setImageBitmap(bitmap);
        }

        // A null bitmap leaves the front image as it was from the layout or a previous call.
        if(this.shareBitmap != null) {
            frontLeftImg.setImageBitmap(this.shareBitmap);
        }
        cardNameView.setText(this.shareData.getTitle());
        famousWordsView.setText(this.shareData.getRoleMotto());
        introView.setText(this.shareData.getIntro());
        // The escapes are the Unicode vertical-presentation double angle brackets, so a series "X"
        // is shown as "︽X︾".
        seriesNameView.setText("\ufe3d" + this.shareData.getSeries() + "\ufe3e");

        // Only applyCommonStyle sets the card name text color. A view reused after a common style
        // therefore keeps that translucent white even when a later owned rare card restyles it.
        switch (this.shareData.getRarity()) {
            // Rarity 0 gets the common style whether owned or not.
            case 0:
                if (this.shareData.isOwn()) {
                    applyCommonStyle();
                } else {
                    applyCommonStyle();
                }
                break;
            case 1:
                if (this.shareData.isOwn()) {
                    // Owned rarity 1 pairs the a-grade background and name frame with the s-grade
                    // tag icons and a blue series color.
                    mainLayout.setBackgroundResource(R.drawable.kapai_share_a);
                    introTagView.setImageResource(R.drawable.kapai_detail_back_intro_s);
                    famousWordsTagView.setImageResource(R.drawable.kapai_detail_back_famouswords_s);
                    seriesNameView.setTextColor(0xff64abf2);
                    cardNameView.setBackgroundResource(R.drawable.kapai_detail_back_name_a);
                } else {
                    applyCommonStyle();
                }
                break;
            case 2:
                if (this.shareData.isOwn()) {
                    mainLayout.setBackgroundResource(R.drawable.kapai_share_s);
                    introTagView.setImageResource(R.drawable.kapai_detail_back_intro_s);
                    famousWordsTagView.setImageResource(R.drawable.kapai_detail_back_famouswords_s);
                    cardNameView.setBackgroundResource(R.drawable.kapai_detail_back_name_s);
                    seriesNameView.setTextColor(0xffc287ea);
                } else {
                    applyCommonStyle();
                }
                break;
            case 3:
                if (this.shareData.isOwn()) {
                    mainLayout.setBackgroundResource(R.drawable.kapai_share_ss);
                    introTagView.setImageResource(R.drawable.kapai_detail_back_intro_ss);
                    famousWordsTagView.setImageResource(R.drawable.kapai_detail_back_famouswords_ss);
                    cardNameView.setBackgroundResource(R.drawable.kapai_detail_back_name_ss);
                    seriesNameView.setTextColor(0xffb79b61);
                } else {
                    applyCommonStyle();
                }
                break;
            // An unknown rarity changes no style, so the look from the previous call remains.
            default:
                break;
        }
    }

    /**
     * Applies the b-grade background, tags and name frame. The name color 0x99FFFFFF is white at
     * 153/255, about 60% opacity, and the series color comes from a color resource.
     */
    private void applyCommonStyle() {
        introTagView.setImageResource(R.drawable.kapai_detail_back_intro_b);
        famousWordsTagView.setImageResource(R.drawable.kapai_detail_back_famouswords_b);
        cardNameView.setBackgroundResource(R.drawable.kapai_detail_back_name_b);
        cardNameView.setTextColor(0x99FFFFFF);
        seriesNameView.setTextColor(getResources().getColor(R.color.text_color_c103));
        mainLayout.setBackgroundResource(R.drawable.kapai_share_b);
    }

}
