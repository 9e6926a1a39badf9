/*
 * Shows a two-sided card whose front holds artwork, a frame, a star rating and a role name, and
 * whose back holds an intro, a motto, a card number and a signature; a pair of animators turns it
 * from one side to the other. The constructor inflates the layout, binds both sides, loads the
 * animators and sets the camera distance, and it starts with the back fully transparent.
 * setKapaiDetailInfo stores the info and fills both sides, picking frame, badge and colour
 * resources by rarity and owned state. setIsShowShareView and setIsShowNewTag are read only while
 * that fill runs, so they must be called before it. On the first measure with an exact width,
 * every descendant is scaled once by width over the design width, and container clicks either flip
 * the card or go to a custom listener.
 */
package com.qq.reader.module.kapai.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

import java.util.LinkedList;

public class ReversibleKapaiLayout extends HookRelativeLayout implements View.OnClickListener {

    //根据卡牌品阶来更换背景资源
    public View frontContainer;
    public View rolenameFrame;
    private View frontRoot;
    private View backRoot;
    private View backContainer;
    /**
     * When false, clicks on either container skip the flip and fall through to the custom listener
     * check in onClick.
     */
    private boolean flipEnabled = true;

    /**
     * Both flags are read only inside setupKapaiFrontAndBack, so changing them later has no effect
     * until the info is set again.
     */
    private boolean showShare = false;
    private boolean showNewTag = false;

    private ImageView introTagImage, famousWordsTagImage;
    private ImageView signatureImage;
    private TextView introText, famousWordsText, noText, cardNameText;

    private ImageView frontImage;
    private ImageView frontFrame;//！！！！没有字段对应这个边框。需要根据品阶来指定。
    private KapaiRatingLayout ratingLayout;
    private View shareView;//分享按钮
    private TextView rolenameText;
    private ImageView tagImage;

    /**
     * The out animator is aimed at the side now showing and the in animator at the hidden side;
     * flip() re-targets the same two instances on every turn.
     */
    private AnimatorSet flipOutAnimator, flipInAnimator;
    /**
     * showingBack records the side flip() will turn away from next and is switched before the
     * animators start; animating is kept by the out animator's listener so that flip() ignores
     * calls while a turn is running.
     */
    private boolean showingBack, animating;


    /**
     * Ratio of the exact measured width to designWidth, for example 450 / 300 = 1.5; it stays 1
     * until an exact measure arrives.
     */
    private float scale = 1f;
    private int designWidth; //此控件是针对某个宽度进行设计的
    /**
     * Once true, later measures with a different width do not rescale, so the first exact width
     * wins.
     */
    private boolean scaled;//View的拉伸只做一次

    private KapaiDetailInfo kapaiInfo;
    private int customClickId;
    /**
     * Receives clicks only when the clicked view's id equals customClickId; see onClick.
     */
    private View.OnClickListener customClickListener = null;

    public void setCustomClickListener(View.OnClickListener listener,int id) {
        this.customClickListener = listener;
        this.customClickId = id;
    }

    public void setIsShowShareView(boolean bln){
        this.showShare =  bln;
    }

    public void setIsShowNewTag(boolean bln){
        this.showNewTag =  bln;
    }

    public ReversibleKapaiLayout(Context context) {
        this(context, null);
    }

