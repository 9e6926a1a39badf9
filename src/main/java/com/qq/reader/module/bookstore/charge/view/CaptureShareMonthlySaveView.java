/*
 * Inflates its layout in initView and keeps the six views it fills; bindData then copies one
 * SaveShareParams into them and rebuilds the list of saving rows on each call. bindData reads the
 * holder's private fields directly, as an enclosing class may, so the holder needs only setters.
 * initView must have run first, or the views are null.
 */
package com.qq.reader.module.bookstore.charge.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.capture.view.CaptureBaseView;
import com.qq.reader.module.bookstore.charge.vip.VipLeadDialog;

import java.util.List;

/**
 * The picture a member shares of what membership saved them: the title, the sum saved, one line per
 * saving (its name and price) and the invitation below.
 */
public class CaptureShareMonthlySaveView extends CaptureBaseView {

    /**
     * Filled by the caller through the setters and handed to bindData; items are the PriceItem
     * rows of the save dialog, and a null list gives no rows.
     */
    public static class SaveShareParams extends CaptureBaseView.CaptureData {
        private int vipType;
        private String title;
        private String renewal;
        private String configValue;
        private String desc;
        private String price;
        private List<VipLeadDialog.MonthlySaveDialog.PriceItem> items;

        public void setVipType(int vipType) {
            this.vipType = vipType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setRenewal(String renewal) {
            this.renewal = renewal;
        }

        public void setConfigValue(String configValue) {
            this.configValue = configValue;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setItems(List<VipLeadDialog.MonthlySaveDialog.PriceItem> items) {
            this.items = items;
        }
    }

    private TextView titleView;
    private TextView priceView;
    private TextView renewalView;
    private LinearLayout itemsLayout;
    private TextView descView;
    private TextView configView;

    public CaptureShareMonthlySaveView(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.monthly_save_share_layout, this);
        titleView = (TextView) findViewById(R.id.share_title);
        priceView = (TextView) findViewById(R.id.share_price);
        renewalView = (TextView) findViewById(R.id.share_renewal);
        itemsLayout = (LinearLayout) findViewById(R.id.share_items);
        descView = (TextView) findViewById(R.id.share_desc);
        configView = (TextView) findViewById(R.id.share_config);
    }

    @Override
    public void bindData(CaptureBaseView.CaptureData data) {
        // Any other kind of CaptureData passed here throws ClassCastException.
        SaveShareParams params = (SaveShareParams) data;
        titleView.setText(params.title);
        priceView.setText(params.price);
        renewalView.setText(params.renewal);
        // The renewal line shows only for a vipType above zero; 0 or a negative value hides it
        // without taking space.
        renewalView.setVisibility(params.vipType > 0 ? View.VISIBLE : View.GONE);
        // Clears the rows of an earlier bind, so binding twice doesn't double the list.
        itemsLayout.removeAllViews();
        if (params.items != null) {
            for (VipLeadDialog.MonthlySaveDialog.PriceItem item : params.items) {
                // Inflated against itemsLayout without attaching, so the row gets that parent's
                // layout params and is added exactly once, below.
                View row = LayoutInflater.from(getContext()).inflate(R.layout.monthly_save_dialog_item_layout, itemsLayout, false);
                ((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
                ((TextView) row.findViewById(R.id.item_price)).setText("￥" + item.getPrice());
                // Rows show title and price only, for example a price of 12 reads ￥12; the
                // description view of the shared row layout stays hidden.
                row.findViewById(R.id.item_desc).setVisibility(View.GONE);
                itemsLayout.addView(row);
            }
        }
        descView.setText(params.desc);
        configView.setText(params.configValue);
    }
}
