package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

/**
 * 用于M粉丝记录界面的列表底部总布局<用于获得记录以及扣减记录>
 *
 */
public class FansRecordXListFooter extends XListViewFooter {

    /**
     * "acquire" or "consume" picks the hint shown in state 3; any other value leaves the hint text
     * from the previous state.
     */
    private String recordType;
    public FansRecordXListFooter(Context context,String type) {
        super(context);
        this.recordType = type;
    }

    /* 刷新底部的状态 */
    @Override
    public void setState(int state) {
        // Reset on every call, so the divider shows only in state 3 and the content comes back
        // after state 5.
        dividerView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        //返回正常样式
        hintView.setTextColor(getResources()
                .getColor(R.color.listview_footer_normal_color));
        if (state == 3) {
            progressBar.setVisibility(View.GONE);
            if ("acquire".equals(recordType))
                hintView.setText("仅记录最近30天获得明细");
            else if("consume".equals(recordType))
                hintView.setText("仅记录最近6个月扣减明细");
            hintView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else if (state == 4) {// 加载失败
            progressBar.setVisibility(View.GONE);
            hintView.setTextColor(getResources().getColor(
                    R.color.listview_footer_fail_color));
            hintView.setText(R.string.xlistview_footer_hint_errordata);
            hintView.setVisibility(View.VISIBLE);
        } else if (state == 5) {// 隐藏底部
            contentView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        } else {// 加载中
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_header_hint_loading);
            progressBar.setVisibility(View.VISIBLE);
        }
        // Stored only after the views are updated, whatever the value.
        this.state = state;
    }

    @Override
    protected void initView(Context mContext) {

        context = mContext;
        footerLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.xlistview_footer, null);
        addView(footerLayout);
        contentView = footerLayout.findViewById(R.id.xlistview_footer_content);
        progressBar = footerLayout.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) footerLayout.findViewById(R.id.xlistview_footer_hint_textview);
        // Looked up on this view, not on footerLayout, so it must run after the addView call
        // above.
        dividerView = findViewById(R.id.xlistview_footer_divider);
    }

}