    public ReversibleKapaiLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReversibleKapaiLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.kapai_reversible_layout, this, true);
        designWidth = getResources().getDimensionPixelSize(R.dimen.kapai_detail_front_container_width);
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measure runs first; any scaling done below only reaches the layout through
        // the requestLayout in scaleChildren.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Only an EXACTLY width yields a scale, because AT_MOST and UNSPECIFIED give no fixed
        // target width to compare with the design width.
        switch (widthMode) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                break;
            case MeasureSpec.EXACTLY:
                scale = (float) width / (float) designWidth;
                scaleChildren();
                break;
        }
    }

    /**
     * Walks the whole subtree breadth first: each child of a dequeued group is scaled, and child
     * groups are queued so that their own children are scaled on a later pass; this view itself
     * keeps its own params and padding.
     */
    private void scaleChildren() {
        //use BFS
        if (scale > 0 && scale != 1 && !scaled) {
            LinkedList<ViewGroup> queue = new LinkedList<>();
            queue.add(this);
            while (!queue.isEmpty()) {
                ViewGroup current = queue.removeFirst();
                for (int i = 0; i < current.getChildCount(); i++) {
                    // Groups are queued before being scaled, yet each group is still scaled
                    // exactly once, at the moment its parent handles it.
                    if (current.getChildAt(i) instanceof ViewGroup) {
                        queue.addLast((ViewGroup) current.getChildAt(i));
                    }
                    scaleView(current.getChildAt(i), scale);
                }
            }
            requestLayout();	//有些用dp设置的尺寸和缩放比例需要用这个来应用
            // Marking the pass as done keeps the measure triggered by requestLayout, and any later
            // one, from multiplying the sizes again.
            scaled = true;
        }
    }

    /**
     * Every descendant must carry MarginLayoutParams, or the cast below throws; text size is read
     * and written in pixels so that the factor applies to the current pixel size.
     */
    private void scaleView(View view, float scale) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Only positive sizes are scaled, because zero and the negative MATCH_PARENT and
        // WRAP_CONTENT flags are not pixel values; values are cut toward zero, for example 33 *
        // 1.5 = 49.5 becomes 49.
        if (lp.width > 0) lp.width = (int) (lp.width * scale);
        if (lp.height > 0) lp.height = (int) (lp.height * scale);
        lp.leftMargin = (int) (lp.leftMargin * scale);
        lp.rightMargin = (int) (lp.rightMargin * scale);
        lp.topMargin = (int) (lp.topMargin * scale);
        lp.bottomMargin = (int) (lp.bottomMargin * scale);
        // Padding is scaled like the margins, and each side is truncated to an int in the same
        // way.
        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
    }

    public void setFlipEnable(boolean enable) {
        flipEnabled = enable;
    }

    /**
     * Both sides must be bound before initListeners, since the animator and camera setup use
     * frontRoot and backRoot.
     */
    private void initViews() {
        frontRoot = findViewById(R.id.kapai_detail_front_root);
        bindFrontViews(frontRoot);

        backRoot = findViewById(R.id.kapai_detail_back_root);
        bindBackViews(backRoot);

        initListeners();
    }

    private void bindFrontViews(View root) {
        frontContainer = root.findViewById(R.id.kapai_detail_front_container);
        frontImage = root.findViewById(R.id.kapai_detail_img);
        frontFrame = root.findViewById(R.id.kapai_detail_frame);
        ratingLayout = root.findViewById(R.id.kapai_star_container);
        rolenameText = findViewById(R.id.kapai_detail_rolename);
        rolenameFrame = root.findViewById(R.id.kapai_detail_rolename_fl);
        // The share view's id is not a container id, so its clicks reach the default branch of
        // onClick and the statistics call.
        shareView = root.findViewById(R.id.rl_kapai_share);
        shareView.setOnClickListener(this);
        tagImage = root.findViewById(R.id.kapai_tag);
    }

    private void bindBackViews(View root) {
        backContainer = root.findViewById(R.id.kapai_detail_back_container);
        introTagImage = root.findViewById(R.id.kapai_detail_intro_tag);
        introText = root.findViewById(R.id.kapai_detail_intro);
        famousWordsTagImage = root.findViewById(R.id.kapai_detail_famouswords_tag);
        famousWordsText = root.findViewById(R.id.kapai_detail_famouswords);
        noText = root.findViewById(R.id.kapai_detail_no);
        cardNameText = root.findViewById(R.id.kapai_detail_cardname);
        signatureImage = root.findViewById(R.id.kapai_detail_signature);

        // One typeface is shared by the intro and motto texts on the back side.
        Typeface typeface = DisplayUtils.getTypeface("99");
        famousWordsText.setTypeface(typeface);
        introText.setTypeface(typeface);
    }

    private void initListeners() {
        loadAnimators();
        setCameraDistances();
        frontContainer.setOnClickListener(this);
        backContainer.setOnClickListener(this);
    }

    private void setCameraDistances() {
        // Base distance 16000 multiplied by the screen density, for example 16000 * 3 = 48000 px
        // at density 3; a large camera distance flattens the perspective of any rotation drawn on
        // the two roots.
        float distance = 8000 * 2;
        float scale = getResources().getDisplayMetrics().density;
        distance *= scale;
        frontRoot.setCameraDistance(distance);
        backRoot.setCameraDistance(distance);
    }

    private void loadAnimators() {
        flipOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.kapai_flip_out);
        flipInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.kapai_flip_in);

        flipOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Setting the flag here and clearing it below is what makes flip() drop taps while
                // a turn is in progress.
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                if (showingBack) {
                } else {
                }
            }
        });
        flipInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        // The back starts invisible, which matches showingBack starting as false so that the first
        // flip turns front to back.
        backRoot.setAlpha(0);
    }

    public void flip() {
        // Re-targeting AnimatorSets that are already running would disturb them, so a second tap
        // during a turn is simply dropped.
        if (animating)
            return;

        // The out animator always takes the side now shown and the in animator the other one; both
        // start together so that they run side by side.
        if (showingBack) {
            showingBack = false;

            flipOutAnimator.setTarget(backRoot);
            flipInAnimator.setTarget(frontRoot);

            flipOutAnimator.start();
            flipInAnimator.start();
        } else {
            showingBack = true;

            flipOutAnimator.setTarget(frontRoot);
            flipInAnimator.setTarget(backRoot);

            flipOutAnimator.start();
            flipInAnimator.start();
        }
    }

    /**
     * info must not be null, since every field is read straight from it; noNetwork is passed as
     * false, so the network image path is taken.
     */
    public void setKapaiDetailInfo(KapaiDetailInfo info) {
        this.kapaiInfo = info;
        setupKapaiFrontAndBack(false);
    }

    private void setupKapaiFrontAndBack(boolean noNetwork) {
        if (!noNetwork) {
            // With no series id, only the main image is loaded; otherwise the series image is
            // fetched as a drawable first.
            if (TextUtils.isEmpty(kapaiInfo.getSeriesCids()))
                loadFrontImage();
            else
                ImageLoader.getInstance(getContext()).loadDrawable(kapaiInfo.getSeriesCids(), new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // On failure the listener returns true, marking the request as handled,
                        // and falls back to the main image.
                        loadFrontImage();
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The series drawable is shown at once, then the main image is requested
                        // into the same view and replaces it once loaded.
                        frontImage.setImageDrawable(resource);
                        loadFrontImage();
                        return true;
                    }
                });
        } else {
            loadFrontImage();
        }
        // The signature is on the back side but is loaded whenever info is set, whichever side is
        // showing.
        ImageLoader.getInstance(getContext()).displayImage(kapaiInfo.getSignImgUrl(), signatureImage, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        rolenameText.setText(kapaiInfo.getRoleName());


        // A positive card code is zero-padded to five digits, for example 42 has length 2, so 3
        // zeros are added to give "NO:00042"; codes of five or more digits such as 123456 are
        // shown whole, and zero or negative codes clear the text.
        if (kapaiInfo.getCardCode() > 0) {
            String cardCode = String.valueOf(kapaiInfo.getCardCode());
            int length = cardCode.length();
            if (length < 5) {
                int nLack = 5 - length;
                StringBuilder sb = new StringBuilder();//NO:00700
                sb.append("NO:");
                for (int i = 0; i < nLack; i++) {
                    sb.append(0);
                }
                sb.append(cardCode);
                noText.setText(sb);
            } else {
                noText.setText("NO:" + kapaiInfo.getCardCode());
            }
        } else {
            noText.setText("");
        }
        cardNameText.setText(kapaiInfo.getTitle());
        famousWordsText.setText(kapaiInfo.getRoleMotto());
        introText.setText(kapaiInfo.getIntro());

        // Rarity 0 to 3 each set the front frame, the star badge background and the back frame,
        // then the back styling; any other value leaves those resources and styles as they were.
        switch (kapaiInfo.getRarity()) {
            case 0:
                // Rarity 0 uses the shared styling helper for owned and unowned cards alike,
                // passing the real star level in both cases.
                if (kapaiInfo.isOwn()) {
                    frontFrame.setImageResource(R.drawable.kapai_detail_front_frame_b_own);
                    ratingLayout.setBackgroundResource(R.drawable.kapai_detail_front_startag_b_own);
                    backContainer.setBackgroundResource(R.drawable.kapai_detail_back_frame_b_own);
                    setupKapai_not_own(kapaiInfo.getStarLevel());
                } else {
                    frontFrame.setImageResource(R.drawable.kapai_detail_front_frame_b_noown);
                    ratingLayout.setBackgroundResource(R.drawable.kapai_detail_front_startag_b_noown);
                    backContainer.setBackgroundResource(R.drawable.kapai_detail_back_frame_b_noown);
                    setupKapai_not_own(kapaiInfo.getStarLevel());
                }
                break;
            case 1:
                if (kapaiInfo.isOwn()) {
                    frontFrame.setImageResource(R.drawable.kapai_detail_front_frame_a_own);
                    ratingLayout.setBackgroundResource(R.drawable.kapai_detail_front_startag_a_own);
                    backContainer.setBackgroundResource(R.drawable.kapai_detail_back_frame_a_own);
                    setupKapai_A_own(kapaiInfo);
                } else {
                    frontFrame.setImageResource(R.drawable.kapai_detail_front_frame_a_noown);
                    ratingLayout.setBackgroundResource(R.drawable.kapai_detail_front_startag_a_noown);
                    backContainer.setBackgroundResource(R.drawable.kapai_detail_back_frame_a_noown);
                    // Unowned cards of rarity 1 to 3 get the shared styling with a star count of
                    // zero instead of their real level.
                    setupKapai_not_own(0);
                }
                break;
            case 2:
                if (kapaiInfo.isOwn()) {
                    frontFrame.setImageResource(R.drawable.kapai_detail_front_frame_s_own);
                    ratingLayout.setBackgroundResource(R.drawable.kapai_detail_front_startag_s_own);
                    backContainer.setBackgroundResource(R.drawable.kapai_detail_back_frame_s_own);
                    setupKapai_S_own(kapaiInfo);
                } else {
                    frontFrame.setImageResource(R.drawable.kapai_detail_front_frame_s_noown);
                    ratingLayout.setBackgroundResource(R.drawable.kapai_detail_front_startag_s_noown);
                    backContainer.setBackgroundResource(R.drawable.kapai_detail_back_frame_s_noown);
                    setupKapai_not_own(0);
                }
                break;
            case 3:
                if (kapaiInfo.isOwn()) {
                    frontFrame.setImageResource(R.drawable.kapai_detail_front_frame_ss_own);
                    ratingLayout.setBackgroundResource(R.drawable.kapai_detail_front_startag_ss_own);
                    backContainer.setBackgroundResource(R.drawable.kapai_detail_back_frame_ss_own);
                    setupKapai_SS_own(kapaiInfo);
                } else {
                    frontFrame.setImageResource(R.drawable.kapai_detail_front_frame_ss_noown);
                    ratingLayout.setBackgroundResource(R.drawable.kapai_detail_front_startag_ss_noown);
                    backContainer.setBackgroundResource(R.drawable.kapai_detail_back_frame_ss_noown);
                    setupKapai_not_own(0);
                }
                break;
        }

        // Visibility is set on every fill, so a flag changed between two calls of
        // setKapaiDetailInfo takes effect on the second.
        if(showShare){
            shareView.setVisibility(VISIBLE);
        }else{
            shareView.setVisibility(GONE);
        }

        // With the tag enabled, corner sign 2 shows the upgrade tag and 1 the new tag; any other
        // sign shows the fans tag only when the fans title is empty, and hides the tag otherwise.
        if(showNewTag){
            tagImage.setVisibility(VISIBLE);
            int sign = kapaiInfo.getCornerSign();
            if(sign == 2){
                tagImage.setImageResource(R.drawable.kapai_tag_upgrade);
            }else if(sign == 1){
                tagImage.setImageResource(R.drawable.kapai_tag_new);
            }else {
                if(TextUtils.isEmpty(kapaiInfo.getFansTitle())){
                    tagImage.setImageResource(R.drawable.kapai_tag_fans);
                }else{
                    tagImage.setVisibility(GONE);
                }
            }
        }else{
            tagImage.setVisibility(GONE);
        }
    }

    /**
     * Main image loader shared by the plain path, the no-network path and both outcomes of the
     * series image request.
     */
    private void loadFrontImage() {
        ImageLoader.getInstance(getContext()).displayImage(kapaiInfo.getImg(), frontImage, ImageOptionsProvider.getInstance().getImageLoadingOptions());
    }


    /**
     * Like the A, S and shared helpers, this sets the intro and motto colours and the card name
     * text colour to the same values; only the star source, tag images, number colour and name
     * background differ per rarity.
     */
    private void setupKapai_SS_own(KapaiDetailInfo info) {
        ratingLayout.setStar(info.getStarLevel());
        introTagImage.setImageResource(R.drawable.kapai_detail_back_intro_ss);
        introText.setTextColor(getResources().getColor(R.color.text_color_c102));
        famousWordsTagImage.setImageResource(R.drawable.kapai_detail_back_famouswords_ss);
        famousWordsText.setTextColor(getResources().getColor(R.color.text_color_c102));
        noText.setTextColor(0xFFBDAB76);
        cardNameText.setBackgroundResource(R.drawable.kapai_detail_back_name_ss);
        cardNameText.setTextColor(0x99FFFFFF);
    }

    /**
     * Owned S styling: real star level with S-specific tag images, number colour and name
     * background.
     */
    private void setupKapai_S_own(KapaiDetailInfo info) {
        ratingLayout.setStar(info.getStarLevel());
        introTagImage.setImageResource(R.drawable.kapai_detail_back_intro_s);
        introText.setTextColor(getResources().getColor(R.color.text_color_c102));
        famousWordsTagImage.setImageResource(R.drawable.kapai_detail_back_famouswords_s);
        famousWordsText.setTextColor(getResources().getColor(R.color.text_color_c102));
        noText.setTextColor(0xFF9A6FE8);
        cardNameText.setBackgroundResource(R.drawable.kapai_detail_back_name_s);
        cardNameText.setTextColor(0x99FFFFFF);
    }

    /**
     * Owned A styling: real star level with A-specific tag images, number colour and name
     * background.
     */
    private void setupKapai_A_own(KapaiDetailInfo info) {
        ratingLayout.setStar(info.getStarLevel());
        introTagImage.setImageResource(R.drawable.kapai_detail_back_intro_a);
        introText.setTextColor(getResources().getColor(R.color.text_color_c102));
        famousWordsTagImage.setImageResource(R.drawable.kapai_detail_back_famouswords_a);
        famousWordsText.setTextColor(getResources().getColor(R.color.text_color_c102));
        noText.setTextColor(0xFF5DA0F2);
        cardNameText.setBackgroundResource(R.drawable.kapai_detail_back_name_a);
        cardNameText.setTextColor(0x99FFFFFF);
    }


    //未拥有的卡牌及B级卡牌
    private void setupKapai_not_own(int star) {
        // star is chosen by the caller: the real level for rarity 0, and zero for unowned cards of
        // rarity 1 to 3.
        ratingLayout.setStar(star);
        introTagImage.setImageResource(R.drawable.kapai_detail_back_intro_b);
        introText.setTextColor(getResources().getColor(R.color.text_color_c102));
        famousWordsTagImage.setImageResource(R.drawable.kapai_detail_back_famouswords_b);
        famousWordsText.setTextColor(getResources().getColor(R.color.text_color_c102));
        noText.setTextColor(0xFFA3A3A3);
        cardNameText.setBackgroundResource(R.drawable.kapai_detail_back_name_b);
        cardNameText.setTextColor(0x99FFFFFF);
    }

    @Override
    public void onClick(View v) {
        // Container clicks flip only while flipping is enabled; otherwise they fall through on
        // purpose to the default branch.
        switch (v.getId()) {
            case R.id.kapai_detail_front_container:
            case R.id.kapai_detail_back_container:
                if (flipEnabled) {
                    flip();
                    // This break sits inside the if, so a disabled flip reaches the custom
                    // listener check below.
                    break;
                }
                // 不可翻转时交给自定义点击监听处理
            default:
                // The custom listener fires only for a view whose id equals the stored one; the
                // share view and the containers can reach it this way.
                if(v.getId() == customClickId && customClickListener != null){
                    customClickListener.onClick(v);
                }
                break;
        }
        // Every click that reaches onClick is reported to StatProxy, whichever branch handled it.
        StatProxy.onClick(v);
    }
}
