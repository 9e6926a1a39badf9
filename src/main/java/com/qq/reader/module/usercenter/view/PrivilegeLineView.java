/*
 * Draws one level marker on a privilege timeline: a title chip with a dot, between a left line and
 * a right line. The constructor sets the line widths and the title and sends taps on the title
 * chip to a listener. setViewStatus colors the lines, chip and dot by whether the user's grade has
 * reached this level. Two helpers hide either the right line, or the title chip and the left line.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.usercenter.model.PrivilegeTitleInfo;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

/**
 * 等级特权分割线
 */

public class PrivilegeLineView extends HookLinearLayout
{
    private View leftLine;
    private View rightLine;
    private View titleBgView;
    private TextView titleView;
    private ImageView dotView;
    private Context context;
    private boolean arrived;// 该级别是否已经到达

    public PrivilegeLineView(Context context, PrivilegeTitleInfo info, int lineheight)
    {
        super(context);
        init(context, info, lineheight);
    }

    public PrivilegeLineView(Context context)
    {
        super(context);
        init(context, null,0);
    }
    public PrivilegeLineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, null, 0);
    }

    /**
     * The inflated views are looked up before setLineWidth and setTitle, which use them. A
     * lineheight of zero falls back to the default width.
     */
    private void init(Context context, PrivilegeTitleInfo info , int lineheight)
    {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.user_grade_vp_title_item, this);
        leftLine = (View) findViewById(R.id.left_line);
        rightLine = (View) findViewById(R.id.right_line);
        titleView = (TextView) findViewById(R.id.title_vp_level);
        titleBgView = (View) findViewById(R.id.title_ll);
        dotView = (ImageView) findViewById(R.id.title_vp_dot);
        setLineWidth(lineheight);
        setTitle(info);
        titleBgView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v)
            {
                // clickListener is read at tap time, so setIClickListener can be called after
                // construction but must be called before the first tap.
                clickListener.onTitleClick();
                StatProxy.onClick(v);
            }});

    }

    // 设置分割线的宽度
    private void setLineWidth(int width)
    {
        try{
            // Zero means the default of 70dp converted to pixels; any other value is taken as
            // pixels for both lines.
            if(width == 0){
                width = DisplayUtils.dipToPx(70);
            }
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) leftLine.getLayoutParams();
            layoutParams1.width = width;
            leftLine.setLayoutParams(layoutParams1);
    
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) rightLine.getLayoutParams();
            layoutParams2.width = width;
            rightLine.setLayoutParams(layoutParams2);
            // Any failure, such as layout params that are not LinearLayout params, is swallowed,
            // and the lines keep their inflated widths.
            requestLayout();
        }catch(Exception e){
            
        }
    }

    // 设置title
    private void setTitle(PrivilegeTitleInfo info)
    {
        if (info != null)
        {
            // A null info or an empty title keeps the layout's own text.
            if (!TextUtils.isEmpty(info.title))
            {
                titleView.setText(info.title);
            }
        }
    }

    // 设置已到达或者未到达的UI
    public void setViewStatus(int userGrade, int level)
    {
        // With userGrade 3: level 2 colors both lines as reached, level 3 colors only the left
        // line, and level 4 leaves the lines, chip and dot all unreached.
        arrived = level <= userGrade;
        if (arrived)
        {
            leftLine.setBackgroundColor(context.getResources().getColor(R.color.user_grade_privilege_line_select));
            if (userGrade == level)
                rightLine.setBackgroundColor(context.getResources().getColor(R.color.user_grade_privilege_line_unselect));
            else
                rightLine.setBackgroundColor(context.getResources().getColor(R.color.user_grade_privilege_line_select));
            titleView.setBackgroundResource(R.drawable.round_privlege_title_arrive_bg);
            dotView.setImageResource(R.drawable.privilege_round_sel_bg);
        } else
        {
            leftLine.setBackgroundColor(context.getResources().getColor(R.color.user_grade_privilege_line_unselect));
            rightLine.setBackgroundColor(context.getResources().getColor(R.color.user_grade_privilege_line_unselect));
            titleView.setBackgroundResource(R.drawable.round_privlege_title_unarrive_bg);
            dotView.setImageResource(R.drawable.privilege_round_unsel_bg);
        }
    }

    /**
     * Reflects the last setViewStatus call; it is false before any call.
     */
    public boolean isArrived()
    {
        return arrived;
    }

    /**
     * 描述：隐藏右边的线
     */
    public void setEndViewStatus()
    {
        // INVISIBLE rather than GONE keeps the line's space, so the chip does not shift.
        rightLine.setVisibility(View.INVISIBLE);
    }

    /**
     * 描述：隐藏标题背景和左边的线
     */
    public void setBeginViewStatus()
    {
        // Also INVISIBLE, so the chip stops showing but its space and the right line's position
        // are kept.
        titleBgView.setVisibility(View.INVISIBLE);
        leftLine.setVisibility(View.INVISIBLE);
    }

    public View getmTitleBgView()
    {
        if (titleBgView != null)
        {
            return titleBgView;
        }
        return null;
    }
    /**
     * Package-visible listener for taps on the title chip; it is null until set.
     */
    IClickListener clickListener = null;
    public void setIClickListener(IClickListener clickListener){
        this.clickListener = clickListener;
    }
    public interface IClickListener{
        void onTitleClick();
    }
    public View getmTitleView(){
        return titleView;
    }
}
