/*
 * Inflates the fans card title layout into itself and fills the title row and an optional intro
 * part from a CardTitleData. The child views are looked up in onFinishInflate, so bindData,
 * setTitle and setToTitleRight need that callback to have run first, or the fields are still null.
 * onFinishInflate also bolds the title and gives it a typeface cached in the instance. bindData
 * turns each flag and text into a visibility and text, and setTitle wraps a bare string in a
 * default CardTitleData.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

/**
 * 书粉-卡片标题栏
 */

public class FansCardTitleView extends HookLinearLayout {

    TextView title;
    ImageView titleHelp;

    TextView intro;
    View introGroup;
    TextView introValue;
    ImageView introHelp;

    /**
     * Cached per instance so that a second onFinishInflate reuses the same typeface instead of
     * fetching it again.
     */
    private Typeface typeface;

    public FansCardTitleView(Context context) {
        this(context, null);
    }

    public FansCardTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansCardTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates with this view as parent, so the layout's children become children of this
     * LinearLayout.
     */
    private void initView(Context context){
        inflate(context, R.layout.fansclub_cardtitle_layout, this);
    }

    /**
     * Assigns every child field used by the other methods; a layout lacking one of these ids
     * leaves that field null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.card_title);
        titleHelp = (ImageView) findViewById(R.id.title_help);
        intro = (TextView) findViewById(R.id.intro);
        introGroup = findViewById(R.id.intro_group);
        introValue = (TextView) findViewById(R.id.intro_value);
        introHelp = (ImageView) findViewById(R.id.intro_help);

        setTextBold(title);
        if(typeface == null){
            // Fetched from DisplayUtils with the arguments exactly as given, and only while
            // nothing is cached yet.
            typeface = DisplayUtils.getTypeface("99", true);
        }
        title.setTypeface(typeface);
    }

    /**
     * 把整个introGroup移到标题Group右边
     */
    public void setToTitleRight(){
        // Replaces introGroup's layout params outright, so any rules or margins it had from XML
        // are dropped. The new rules point at the sibling title_group, so they only take effect
        // when introGroup sits in a RelativeLayout that also holds title_group.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.title_group);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.title_group);
        layoutParams.leftMargin = DisplayUtils.dip2px(6.0f);
        introGroup.setLayoutParams(layoutParams);
    }

    /**
     * A fresh CardTitleData has both help flags false, showIntro true and null intro texts, so
     * this shows the title, hides both help icons and, in the showIntro branch, hides intro and
     * introValue.
     */
    public void setTitle(String titleText){
        CardTitleData cardTitleData = new CardTitleData();
        cardTitleData.text = titleText;
        bindData(cardTitleData);
    }

    /**
     * A null argument is ignored and the views keep their earlier state; a null or empty text
     * clears the title.
     */
    public void bindData(CardTitleData titleData){
        if(titleData != null){
            if(!TextUtils.isEmpty(titleData.text)){
                title.setText(titleData.text);
            }else {
                title.setText("");
            }

            if(titleData.showTitleHelp){
                titleHelp.setVisibility(View.VISIBLE);
            }else {
                titleHelp.setVisibility(View.GONE);
            }
            // A listener is attached only when the icon is shown and one is given, so an earlier
            // listener stays attached after a rebind that passes none.
            if(titleData.showTitleHelp && titleData.titleHelpListener != null){
                titleHelp.setOnClickListener(titleData.titleHelpListener);
            }

            if(titleData.showIntroHelp){
                introHelp.setVisibility(View.VISIBLE);
            }else {
                introHelp.setVisibility(View.GONE);
            }
            if(titleData.showIntroHelp && titleData.introHelpListener != null){
                introHelp.setOnClickListener(titleData.introHelpListener);
            }

            // Only intro and introValue are hidden here; introGroup and introHelp keep the
            // visibility set above.
            if(!titleData.showIntro){
                intro.setVisibility(View.GONE);
                introValue.setVisibility(View.GONE);
            }else {
                if(!TextUtils.isEmpty(titleData.introText)){
                    intro.setVisibility(View.VISIBLE);
                    intro.setText(titleData.introText);
                    // Set even when introListener is null, which clears an earlier listener; intro
                    // and introValue share this one callback.
                    intro.setOnClickListener(titleData.introListener);
                }else {
                    intro.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(titleData.introValueText)){
                    introValue.setVisibility(View.VISIBLE);
                    introValue.setText(titleData.introValueText);
                    introValue.setOnClickListener(titleData.introListener);
                }else {
                    introValue.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setTextBold(TextView textView){
        if(textView != null){
            // Fake bold draws the strokes thicker through the paint, so it works with any typeface
            // set afterwards.
            textView.getPaint().setFakeBoldText(true);
        }
    }


    /**
     * Plain holder read by bindData; all flags default to false except showIntro, which defaults
     * to true.
     */
    public static class CardTitleData{
        public String text; //标题
        public boolean showTitleHelp; //是否显示标题帮助按钮
        public OnClickListener titleHelpListener;

        public String introText;//介绍
        public String introValueText; //介绍值
        public boolean showIntro = true;//是否显示介绍部分
        public OnClickListener introListener; //点击介绍部分回调
        public boolean showIntroHelp;
        public OnClickListener introHelpListener;
    }
}
