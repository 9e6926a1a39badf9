/*
 * Row of five star images whose layout and filled and empty drawables come from styleable
 * attributes. setStar fills the first n stars and empties the rest. It needs attributes, so it has
 * no context-only constructor.
 */
package com.qq.reader.module.kapai.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.statistics.hook.view.HookFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡牌ratingbar
 */
public class KapaiRatingLayout extends HookFrameLayout {

    /**
     * The array order sets the star order, and its length of 5 is the largest value setStar
     * accepts.
     */
    private int[] starIds = new int[]{
            R.id.kapai_star_0,
            R.id.kapai_star_1,
            R.id.kapai_star_2,
            R.id.kapai_star_3,
            R.id.kapai_star_4};

    private List<ImageView> starViews = new ArrayList<>();

    private int starFillResId;
    private int starEmptyResId;

    public KapaiRatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public KapaiRatingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KapaiRatingLayout);
        // Attributes are read by index 0, 1 and 2 of the styleable; the layout falls back to the
        // small star layout, while both drawables fall back to 0.
        final int layoutId = typedArray.getResourceId(0, R.layout.kapai_star_small_layout);
        starFillResId = typedArray.getResourceId(1, 0);
        starEmptyResId = typedArray.getResourceId(2, 0);
        typedArray.recycle();

        // The inflated layout must contain all five star ids, since setStar calls methods on each
        // found view without a null check.
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        for(int i = 0; i<starIds.length; i++){
            ImageView starView = (ImageView) findViewById(starIds[i]);
            starViews.add(starView);
        }
        setStar(0);
    }

    /**
     * Accepts 0 to 5, for example 3 fills stars 0 to 2 and empties 3 and 4; any value outside that
     * range is ignored and the current stars stay as they are.
     */
    public void setStar(int num){
        if(num>=0&&num<=starIds.length){
            for(int i = 0; i<starIds.length; i++){
                ImageView starView = starViews.get(i);
                if(i<num){
                    starView.setImageResource(starFillResId);
                }else{
                    starView.setImageResource(starEmptyResId);
                }
            }
        }
    }

    public int getStarFillResId() {
        return starFillResId;
    }

    /**
     * Changing a drawable id does not redraw anything until the next setStar call.
     */
    public void setStarFillResId(int starFillResId) {
        this.starFillResId = starFillResId;
    }

    public int getStarEmptyResId() {
        return starEmptyResId;
    }

    public void setStarEmptyResId(int starEmptyResId) {
        this.starEmptyResId = starEmptyResId;
    }
}
