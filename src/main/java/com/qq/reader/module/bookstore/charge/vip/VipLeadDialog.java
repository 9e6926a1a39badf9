package com.qq.reader.module.bookstore.charge.vip;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.charge.model.VipPrivilegeItem;
import com.qq.reader.module.bookstore.charge.view.VIPPrivilegeGroupView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Promotes VIP membership. The privilege whose type equals vipType becomes the header with its own
 * title, tip, background and button. The other privileges fill the icon grid.
 */
public class VipLeadDialog extends BaseDialog {
    private TextView                  titleText;
    private VIPPrivilegeGroupView     groupView;
    private Button                    okButton;
    private List<VipPrivilegeItem>    items    = new ArrayList<>();
    private VipPrivilegeItem          selectedItem;
    private TextView                  tipText;
    private Activity                  activity;
    private int                       vipType;
    private boolean                   renewal;
    private OnConfirmListener         listener;
    private LinearLayout              titleLayout;
    private String                    title;
    private String                    subtitle;
    private ImageView                 closeButton;

    /**
     * All setup runs here, so the dialog is ready once constructed. renewal selects the upgrade
     * wording and the stat event. An empty title or subtitle falls back to built-in text.
     */
    public VipLeadDialog(Activity activity, int vipType, boolean renewal, String title, String subtitle) {
        this.activity = activity;
        this.vipType = vipType;
        this.renewal = renewal;
        this.title = title;
        this.subtitle = subtitle;
        setup();
    }

    private void bindViews() {
        okButton = (Button) dialog.findViewById(R.id.btn_ok);
        groupView = (VIPPrivilegeGroupView) dialog.findViewById(R.id.group_view);
        titleText = (TextView) dialog.findViewById(R.id.tv_title);
        tipText = (TextView) dialog.findViewById(R.id.tv_tip);
        titleLayout = (LinearLayout) dialog.findViewById(R.id.ll_title);
        closeButton = (ImageView) dialog.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
                StatProxy.onClick(view);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the purchase page, notifies the listener, and reports a renewal or
                // first-purchase event. Then it closes the dialog.
                JumpUtil.goOpenVip(activity, "");
                if (listener != null) {
                    listener.onConfirm();
                }
                if (renewal) {
                    RDM.stat("event_RA204", null, ReaderApplication.getApplicationImp());
                } else {
                    RDM.stat("event_RA202", null, ReaderApplication.getApplicationImp());
                }
                cancel();
                StatProxy.onClick(view);
            }
        });
    }

    /**
     * The click handlers read the field only when tapped, so a listener set any time before a tap
     * is used.
     */
    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    private void bindData() {
        // No privilege matched vipType, so the header is hidden.
        if (selectedItem == null) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleText.setText(selectedItem.getTitle());
            tipText.setText(selectedItem.getTip());
            titleLayout.setBackgroundResource(selectedItem.getBackgroundRes());
            okButton.setText(selectedItem.getButtonText());
            titleLayout.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
        }
        // A grid tap does the same as the ok button, but it sends no RDM event.
        groupView.setData(activity, buildPrivileges(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpUtil.goOpenVip(activity, "");
                if (listener != null) {
                    listener.onConfirm();
                }
                cancel();
                StatProxy.onClick(view);
            }
        });
    }

    /**
     * Makes one entry per remaining privilege, in list order. Only the icon and name are carried
     * over.
     */
    private VIPPrivilegeGroupView.PrivilegeItem[] buildPrivileges() {
        VIPPrivilegeGroupView.PrivilegeItem[] privileges = new VIPPrivilegeGroupView.PrivilegeItem[items
                .size()];
        for (int i = 0, len = items.size(); i < len; i++) {
            VIPPrivilegeGroupView.PrivilegeItem item = new VIPPrivilegeGroupView.PrivilegeItem();
            item.iconRes = items.get(i).getIconRes();
            item.name = items.get(i).getName();
            privileges[i] = item;
        }
        return privileges;
    }

    /**
     * Types 1–5 are added in a fixed order. -1 fills whichever resource slot an item does not use.
     * Only type 1 gets title, subtitle and a background.
     */
    private void buildItems() {
        if (renewal) {
            // The defaults are written back into the fields, but only type 1 uses them.
            if (TextUtils.isEmpty(this.title)) {
                this.title = "升级年费会员";
            }
            if (TextUtils.isEmpty(this.subtitle)) {
                this.subtitle = "免费赠书额度提升";
            }

            items.add(new VipPrivilegeItem(1, "免费赠书", this.title, this.subtitle,
                    R.drawable.readpage_dialog_bg_present_book, -1, "立即升级"));
        } else {
            if (TextUtils.isEmpty(this.title)) {
                this.title = "开通会员";
            }
            if (TextUtils.isEmpty(this.subtitle)) {
                this.subtitle = "免费赠书给好友";
            }
            items.add(new VipPrivilegeItem(1, "免费赠书", this.title, this.subtitle,
                    R.drawable.readpage_dialog_bg_present_book, -1, "立即开通"));
        }
        items.add(new VipPrivilegeItem(2, "全场免费", "", "", -1,
                R.drawable.readpage_dialog_ic_all_free, "立即开通"));
        items.add(new VipPrivilegeItem(3, "免广告", "", "", -1,
                R.drawable.readpage_dialog_ic_no_ad, "立即开通"));
        items.add(new VipPrivilegeItem(4, "心跳翻倍", "", "", -1,
                R.drawable.readpage_dialog_ic_double_props, "立即开通"));
        items.add(new VipPrivilegeItem(5, "个性装扮", "", "", -1,
                R.drawable.readpage_dialog_ic_personality_dress, "立即开通"));

        // The privilege matching vipType becomes the header and is taken out of the grid
        Iterator<VipPrivilegeItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            VipPrivilegeItem item = iterator.next();
            if (item.getType() == vipType) {
                // The match is copied before removal. break stops at the first match, so at most
                // one item leaves the grid. For example, vipType 1 gives a header with the title
                // and subtitle and a grid of types 2–5. A type outside 1–5 removes nothing and
                // leaves selectedItem null.
                selectedItem = new VipPrivilegeItem();
                selectedItem.copyFrom(item);
                iterator.remove();
                break;
            }
        }
    }

    private void setup() {
        // Runs only while no dialog exists, since a second buildItems would duplicate the list.
        // Views must be bound before bindData uses them, and items must be built before that.
        if (dialog == null) {
            initDialog(activity, null, R.layout.dialog_lead_open_vip, 0, true);
            buildItems();
            bindViews();
            bindData();
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
