/*
 * Renders one VIP privilege tab: an icon, a title and a tab marker, filled from a VipZoneItem and
 * restyled on selection. The item's sub type picks the icon background. For sub types 3 to 5, the
 * stored user status also picks between a 7折 and an 8折 label and a matching icon. The status is
 * read only while binding, so setUserStatus must be called before setViewData; otherwise the
 * default 0 gives the 8折 branch. Each bind also tags the view with the item for statistics.
 */
package com.qq.reader.module.bookstore.qnative.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.card.impl.VIPEnjoyZoneCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class VIPEnjoyZoneTabView extends HookLinearLayout implements ViewDataBinder {
    private LinearLayout itemLayout;
    private ImageView privilegeIcon;
    private TextView privilegeType;
    private View tabView;
    /**
     * Read only in setViewData: 2 selects the 7折 branch, and any other value, including the unset
     * default 0, selects the 8折 branch.
     */
    private int userStatus;


    /**
     * Generic binder entry point that casts the source to VipZoneItem, so any other
     * StatisticsSource type throws ClassCastException.
     */
    @Override
    public void setViewData(StatisticsSource source) {
        setViewData((VIPEnjoyZoneCard.VipZoneItem) source);
    }

    public VIPEnjoyZoneTabView(Context context) {
        super(context);
        initViews(context);
    }

    public VIPEnjoyZoneTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    public VIPEnjoyZoneTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Every constructor calls this, so the four child references are set before any setViewData or
     * setSelected call.
     */
    private void initViews(Context context) {
        View.inflate(context, R.layout.item_recyclerview_vip_enjoy, this);
        itemLayout = (LinearLayout) findViewById(R.id.ll_vip_enjoy_zone_rv_item);
        privilegeIcon = (ImageView) findViewById(R.id.iv_vip_enjoy_zone_privilege);
        privilegeType = (TextView) findViewById(R.id.tv_privilege_type);
        tabView = (View) findViewById(R.id.view_vip_enjoy_zone_privilege_tab);
    }

    public void setViewData(VIPEnjoyZoneCard.VipZoneItem item) {
        // Sub types 1 and 2 show the title unchanged. A sub type outside 1 to 5 matches no case
        // and leaves icon and text as they were.
        switch (item.getSubType()) {
            case 1:
                privilegeIcon.setBackgroundResource(R.drawable.vip_zone_limit_free_selector);
                privilegeType.setText(item.getTitle());
                break;
            case 2:
                privilegeIcon.setBackgroundResource(R.drawable.vip_zone_free_book_selector);
                privilegeType.setText(item.getTitle());
                break;
            case 3:
                if (2 == userStatus) {
                    privilegeType.setText(item.getTitle()+"7折");
                    privilegeIcon.setBackgroundResource(R.drawable.vip_zone_book_thirty_percent_off_selector);
                }else {
                    privilegeType.setText(item.getTitle()+"8折");
                    privilegeIcon.setBackgroundResource(R.drawable.vip_zone_book_twenty_percent_off_selector);
                }
                break;

            // For example, sub type 4 with userStatus 2 shows the title followed by 7折 with the
            // comic thirty-percent-off selector.
            case 4:
                if(2 == userStatus){
                    privilegeType.setText(item.getTitle()+"7折");
                    privilegeIcon.setBackgroundResource(R.drawable.vip_zone_comic_thirty_percent_off_selector);
                }else {
                    privilegeType.setText(item.getTitle()+"8折");
                    privilegeIcon.setBackgroundResource(R.drawable.vip_zone_comic_twenty_percent_off_selector);
                }
                break;

            case 5:
                if (2 == userStatus) {
                    privilegeType.setText(item.getTitle()+"7折");
                    privilegeIcon.setBackgroundResource(R.drawable.vip_zone_listen_thirty_percent_off_selector);
                }else {
                    privilegeType.setText(item.getTitle()+"8折");
                    privilegeIcon.setBackgroundResource(R.drawable.vip_zone_listen_twenty_percent_off_selector);
                }
                break;
        }

        // Runs for every sub type, unmatched ones included, so the statistics tag always follows
        // the latest item.
        StatProxy.bindItemTag(this, item);
    }

    /**
     * Passes selection to the icon, title and tab marker so their selector drawables switch, and
     * swaps the title color between c101 when selected and c103 when not.
     */
    @Override
    public void setSelected(boolean selected){
        if (selected){
            privilegeIcon.setSelected(true);
            privilegeType.setSelected(true);
            privilegeType.setTextColor(getContext().getResources().getColor(R.color.text_color_c101));
            tabView.setSelected(true);
        }else {
            privilegeIcon.setSelected(false);
            privilegeType.setSelected(false);
            privilegeType.setTextColor(getContext().getResources().getColor(R.color.text_color_c103));
            tabView.setSelected(false);
        }
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }
}
