/*
 * Two dialogs that steer users toward membership. VipLeadDialog builds five fixed privileges,
 * moves the one whose type equals vipType into a highlighted header, shows the rest in a
 * VIPPrivilegeGroupView, and sends both confirm paths to the membership page before closing. The
 * nested MonthlySaveDialog shows how much membership saved or would save, filled by bind() from a
 * JSON object. Its button closes the dialog for non-members or opens a share dialog for members.
 * Its statistics events carry an origin code derived from vipType and isFirstOpen.
 */
package com.qq.reader.module.bookstore.charge.vip;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.charge.model.VipPrivilegeItem;
import com.qq.reader.module.bookstore.charge.view.CaptureShareMonthlySaveView;
import com.qq.reader.module.bookstore.charge.view.MaxHeightRecyclerView;
import com.qq.reader.module.bookstore.charge.view.VIPPrivilegeGroupView;
import com.qq.reader.share.card.MonthlySaveShare;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor runs setup at once, so the dialog is fully built on return. setListener can be
 * called later because the click handlers read listener only when clicked.
 */
public class VipLeadDialog extends BaseDialog {
    private TextView                  titleText;
    private VIPPrivilegeGroupView     groupView;
    private Button                    okButton;
    /**
     * Filled by buildItems; the privilege that matches vipType is then removed, so only grid
     * entries remain.
     */
    private List<VipPrivilegeItem>    items    = new ArrayList<>();
    /**
     * Copy of the privilege whose type equals vipType; it stays null when vipType is not one of 1
     * to 5, and then the header is hidden.
     */
    private VipPrivilegeItem          selectedItem;
    private TextView                  tipText;
    private Activity                  activity;
    private int                       vipType;
    /**
     * Chooses between the upgrade and open texts in buildItems, and which statistics event
     * okButton sends.
     */
    private boolean                   renewal;
    private OnConfirmListener         listener;
    private LinearLayout              titleLayout;
    /**
     * Caller texts for the type 1 privilege; empty ones are replaced with defaults in buildItems.
     */
    private String                    title;
    private String                    subtitle;
    private ImageView                 closeButton;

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
                // Order on confirm: open the membership page, notify the listener, log the event,
                // then close the dialog.
                JumpUtil.goOpenVip(activity, "");
                if (listener != null) {
                    listener.onConfirm();
                }
                // event_RA204 is logged for a renewal lead and event_RA202 for a first opening.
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

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    private void bindData() {
        // With no matching privilege only the header is hidden; okButton keeps whatever visibility
        // the layout gives it.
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
        // A tap on any grid entry leads to the same membership page as okButton, but logs neither
        // RA event.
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
     * Maps each remaining privilege to its icon and name, in list order. Example: vipType 2
     * removes type 2, so the array holds four entries for types 1, 3, 4 and 5.
     */
    private VIPPrivilegeGroupView.PrivilegeItem[] buildPrivileges() {
        VIPPrivilegeGroupView.PrivilegeItem[] privileges = new VIPPrivilegeGroupView.PrivilegeItem[items
                .size()];
        for (int i = 0, len = items.size(); i < len; i++) {
            VIPPrivilegeGroupView.PrivilegeItem item = new VIPPrivilegeGroupView.PrivilegeItem();
            item.icon = items.get(i).getIconRes();
            item.title = items.get(i).getName();
            privileges[i] = item;
        }
        return privileges;
    }

    /**
     * Appends to items without clearing it, so it relies on setup's dialog check to run only once
     * per instance.
     */
    private void buildItems() {
        if (renewal) {
            if (TextUtils.isEmpty(this.title)) {
                this.title = "升级年费会员";
            }
            if (TextUtils.isEmpty(this.subtitle)) {
                this.subtitle = "免费赠书额度提升";
            }

            // Only type 1 gets the caller's title and subtitle. Types 2 to 5 are added below with
            // empty texts.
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
        // Types 1 to 5 are distinct, so at most one item leaves the list, and break ends the loop
        // there. Example: vipType 0 matches nothing, and the grid shows all five.
        while (iterator.hasNext()) {
            VipPrivilegeItem item = iterator.next();
            if (item.getType() == vipType) {
                selectedItem = new VipPrivilegeItem();
                // The header takes a copy, since the matched item is removed from the list on the
                // next line.
                selectedItem.copyFrom(item);
                iterator.remove();
                break;
            }
        }
    }

    private void setup() {
        // dialog is null until initDialog runs. The guard keeps the build steps in order and stops
        // them running twice, which would duplicate items.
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

    /**
     * The other lead to membership: what membership saved (or would save) the user, with a share
     * of it for members.
     */
    public static class MonthlySaveDialog extends BaseDialog {
      String title;
      /**
       * Passed through to the share parameters unchanged.
       */
      String renewal;
      /**
       * Display amount with the yuan suffix, such as "36元", also sent to the share.
       */
      String price;
      boolean isFirstOpen;
      List<PriceItem> dataList;
      int vipType;
      /**
       * Value put into the bottom description and the share description text.
       */
      String bottomHolder;
      MaxHeightRecyclerView items;
      TextView titleText;
      TextView subtitle;
      TextView tipText;
      TextView bottomDesc;
      TextView okButton;
      ImageView closeButton;

      /**
       * setup finds the views right after initDialog. bind() should then run before showing, since
       * the show listener reads vipType when the dialog appears.
       */
      public MonthlySaveDialog(Activity activity) {
        initDialog(activity, null, R.layout.monthly_vip_save_layout, 0, false);
        setup();
        setOnShowListener(new DialogInterface.OnShowListener() {
          @Override public void onShow(DialogInterface dialog) {
            Map<String, String> statMap = new HashMap<>();
            statMap.put("origin", buildPrivileges());
            // event_G12 for non-members (vipType of 0 or less), event_G14 for members.
            RDM.stat(vipType <= 0 ? "event_G12" : "event_G14",
                statMap, ReaderApplication.getApplicationImp());
          }
        });
      }

      private void setup() {
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        items = (MaxHeightRecyclerView) dialog.findViewById(R.id.recyclerView);
        titleText = (TextView) dialog.findViewById(R.id.monthly_dialog_title);
        subtitle = (TextView) dialog.findViewById(R.id.monthly_dialog_price);
        tipText = (TextView) dialog.findViewById(R.id.monthly_dialog_top_desc);
        bottomDesc = (TextView) dialog.findViewById(R.id.monthly_dialog_bottom_desc);
        okButton = (TextView) dialog.findViewById(R.id.monthly_dialog_bottom_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Non-members close the dialog and log event_G13. Members get a share dialog on top
            // and log event_G15, and this dialog stays open.
            if (vipType <= 0) {
              dismiss();
              Map<String, String> statMap = new HashMap<>();
              statMap.put("origin", buildPrivileges());
              RDM.stat("event_G13", statMap, ReaderApplication.getApplicationImp());
            } else {
              bindData();
              Map<String, String> statMap = new HashMap<>();
              statMap.put("origin", buildPrivileges());
              RDM.stat("event_G15", statMap, ReaderApplication.getApplicationImp());
            }
            StatProxy.onClick(v);
          }
        });
        closeButton = (ImageView) dialog.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            dismiss();
            StatProxy.onClick(v);
          }
        });

