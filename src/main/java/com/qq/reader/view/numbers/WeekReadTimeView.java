/*
 * Shows a non-negative integer as a row of ImageView digits, each displaying the level of a tinted
 * level-list drawable that equals its digit. setValue resizes the row by adding or removing
 * leading digit views. For 0 or a smaller value it then sets the levels at once; otherwise it
 * rolls each digit upward with a ValueAnimator. Each digit view carries two keyed tags, its
 * drawable and its current level, which the animators, showDigits and applyColor read and write.
 * ColorConfig picks the tint, and a length listener hears when the digit count changes.
 */
package com.qq.reader.view.numbers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

/**
 * 使用动画的方式，实现更新本周阅读时长的界面展示（……看上去比较炫酷）
 * 
 */
public class WeekReadTimeView extends HookLinearLayout
{
    
    private Context context;
    
    private NumLengthChangeListener lengthListener;// 长度变化监听
    
    /**
     * -1 means no value yet, so the first setValue(0) from init still counts as a change and
     * builds the first digit.
     */
    private int currentValue = -1;
    
    private ColorConfig colorConfig;
    
    /**
     * The last tint applied; refreshColor compares against it to skip redundant redraws.
     */
    private int currentColor;
    
    public ColorConfig getDataComponent()
    {
        return colorConfig;
    }
    
    public WeekReadTimeView(Context context)
    {
        super(context);
        init(context);
    }
    
    public WeekReadTimeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    
    public WeekReadTimeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void refreshColor()
    {
        // Digit drawables are rebuilt only when ColorConfig now resolves to a different color than
        // the one last applied.
        int color = getDataComponentColor();
        if (currentColor != color)
        {
            currentColor = color;
            applyColor(currentColor);
            invalidate();
        }
    }
    
    private void applyColor(int color)
    {
        int count = getChildCount();
        if (count <= 0)
        {
            return;
        }
        for (int index = 0; index < count; index++)
        {
            View child = getChildAt(index);
            if (child instanceof ImageView)
            {
                ImageView imageView = (ImageView)child;
                // Views without a level tag are skipped. Each tagged view gets a fresh drawable in
                // the new color at its current digit level, stored back in its drawable tag so
                // later animations drive the new drawable.
                int level = getLevelTag(imageView);
                if (level != -1)
                {
                    Drawable drawable = getDigitDrawable(color);
                    drawable.setLevel(level);
                    imageView.setImageDrawable(drawable.getCurrent());
                    setDrawableTag(imageView, drawable);
                }
            }
        }
    }
    
    /**
     * Holds the normal and colorful tints and which one is active. Existing digits keep their tint
     * until onChanged is called, which runs refreshColor; only newly created digits pick up a
     * changed color on their own.
     */
    public class ColorConfig
    {
        int normalColor;
        
        int colorfulColor;
        
        boolean colorful;
        
        public ColorConfig(int normal, int colorful, boolean isColorful)
        {
            this.normalColor = normal;
            this.colorfulColor = colorful;
            this.colorful = isColorful;
        }
        
        public void setNormalColor(int color)
        {
            // 0 is ignored, so the previous color stays.
            if (color == 0)
            {
                return;
            }
            normalColor = color;
        }
        
        public void setColorfulColor(int color)
        {
            // Same rule as setNormalColor: 0 leaves the previous color.
            if (color == 0)
            {
                return;
            }
            colorfulColor = color;
        }
        
        /**
         * Returns this so that onChanged can be chained after it.
         */
        public ColorConfig setColorful(boolean colorful)
        {
            this.colorful = colorful;
            return this;
        }
        
        public void onChanged()
        {
            refreshColor();
        }
        
    }
    
    private void init(Context context)
    {
        this.context = context;
        // The view starts with the normal tint from resources and then shows 0.
        colorConfig = new ColorConfig(getResources().getColor(
                R.color.skin_set_bookshelf_reading_duration_content_normal_color),
                getResources()
                        .getColor(
                                R.color.skin_set_bookshelf_reading_duration_content_colorful_color),
                false);
        currentColor = getDataComponentColor();
        setValue(0);
    }
    
