/*
 * A full-area placeholder for a page or list that has nothing to show. It holds an optional icon,
 * content text, title, reload link and button, inflated from a layout and changed through chained
 * setters that each return the view. XML attributes are read once in the constructor and passed
 * through those same setters. setEmptyType decides which of title, reload and button show, while
 * content and icon visibility follow whether text or an image was given. With adjustToList on, the
 * first layout pass while visible walks up to an enclosing ListView and stretches this view over
 * the space left below it; heightAdjusted then makes onLayout skip that pass and the next onDraw
 * request a fresh layout.
 */
package com.qq.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class EmptyView extends HookLinearLayout {
    private TextView contentView;
    private TextView reloadView;
    private TextView buttonView;
    private TextView titleView;
    private ImageView iconView;
    private View rootView;
    /**
     * Turned on by styleable index 5 or by setAdjustToList; only then does onLayout try to stretch
     * to the enclosing ListView.
     */
    private boolean adjustToList = false;
    private Context context;
    /**
     * One-shot guard: adjustHeightToList clears it as soon as the view is shown, whether or not a
     * ListView is found, so the stretch is tried at most once per instance.
     */
    private boolean needAdjust = true;
    private int adjustOffset = 0;
    /**
     * Hop budget for the ListView search: with 4, the ListView may be at most the fifth ancestor
     * (the direct parent plus four hops up).
     */
    private int searchDepth = 4;

    /**
     * Set when adjustHeightToList changed the height; onLayout skips laying out children while it
     * is set, and onDraw clears it and asks for a new layout.
     */
    private boolean heightAdjusted = false;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
    }

    public EmptyView(Context paramContext, AttributeSet paramAttributeSet, int defStyle) {
        super(paramContext, paramAttributeSet, defStyle);
        this.context = paramContext;
        // initView must run before loadAttr, because every setter loadAttr calls writes to the
        // child views that initView looks up.
        initView();
        loadAttr(paramAttributeSet);
        // 17 is Gravity.CENTER, which centres the inflated content both ways.
        setGravity(17);
        // Passing null still makes the view clickable, so taps on the empty area are consumed here
        // instead of reaching views behind it.
        setOnClickListener(null);
        // Falls back to the white background only when the XML or style gave none.
        if (null == getBackground()) {
            setBackgroundResource(R.color.common_backgraound_white);
        }
    }

    private void initView() {
        // Inflating with this as the parent attaches the layout and returns this view itself, so
        // rootView is the EmptyView and shares the layout params that adjustHeightToList also
        // writes.
        rootView = View.inflate(context, R.layout.empty_page_container, this);
        contentView = (TextView) findViewById(R.id.empty_page_content);
        titleView = (TextView) findViewById(R.id.empty_page_content_title);
        buttonView = (TextView) findViewById(R.id.empty_page_button);
        reloadView = (TextView) findViewById(R.id.empty_page_reload);
        iconView = (ImageView) findViewById(R.id.empty_page_icon);
    }

    private void loadAttr(AttributeSet attr) {
        // Attributes are read by position in R.styleable.EmptyPage: 6 type, 3 content, 2 title, 0
        // reload, 1 button, 4 icon, 5 the adjust flag.
        TypedArray a = context.getTheme().obtainStyledAttributes(attr, R.styleable.EmptyPage, 0 , 0);
        try {
            int type = a.getInt(6, -1);
            String contentTxt = a.getString(3);
            String titleTxt = a.getString(2);
            String reloadTxt = a.getString(0);
            String buttonTxt = a.getString(1);
            Drawable icon = a.getDrawable(4);
            boolean isAdjust = a.getBoolean(5, false);
            // -1 means the type attribute was absent. The type is applied before the texts, so an
            // empty content text still hides the content even if the default branch showed it.
            if (type != -1) {
                setEmptyType(type);
            }
            setContentText(contentTxt);
            setTitleText(titleTxt);
            setReloadText(reloadTxt);
            setButtonText(buttonTxt);
            // Handled after the type for the same reason: with no icon attribute the icon ends up
            // hidden whatever the type set.
            if (null == icon) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                setIconDrawable(icon);
            }
            setAdjustToList(isAdjust);
        } finally {
            // Recycling in finally releases the TypedArray even if one of the setters throws.
            a.recycle();
        }
    }

    /**
     * 设置空页面显示的类型
     */
    public EmptyView setEmptyType(int type) {
        // Cases 0 to 5 only touch title, reload and button, so content and icon keep their
        // visibility. Any other value shows content and icon and leaves the other three as they
        // were. The reload colour set by type 5 is not reset by a later type.
        switch (type) {
            // 只显示文字
            case 0:
                buttonView.setVisibility(View.GONE);
                reloadView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                break;
            // 只显示标题
            case 1:
                titleView.setVisibility(View.VISIBLE);
                buttonView.setVisibility(View.GONE);
                reloadView.setVisibility(View.GONE);
                break;
            // 只显示重新加载
            case 2:
                reloadView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                buttonView.setVisibility(View.GONE);
                break;
            // 只显示按钮
            case 3:
                buttonView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                break;
            // 按钮和标题
            case 4:
                buttonView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
                break;
            // 只显示重新加载，并使用c401文字颜色
            case 5:
                titleView.setVisibility(View.GONE);
                buttonView.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setTextColor(getResources().getColor(R.color.text_color_c401));
                break;
            // 默认显示文字和图标
            default:
                contentView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                break;
        }
        return this;
    }

    /**
     * 设置ICON
     */
    public EmptyView setIconResource(int resId) {
        // Always reveals the icon view, even when loadAttr hid it for lack of an icon attribute.
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(resId);
        return this;
    }

    public EmptyView setIconDrawable(Drawable drawable) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageDrawable(drawable);
        return this;
    }

    public EmptyView setContentText(CharSequence text) {
        // Null or empty text hides the content line instead of leaving a blank gap;
        // setContentText("") makes it GONE.
        if (TextUtils.isEmpty(text)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(text);
        }
        return this;
    }

    public EmptyView setContentTextResource(int resId) {
        return setContentText(getContext().getResources().getText(resId));
    }

    /**
     * 设置标题提示语
     */
    public EmptyView setTitleText(CharSequence text) {
        // Only the text changes; whether the title shows is left to setEmptyType and the layout.
        titleView.setText(text);
        return this;
    }

    /**
     * 设置按钮文字
     */
    public EmptyView setButtonText(CharSequence text) {
        // Only the text changes; setShowButton or setEmptyType controls visibility.
        buttonView.setText(text);
        return this;
    }

    /**
     * 是否显示按钮
     */
    public EmptyView setShowButton(boolean show) {
        buttonView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 设置重新加载文字
     */
    public EmptyView setReloadText(CharSequence text) {
        // Only the text changes; of the types, 2 and 5 show the reload view.
        reloadView.setText(text);
        return this;
    }

    /**
     * 设置点击按钮事件
     */
    public EmptyView setButtonClickListener(OnClickListener listener) {
        // The listener goes on the button child, not on the EmptyView, whose own click listener
        // stays null.
        buttonView.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置重新加载点击事件
     */
    public EmptyView setReloadClickListener(OnClickListener listener) {
        reloadView.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置高度是否调节到ListView的满位置,默认false
     */
    public EmptyView setAdjustToList(boolean bl) {
        // Read in onLayout. Once a visible attempt has cleared needAdjust, switching this off and
        // on again does not trigger another stretch.
        this.adjustToList = bl;
        return this;
    }

    /**
     * 设置内框的padding值
     * 
     */
    public EmptyView setContentPadding(int left, int top, int right, int bottom) {
        // The padding goes on the inner content container from the inflated layout, looked up on
        // each call, not on the EmptyView itself.
        rootView.findViewById(R.id.ll_emptyview_content).setPadding(left, top, right, bottom);
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // isShown is false when this view or any ancestor is not VISIBLE, or when it is detached.
        // An exact height of 0 then makes the hidden view take no vertical space; width is
        // measured as usual.
        if (!isShown()) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // If the stretch changed the height, this pass skips laying out the children because they
        // were measured for the old height. The next onDraw then requests a layout at the new
        // size.
        if (this.adjustToList) {
            if (this.needAdjust) {
                this.adjustHeightToList();
                if (this.heightAdjusted) {
                    return;
                }
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first draw after a stretch draws nothing and schedules a relayout that measures with
        // the new params. The flag is cleared first, so the following draw is normal and the cycle
        // does not repeat.
        if (this.heightAdjusted) {
            this.heightAdjusted = false;
            requestLayout();
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * 向上查找所在的ListView，把高度撑满ListView剩余的空间
     */
    private void adjustHeightToList() {
        // While the view is not shown nothing happens and needAdjust stays set, so a later layout
        // retries.
        if (isShown()) {
            this.needAdjust = false;
            // top adds this view's offset inside each ancestor up to the ListView, giving its
            // distance from the ListView's top edge.
            int top = getTop();
            View v = (View) getParent();
            while ((!(v instanceof ListView)) && this.searchDepth > 0) {
                top += v.getTop();
                v = (View) v.getParent();
                this.searchDepth = (this.searchDepth - 1);
            }
            // Example: a ListView measured at 1000 px, with this view at top 30 inside a wrapper
            // at top 200, gives top 230 and height 770, so content measured at 400 grows to 770.
            // If the space left is smaller than the measured height nothing changes, so the view
            // never shrinks.
            if ((v instanceof ListView)) {
                int height = v.getMeasuredHeight() - top;
                if (height >= getMeasuredHeight()) {
                    // Both the params and the minimum height are set so that the next measure
                    // keeps this height. Params edited in place only apply on a new layout, which
                    // onDraw requests.
                    getLayoutParams().height = height;
                    rootView.getLayoutParams().height = height;
                    setMinimumHeight(height);
                    this.heightAdjusted = true;
                }
            }
        }
    }

    public TextView getContentView() {
        return contentView;
    }

    /**
     * 返回重新加载的控件
     * 
     */
    public TextView getReloadView() {
        return reloadView;
    }
}