        setBold(titleText);
        setBold(subtitle);
      }

      /**
       * Copies the values stored by bind into share parameters and shows a ShareDialog. It reads
       * dataList, price and bottomHolder, so bind must have run first.
       */
      private void bindData() {
        CaptureShareMonthlySaveView.SaveShareParams shareData = new CaptureShareMonthlySaveView.SaveShareParams();
        shareData.setVipType(vipType);
        shareData.setTitle(title);
        shareData.setRenewal(renewal);
        shareData.setConfigValue(AppConfig.ShareConfig.configValue);
        shareData.setDesc(ReaderApplication.getApplicationImp().
            getString(R.string.monthly_vip_share_desc_text, bottomHolder));
        shareData.setPrice(price);
        shareData.setItems(dataList);

        MonthlySaveShare share = new MonthlySaveShare();
        share.setData(shareData);
        new ShareDialog(getActivity(), share).show();
      }

      /**
       * data must be non-null, because its fields are read directly. Views are updated at once, so
       * this may run before or after show.
       */
      public void bind(JSONObject data, int vipType, String renewal, String title, boolean isFirstOpen) {
        this.vipType = vipType;
        this.renewal = renewal;
        this.title = title;
        this.isFirstOpen = isFirstOpen;
        String allSavePrice = data.optString("allSavePrice");
        String bottomDescText = data.optString("bottomDesc");
        bottomHolder = data.optString("bottomHolder");
        // Example: allSavePrice "36" gives "36元"; a missing or empty value gives "0元".
        if (!TextUtils.isEmpty(allSavePrice)) {
          price = allSavePrice + "元";
        } else {
          price = "0元";
        }
        subtitle.setText(price);

        JSONArray dataArray = data.optJSONArray("dataList");
        dataList = new ArrayList<>();
        // A missing dataList gives an empty list, and null elements are skipped because parse
        // returns false for them.
        for (int i = 0; dataArray != null && i < dataArray.length(); ++i) {
          PriceItem item = new PriceItem();
          if (item.parse(dataArray.optJSONObject(i))) {
            dataList.add(item);
          }
        }

        ItemAdapter adapter = new ItemAdapter(getContext(), dataList);
        items.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        items.setAdapter(adapter);

        // vipType 0 or less shows the non-member title, 1 the member title, and 2 or 3 the annual
        // title. Any other value keeps the layout's title and hides the button.
        if (this.vipType <= 0) {
          titleText.setText(isFirstOpen ? "开通会员，预计可省" : "已为你节省");
          okButton.setText("立即开通");
        } else if (this.vipType == 1) {
          titleText.setText("会员已为你节省");
          okButton.setText("分享");
        } else if (this.vipType == 2 || this.vipType == 3) {
          titleText.setText("年费会员已为你节省");
          okButton.setText("分享");
        } else {
          okButton.setVisibility(View.GONE);
        }

        // A first opening shows the first-open tip and hides the bottom description.
        if (isFirstOpen) {
          tipText.setText(R.string.monthly_vip_save_desc_firstopen);
          bottomDesc.setVisibility(View.GONE);
        } else {
          tipText.setText(R.string.monthly_vip_save_desc);
          if (!TextUtils.isEmpty(bottomDescText)) {
            try {
              // bottomDescText is a format string with one slot for the colored holder. For
              // example, holder "30" becomes <font color='#000000'>30</font>. A format error lands
              // in the catch below and hides the text.
              String descHtml = TextUtils.isEmpty(bottomHolder) ? bottomDescText :
                  String.format(bottomDescText, wrapColor(bottomHolder, "#000000"));
              bottomDesc.setVisibility(View.VISIBLE);
              // Newlines become <br/>, so Html.fromHtml keeps the line breaks.
              bottomDesc.setText(Html.fromHtml(descHtml.replaceAll("\\n", "<br/>")));
            } catch (Exception ex) {
              ex.printStackTrace();
              bottomDesc.setVisibility(View.GONE);
            }
          } else {
            bottomDesc.setVisibility(View.GONE);
          }
        }
      }

      /**
       * Returns "" for empty text, so no empty font tag is produced.
       */
      private String wrapColor(String text, String color) {
        if (TextUtils.isEmpty(text)) {
          return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<font color='").append(color).append("'>");
        sb.append(text);
        sb.append("</font>");
        return sb.toString();
      }

      /**
       * Makes the text look bold by drawing it with a fake-bold paint, without changing the
       * typeface.
       */
      private void setBold(TextView text) {
        Paint paint = text.getPaint();
        if (paint != null) {
          paint.setFakeBoldText(true);
        }
      }

      public static class PriceItem {

        public String getTitle() {
          return title;
        }

        public String getPrice() {
          return price;
        }

        public List<String> getDescList() {
          return descList;
        }

        String title;
        String price;
        List<String> descList;

        /**
         * Returns false only for null. Missing title or price become empty strings through
         * optString, and descList stays null when absent.
         */
        boolean parse(JSONObject json) {
          if (json != null) {
            title = json.optString("title");
            price = json.optString("price");
            JSONArray descArray = json.optJSONArray("descList");
            if (descArray != null) {
              descList = new ArrayList<>();
              for (int i = 0; i < descArray.length(); ++i) {
                descList.add(descArray.optString(i));
              }
            }
            return true;
          }
          return false;
        }
      }

      private class ItemAdapter extends RecyclerView.Adapter {
        List<PriceItem> items;
        Context context;

        public ItemAdapter(Context context, List<PriceItem> items) {
          this.context = context;
          this.items = items;
        }

        @Override public int getItemCount() {
          return items == null ? 0 : items.size();
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
          return createItemView(parent, viewType);
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
          bindItem((ItemHolder) holder, position);
        }

        public ItemHolder createItemView(ViewGroup parent, int viewType) {
          View root = LayoutInflater.from(context).inflate(R.layout.monthly_save_dialog_item_layout, parent, false);
          return new ItemHolder(root);
        }

        public void bindItem(ItemHolder holder, int position) {
          PriceItem item = items.get(position);
          holder.titleView.setText(item.title);
          // The amount gets a yuan sign in front, such as "￥12".
          holder.priceView.setText("￥" + item.price);
          if (item.descList != null && !item.descList.isEmpty()) {
            StringBuilder desc = new StringBuilder();
            // Joins the entries with "·" and removes the last one; ["a","b"] becomes "a·b". The
            // list is non-empty here, so there is always a character to delete.
            for (int i = 0; i < item.descList.size(); ++i) {
              desc.append(item.descList.get(i));
              desc.append("·");
            }
            desc.deleteCharAt(desc.length() - 1);
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(desc.toString());
          } else {
            holder.descView.setVisibility(View.GONE);
          }
        }
      }

      private class ItemHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView priceView;
        TextView descView;

        public ItemHolder(View itemView) {
          super(itemView);
          titleView = (TextView) itemView.findViewById(R.id.item_title);
          priceView = (TextView) itemView.findViewById(R.id.item_price);
          descView = (TextView) itemView.findViewById(R.id.item_desc);
        }
      }

      // Origin code reported with the dialog's statistics events.
      private String buildPrivileges() {
        // Example: vipType 0 gives "1" on a first opening and "2" otherwise; 1 gives "3"; 2 or 3
        // gives "4"; any other value gives "1".
        String privileges;
        if (vipType <= 0) {
          if (isFirstOpen) {
            privileges = "1";
          } else {
            privileges = "2";
          }
        } else if (vipType == 1) {
          privileges = "3";
        } else if (vipType == 2 || vipType == 3) {
          privileges = "4";
        } else {
          privileges = "1";
        }
        return privileges;
      }
    }
}
