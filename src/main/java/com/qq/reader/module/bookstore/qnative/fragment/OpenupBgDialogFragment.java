/*
 * Shows a centered, transparent-framed dialog that offers a non-member or lower-tier member the
 * membership needed to redeem a background image, and logs exposure and click statistics. onCreate
 * copies the arguments and the fragment tag into fields, and onCreateView uses the tag to pick one
 * of two layouts. onStart styles the window and calls initView, which looks up the views, runs
 * showBackground and then wires both buttons. showBackground fills the badge, title and button and
 * sets openupType, which onClick later reuses as the "origin" statistic before dismissing. The
 * remaining lifecycle overrides only forward page state to StatProxy.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.statistics.StatProxy;

import java.io.File;
import java.util.HashMap;

public class OpenupBgDialogFragment extends DialogFragment implements View.OnClickListener {
    protected TextView tv_tag_openup_bg;
    protected TextView tv_title_opentup_bg;
    protected String mPaySource;

    protected Button btn_openup_bg;
    protected Button btn_close_openup_bg;

    protected Activity activity;

    protected int gift_id;
    protected int vipType;
    protected int sourceType;
    protected int userVipType;
    /**
     * Written only in showBackground: 0 for a non-member and a monthly background, 1 for a
     * non-member and a yearly background, 2 for a monthly member and a yearly background; in every
     * other case it keeps its earlier value, 0 by default.
     */
    protected int openupType;

    protected String description;
    protected String backgroundUrl;
    /**
     * Set from getTag() in onCreate; "UserCenterBg" and "ReaderPageBg" select the plain layout and
     * the first set of statistic events, and any other tag selects the fans-gift layout.
     */
    protected String dialogTag;
    /**
     * Read from the "tag" argument; when dialogTag is not one of the two background tags, the
     * value "list" chooses the list events and anything else the fans-group events.
     */
    protected String fromTag;

    protected View view;
    protected RelativeLayout avatar_layout_openup_bg;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = getActivity();

        dialogTag = getTag();

        Bundle args = getArguments();
        if(null != args) {
            backgroundUrl = args.getString("backgroundUrl");
            description = args.getString("description");
            vipType = args.getInt("vipType");
            userVipType = args.getInt("userVipType");
            sourceType = args.getInt("sourceType");
            gift_id = args.getInt("gift_id");
            fromTag = args.getString("tag");
            // The two-argument getString returns "by000" when the key is absent, so the VIP page
            // always receives a pay-source string.
            mPaySource = args.getString("type_paysource", "by000");
        }
        // Converted from dp to pixels once here; only the sourceType 1 and 2 badges in
        // showBackground use these paddings, while the VIP card badges set zero padding.
        leftPadding = rightPadding =  DisplayUtils.dip2px(2.5f);
        topPadding = bottomPadding = DisplayUtils.dip2px(1.0f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(dialogTag.equals("UserCenterBg") || dialogTag.equals("ReaderPageBg")){
            view = inflater.inflate(R.layout.dialog_openup_background, null);
        } else {
            view = inflater.inflate(R.layout.dialog_openup_background_fansgift, null);
        }

        // The no-title feature has to be requested before the dialog's content is installed, which
        // DialogFragment does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        // A transparent window background drops the default dialog frame, so only the inflated
        // layout is drawn.
        int color = ContextCompat.getColor(activity, android.R.color.transparent);
        window.setBackgroundDrawable(new ColorDrawable(color));
        WindowManager.LayoutParams wlp = window.getAttributes();

        //设置显示位置    让文件居中
        wlp.gravity = Gravity.CENTER;

        window.setAttributes(wlp);

        // Because this runs in onStart, the view lookups, the image load and the exposure
        // statistic in showBackground repeat every time the fragment restarts.
        initView();
    }

    protected void initView() {
        avatar_layout_openup_bg = (RelativeLayout) view.findViewById(R.id.avatar_layout_openup_bg);

        tv_tag_openup_bg = (TextView) view.findViewById(R.id.tv_tag_openup_bg);
        tv_title_opentup_bg = (TextView) view.findViewById(R.id.tv_title_opentup_bg);
        btn_openup_bg = (Button) view.findViewById(R.id.btn_openup_bg);
        btn_close_openup_bg = (Button) view.findViewById(R.id.btn_close_openup_bg);

        showBackground();
        btn_openup_bg.setOnClickListener(this);
        btn_close_openup_bg.setOnClickListener(this);

    }

    /**
     * Only the open button has a case here; the close button skips the switch and just reaches
     * dismiss().
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_openup_bg:
                goVipMonthly(mPaySource);

                HashMap<String, String> paramsBox = new HashMap<>();
                paramsBox.put("gift_id", String.valueOf(gift_id));
                // openupType was set by showBackground, so the click event reports the same origin
                // as the exposure event.
                paramsBox.put("origin", String.valueOf(openupType));

                if (dialogTag.equals("UserCenterBg") || dialogTag.equals("ReaderPageBg")) {
                    //用户中心点击开通按钮
                    RDM.stat("event_Z677", paramsBox, ReaderApplication.getApplicationImp());
                } else if (fromTag.equals("list")) {
                    //列表点击开通按钮
                    RDM.stat("event_Z680", paramsBox, ReaderApplication.getApplicationImp());
                } else {
                    //粉团点击开通按钮
                    RDM.stat("event_Z696", paramsBox, ReaderApplication.getApplicationImp());
                }

                break;
        }

        // Both buttons close the dialog; for the open button this happens right after the VIP page
        // has been requested.
        dismiss();

        StatProxy.onClick(view);
    }

    protected void showBackground() {

        if (!TextUtils.isEmpty(backgroundUrl)) {
            // The image is fetched as a file and decoded here; if the URL is empty or the load
            // never succeeds, the layout keeps the background from its XML.
            ImageLoader.getInstance(this)
                    .loadFile(backgroundUrl, new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
                            avatar_layout_openup_bg.setBackground(new BitmapDrawable(bitmap));
                        }
                    });
        }

        // This visibility is only provisional: one of the vipType or sourceType branches below
        // always overrides it.
        if (!TextUtils.isEmpty(description)) {
            tv_tag_openup_bg.setVisibility(View.VISIBLE);
            tv_tag_openup_bg.setText(description);
        } else {
            tv_tag_openup_bg.setVisibility(View.GONE);
        }

        // vipType wins over sourceType. For example, with vipType 2 and sourceType 1 the badge
        // shows the yearly card image with empty text, and the description is not shown at all.
        if (vipType == 1) {
            //月卡会员
            tv_tag_openup_bg.setVisibility(View.VISIBLE);
            tv_tag_openup_bg.setText("");
            tv_tag_openup_bg.setBackgroundResource(R.drawable.tag_month_vip);
            tv_tag_openup_bg.setPadding(0,0,0,0);
        } else if (vipType == 2) {
            //年卡会员
            tv_tag_openup_bg.setVisibility(View.VISIBLE);
            tv_tag_openup_bg.setText("");
            tv_tag_openup_bg.setBackgroundResource(R.drawable.tag_year_vip);
            tv_tag_openup_bg.setPadding(0,0,0,0);
        } else if (sourceType == 1) {
            tv_tag_openup_bg.setVisibility(View.VISIBLE);
            tv_tag_openup_bg.setText(description);
            tv_tag_openup_bg.setBackground(getResources().getDrawable(R.drawable.bg_assistant_tag));
            tv_tag_openup_bg.setTextColor(getResources().getColor(R.color.text_color_c104));
            tv_tag_openup_bg.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        } else if (sourceType == 2) {
            //月会员赠送。
            tv_tag_openup_bg.setVisibility(View.VISIBLE);
            tv_tag_openup_bg.setText(description);
            tv_tag_openup_bg.setBackground(getResources().getDrawable(R.drawable.bg_month_bonus));
            tv_tag_openup_bg.setTextColor(getResources().getColor(R.color.text_color_c104));
            tv_tag_openup_bg.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        } else {
            tv_tag_openup_bg.setVisibility(View.GONE);
        }

        // Any user status other than 1 (monthly) or 2 (yearly), for example 0, counts as a
        // non-member; if vipType is also neither 1 nor 2, the title keeps its layout text and only
        // the button text changes.
        if (userVipType != 1 && userVipType != 2) {
            //非会员
            if (vipType == 1) {
                //背景为月卡可用
                tv_title_opentup_bg.setText("开通会员， 即可兑换");
                openupType = 0;
            } else if (vipType == 2) {
                //背景为年卡可用
                tv_title_opentup_bg.setText("开通年费会员， 即可兑换");
                openupType = 1;
            }
            btn_openup_bg.setText("立即开通");
        }

        // A yearly member, or a monthly member with a monthly background, matches no branch, so
        // the title and button keep their layout defaults.
        if (userVipType == 1 && vipType == 2) {
            //月费会员且背景为年卡可用
            tv_title_opentup_bg.setText("升级年费会员， 即可兑换");
            btn_openup_bg.setText("立即升级");
            openupType = 2;
        }

        // The exposure event uses the same tag rules as onClick but with different event names,
        // and it is sent once per showBackground call.
        HashMap<String, String> paramsBox = new HashMap<>();
        paramsBox.put("gift_id", String.valueOf(gift_id));
        paramsBox.put("origin", String.valueOf(openupType));

        if (dialogTag.equals("UserCenterBg") || dialogTag.equals("ReaderPageBg")) {
            RDM.stat("event_Z676", paramsBox, ReaderApplication.getApplicationImp());
        } else if (fromTag.equals("list")) {
            RDM.stat("event_Z679", paramsBox, ReaderApplication.getApplicationImp());
        } else {
            RDM.stat("event_Z695", paramsBox, ReaderApplication.getApplicationImp());
        }

    }

    /**
     * Uses getActivity() at click time instead of the activity field cached in onCreate.
     */
    protected void goVipMonthly(String from) {
        JumpUtil.openVipMonthly(getActivity(), from);
    }

    /**
     * Filled in onCreate before any view exists, and read only when a sourceType badge is drawn.
     */
    private int leftPadding, rightPadding, topPadding, bottomPadding;

    /**
     * These four overrides only report the fragment's visibility and pause or resume state to
     * StatProxy; they add no dialog behaviour.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        StatProxy.setPageHidden(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatProxy.onPagePause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatProxy.onPageResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        StatProxy.setPageVisible(this, isVisibleToUser);
    }
}