    /**
     * New digits go at index 0 because the leftmost child is the highest place; a new digit view
     * starts at level 0.
     */
    private void addDigit()
    {
        // 在数字头部新增一位
        addView(createDigitView(), 0);
    }
    
    private void removeDigit()
    {
        if (getChildCount() > 0)
        {
            removeViewAt(0);
        }
    }
    
    public void setValue(int value)
    {
        // Negative values and repeats are ignored, so setting the same value never restarts the
        // animations.
        if (value < 0 || value == currentValue)
        {
            return;// 不接受负数
        }
        // 更新界面
        int fromLength, toLength;
        // Length before the change; with no value yet it counts as 0, so the first value reports 0
        // to 1 digits. Going from 99 to 100 gives 2 and 3.
        fromLength = currentValue < 0 ? 0 : String.valueOf(currentValue)
                .length();
        toLength = String.valueOf(value).length();
        // updateDigits needs the old value to choose between animating and drawing directly, so
        // currentValue is replaced only afterwards.
        updateDigits(value, currentValue);
        currentValue = value;
        // 通知长度变化监听者
        final int oldLength = fromLength;
        final int newLength = toLength;
        if (lengthListener != null && fromLength != toLength)
        {
            // The callback is posted to the view's message queue and runs after setValue returns,
            // using the lengths captured in the final copies.
            post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    lengthListener.onNumLengthChanged(oldLength, newLength);
                }
            });
        }
    }
    
    private void updateDigits(int value, int lastValue)
    {
        int count = String.valueOf(value).length();
        int currentCount = getChildCount();
        // 增加或移除相应的数字图片视图
        if (currentCount < count)
        {
            // After this loop the child count equals the number of decimal digits of value; going
            // from 99 to 100 adds one view at the front.
            while (currentCount != count)
            {
                addDigit();
                ++currentCount;
            }
        }
        else if (currentCount > count)
        {
            while (currentCount != count)
            {
                removeDigit();
                --currentCount;
            }
        }
        // Only increases are animated; 0 and any decrease are drawn at once by showDigits.
        if (value == 0 || value < lastValue)
        {
            // 直接显示当前值
            showDigits(value);
        }
        else
        {
            animateDigits(value);
        }
    }
    
    private int getDataComponentColor()
    {
        return colorConfig.colorful ? colorConfig.colorfulColor
                : colorConfig.normalColor;
    }
    
    /**
     * 设置数字长度变化监听(从0位变为一位，或两位变成三位等等都算数字长度变化)
     */
    public void setOnNumLengthChangeListener(NumLengthChangeListener listener)
    {
        this.lengthListener = listener;
    }
    
    /**
     * 设置动画时长
     */
    private static final int PERIOD = 100;
    
    /**
     * 随机启动延迟的上限
     */
    private static final int DELAY = 150;
    
    /**
     * 为某数字图片视图设置了动画,已加入动画监听和插值器
     * 
     * @see #createDigitView()
     */
    public ValueAnimator createDigitAnimator(ImageView targetDigit,
            int fromLevel, int toLevel)
    {
        // When the digit does not change this returns null, and animateDigits leaves it out of the
        // set.
        if (fromLevel == toLevel)
        {
            return null;
        }
        ValueAnimator animator;
        if (fromLevel > toLevel)
        {// 要数字减少
            // Digits only count upward: a lower target is raised by 10 so the animation wraps past
            // 9. For example, 7 to 2 runs from 7 to 12, and the updates map 10, 11 and 12 back to
            // 0, 1 and 2.
            toLevel += 10;
        }
        animator = ValueAnimator.ofInt(fromLevel, toLevel);
        animator.setInterpolator(new LinearInterpolator());
        // Each step lasts one PERIOD: 3 to 7 takes 400 ms, and 7 to 12 takes 500 ms.
        animator.setDuration(PERIOD * (toLevel - fromLevel));
        // The listener receives the possibly raised target and brings it back into 0 to 9 itself.
        DigitAnimationListener animationListener = new DigitAnimationListener(
                targetDigit, toLevel);
        animator.addUpdateListener(animationListener);
        animator.addListener(animationListener);
        // 给随机延迟和错时降低视觉粘度
        animator.setStartDelay((int)(Math.random() * DELAY));
        return animator;
    }
    
    /**
     * 创建一个“数字”视图，它是由一个ImageView来实现 ,会默认设置上Drawable Level 0
     */
    public ImageView createDigitView()
    {
        // This is the context saved by init, which every constructor calls first.
        ImageView digitView = new ImageView(context);
        digitView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Drawable drawable = getDigitDrawable(getDataComponentColor());
        drawable.setLevel(0);
        digitView.setImageDrawable(drawable.getCurrent());
        // Level 0 goes into the level tag so animateDigits can animate this new digit from 0.
        setDrawableTag(digitView, drawable);
        setLevelTag(digitView, 0);
        digitView.setScaleType(ImageView.ScaleType.FIT_XY);
        return digitView;
    }
    
    /**
     * 根据指定的color创建一个用于展示数字的drawable
     * 
     * @param color
     *            color == 0时，会使用预设的默认字体颜色
     */
    public Drawable getDigitDrawable(int color)
    {
        if (color == 0)
        {
            color = getResources()
                    .getColor(
                            R.color.skin_set_bookshelf_reading_duration_content_normal_color);
        }
        Drawable drawable = getResources().getDrawable(R.drawable.nums_level_list);
        // mutate gives this drawable its own state, so tinting it does not tint other drawables
        // loaded from the same resource; the compat wrapper lets setTint work on older platforms.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }
    
    /**
     * 执行动画并同步图像
     */
    private void animateDigits(int value)
    {
        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder builder = null;
        int count = getChildCount();
        // Children are walked right to left, so value % 10 is the ones digit for the last child,
        // then the tens, and so on. From 99 to 100, the ones and tens each wrap from 9 to 0 in one
        // step, and the new leading view goes from 0 to 1.
        for (int index = count - 1; index >= 0; index--)
        {
            // 数字图片视图逆序展示，即个位，十位，百位之类
            View view = getChildAt(index);
            if (view instanceof ImageView)
            {
                ImageView digitView = (ImageView)view;
                int fromLevel = getLevelTag(digitView);
                // A view with no level tag is skipped without consuming a digit of value.
                if (fromLevel == -1)
                {
                    // 说明还没显示出来(可能被屏蔽了)
                    continue;
                }
                int toLevel = value % 10;
                // 设置它的动画
                ValueAnimator animator = createDigitAnimator(digitView,
                        fromLevel, toLevel);
                if (animator != null)
                {
                    // The first animator anchors the builder and every later one is added with it,
                    // so all of them start together apart from their own random delays.
                    builder = builder == null ? animatorSet.play(animator)
                            : builder.with(animator);
                }
                value /= 10;
            }
        }
        animatorSet.start();
    }
    
    /**
     * 更新图像而不是动画
     * 
     * @see #setValue(int)
     */
    private void showDigits(int value)
    {
        int count = getChildCount();
        for (int index = count - 1; index >= 0; index--)
        {
            View view = getChildAt(index);
            if (view instanceof ImageView)
            {
                ImageView digitView = (ImageView)view;
                // Views without a drawable tag keep their image, but value is still divided so the
                // remaining digits stay in their places.
                Drawable drawable = getDrawableTag(digitView);
                int level = value % 10;
                if (drawable != null)
                {
                    drawable.setLevel(level);
                    digitView.setImageDrawable(drawable.getCurrent());
                    // Keeping the level tag in step lets the next animation start from the digit
                    // that is shown.
                    setLevelTag(digitView, level);
                }
                value /= 10;
            }
            
        }
    }
    
    /**
     * A null drawable is not stored, so any earlier tag stays.
     */
    private void setDrawableTag(ImageView view, Drawable drawable)
    {
        if (drawable != null)
        {
            view.setTag(R.id.tag_drawable, drawable);
        }
    }
    
    private void setLevelTag(ImageView view, int level)
    {
        view.setTag(R.id.tag_level, level);
    }
    
    /**
     * -1 stands for no recorded level; applyColor and animateDigits skip such views.
     */
    private int getLevelTag(ImageView view)
    {
        if (view != null)
        {
            Object tag = view.getTag(R.id.tag_level);
            if (tag instanceof Integer)
            {
                return ((Integer)tag).intValue();
            }
        }
        return -1;
    }
    
    private Drawable getDrawableTag(ImageView view)
    {
        if (view != null)
        {
            Object tag = view.getTag(R.id.tag_drawable);
            if (tag instanceof Drawable)
            {
                return (Drawable)tag;
            }
        }
        return null;
    }
    
    /**
     * Drives one digit. Each update shows the animated level reduced to 0 to 9, the start sizes
     * the view to the target frame, and a cancel records the target level.
     */
    private class DigitAnimationListener implements Animator.AnimatorListener,
            ValueAnimator.AnimatorUpdateListener
    {
        
        private ImageView imageView;
        
        private int level;
        
        private int startWidth;
        
        private int startHeight;
        
        /**
         * 为某视图增加动画监听器，并约定它到达哪个level
         */
        public DigitAnimationListener(ImageView view, int level)
        {
            this.imageView = view;
            // The target is brought back into 0 to 9, e.g. 12 becomes 2.
            this.level = level >= 10 ? level - 10 : level;
        }
        
        @Override
        public void onAnimationStart(Animator animation)
        {
            Drawable drawable = getDrawableTag(imageView);
            if (drawable != null)
            {
                // The layout is sized to the final digit's frame at the start, so the intermediate
                // digits are drawn, scaled by FIT_XY, into that size.
                drawable.setLevel(level);
                startWidth = drawable.getCurrent().getIntrinsicWidth();
                startHeight = drawable.getCurrent().getIntrinsicHeight();
                ViewGroup.LayoutParams params = imageView
                        .getLayoutParams();
                if (params != null)
                {
                    // A zero intrinsic size leaves the existing width or height in place.
                    if (startWidth != 0)
                    {
                        params.width = startWidth;
                    }
                    if (startHeight != 0)
                    {
                        params.height = startHeight;
                    }
                    imageView.setLayoutParams(params);
                }
            }
        }
        
        @Override
        public void onAnimationEnd(Animator animation)
        {
            
        }
        
        @Override
        public void onAnimationCancel(Animator animation)
        {
            Drawable drawable = getDrawableTag(imageView);
            if (drawable != null)
            {
                // A cancelled animation still leaves the drawable level and level tag at the
                // target digit, so the next animateDigits starts from it.
                drawable.setLevel(level);
                setLevelTag(imageView, level);
            }
        }
        
        @Override
        public void onAnimationRepeat(Animator animation)
        {
            
        }
        
        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            // The last update delivers the raised target, so the image and level tag already hold
            // the target digit when the animation ends, and the end callback needs no work.
            Object obj = animation.getAnimatedValue();
            if (obj instanceof Integer)
            {
                int value = ((Integer)obj).intValue();
                if (value >= 10)
                {
                    // 需要跳回去
                    value = value - 10;
                }
                Drawable drawable = getDrawableTag(imageView);
                if (drawable != null)
                {
                    drawable.setLevel(value);
                    // getCurrent is the frame chosen by the level and is set as the image, while
                    // the tagged level-list drawable is kept for the next level change.
                    imageView.setImageDrawable(drawable.getCurrent());
                    setLevelTag(imageView, value);
                }
            }
        }
        
    }
    
}
