/*
 * Shows a dialog that offers a membership so the user can use a reader background that requires
 * one. onCreate reads the background's preview URL, tier, book id, background id and pay source
 * from the arguments, plus the logged-in user's month status. onCreateView then builds and fills
 * the views, and showBackground picks the guide and button texts from the two tiers. The open
 * button starts the monthly charge screen for a result; returned data goes to
 * OnOpenVipReturnListener before the dialog closes. Shows and clicks are reported under pn_popup
 * only when a book id was given.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.module.bookstore.charge.NativeBookStoreMonthlyChargeAcitivty;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.RoundImageView;
import com.tencent.matrix.trace.core.MethodBeat;

import java.util.HashMap;

public class OpenVIPFromReaderBGDialogFragment extends OpenupBgDialogFragment implements View.OnClickListener {
    protected View rootView;
    protected View container_rl;
    protected RoundImageView bg_preview_riv;
    protected ImageView bg_vip_tag_iv;
    protected TextView guide_tv;
    protected Button open_vip_btn;
    protected Button close_btn;

    /**
     * Stays 0 unless the user is logged in; showBackground compares it with 1 and 2.
     */
    protected int userVIPType;
    protected String bgPreviewUrl;
    protected int bgVIPType;
    protected String bid;
    protected String bgId;
    protected int openType;//0,月   1,年  2,包月升级包年
    protected String paySource;

    /**
     * Optional; without it a charge result is ignored and the dialog stays open.
     */
    protected OnOpenVipReturnListener onOpenVipReturnListener;

    public void setOnOpenVipReturnListener(OnOpenVipReturnListener l) {
        onOpenVipReturnListener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MethodBeat.i(52249);
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (LoginManager.isLoggedIn()) {
            userVIPType = LoginManager.getLoginUser().getMonthStatus(getActivity());
        }
        // Without arguments these fields keep their defaults: null strings and tier 0, which hides
        // the tag.
        if (bundle != null) {
            bgPreviewUrl = bundle.getString("bgPreviewUrl");
            bgVIPType = bundle.getInt("bgVIPType");//0，普通，1，包月，2，包年
            bid = bundle.getString("bid");
            bgId=bundle.getString("bgId");
            // Falls back to a fixed pay source when the argument is missing.
            paySource = bundle.getString("type_paysource", "by018");
        }
        MethodBeat.o(52249);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MethodBeat.i(52250);
        rootView = inflater.inflate(R.layout.dialog_open_vip_from_read_bg, null);
        container_rl = rootView.findViewById(R.id.container_rl);
        // requestWindowFeature has to run before the dialog gets its content, which DialogFragment
        // sets after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        // initView must run first, because initData and showBackground write to the views it looks
        // up.
        initView();
        initData();
        MethodBeat.o(52250);
        return rootView;
    }

    @Override
    protected void initView() {
        MethodBeat.i(52251);
        bg_preview_riv = rootView.findViewById(R.id.bg_preview_riv);
        bg_vip_tag_iv = rootView.findViewById(R.id.bg_vip_tag_iv);
        guide_tv = rootView.findViewById(R.id.guide_tv);
        open_vip_btn = rootView.findViewById(R.id.open_vip_btn);
        close_btn = rootView.findViewById(R.id.close_btn);
        open_vip_btn.setOnClickListener(this);
        close_btn.setOnClickListener(this);
        MethodBeat.o(52251);
    }

    protected void initData() {
        MethodBeat.i(52252);
        ImageLoader.getInstance(this).displayImage(bgPreviewUrl, bg_preview_riv);
        // Tiers 1 and 2 show a tag sized 34x14 dp or 44x14 dp with its own drawable; tier 0 hides
        // it, and any other value leaves the tag as the layout set it.
        switch (bgVIPType) {
            case 0:
                bg_vip_tag_iv.setVisibility(View.GONE);
                break;
            case 1:
                bg_vip_tag_iv.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params_month = bg_vip_tag_iv.getLayoutParams();
                params_month.height = DisplayUtils.dip2px(14.0F);
                params_month.width = DisplayUtils.dip2px(34.0F);
                bg_vip_tag_iv.setLayoutParams(params_month);
                bg_vip_tag_iv.setBackground(getResources().getDrawable(R.drawable.tag_month_gift));
                break;
            case 2:
                bg_vip_tag_iv.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params_year = bg_vip_tag_iv.getLayoutParams();
                params_year.height = DisplayUtils.dip2px(14.0F);
                params_year.width = DisplayUtils.dip2px(44.0F);
                bg_vip_tag_iv.setLayoutParams(params_year);
                bg_vip_tag_iv.setBackground(getResources().getDrawable(R.drawable.tag_year_gift));
                break;
        }
        // Runs after the tag setup and may replace the guide and button texts from the layout.
        showBackground();

        // The shown event is reported only with a book id, with the pay source as an extra
        // parameter.
        if(!TextUtils.isEmpty(bid)){
            HashMap<String, String> map = new HashMap();
            map.put("paySource",paySource);
            StatReporter.reportShown("pn_popup",bid,null,null,null,null,-1,map);
        }
        MethodBeat.o(52252);
    }

    @Override
    public void onClick(View v) {
        MethodBeat.i(52253);
        int id = v.getId();
        if (id == R.id.close_btn) {
            dismiss();

        } else if (id == R.id.open_vip_btn) {
            // Opens the charge screen with the same pay source the popup reports, passing true for
            // open_vip_success_need_auto_return; the click stat records the guide text currently
            // shown.
            goVipMonthly(paySource, true);
            if(!TextUtils.isEmpty(bid)){
                HashMap<String, String> map = new HashMap();
                map.put("paySource",paySource);
                StatReporter.reportClicked("pn_popup",bid,null,null,"text",guide_tv.getText().toString(),-1,map);
            }
        }
        StatProxy.onClick(v);
        MethodBeat.o(52253);
    }

    /**
     * Users at neither tier 1 nor 2 get the open texts for a tier 1 or tier 2 background, with
     * openType 0 or 1; for a tier 0 background only the button text changes. For example,
     * userVIPType 1 with bgVIPType 2 skips the first block and gets the upgrade texts and openType
     * 2. Every other pair keeps the layout's texts and leaves openType unchanged.
     */
    @Override
    protected void showBackground() {
        MethodBeat.i(52254);
        if (userVIPType != 1 && userVIPType != 2) {//非包月包年
            //按照bgVIPType显示弹窗背景文案以及按钮文案
            if (bgVIPType == 1) {
                guide_tv.setText("开通会员， 即可使用");
                openType = 0;
            } else if (bgVIPType == 2) {
                guide_tv.setText("开通年费会员， 即可使用");
                openType = 1;
            }
            open_vip_btn.setText("立即开通");
        }
        if (userVIPType == 1 && bgVIPType == 2) {//当前包月可升级包年
            guide_tv.setText("升级年费会员， 即可使用");
            open_vip_btn.setText("立即升级");
            openType = 2;
        }
        MethodBeat.o(52254);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MethodBeat.i(52255);
        super.onActivityResult(requestCode, resultCode, data);
        // Acts on any request code, but only when the result carries data: it passes the result
        // code and the OpenMonth extra (0 if absent) to the listener, then closes the dialog.
        if (onOpenVipReturnListener != null && data != null) {
            int openMonth = data.getIntExtra("OpenMonth", 0);
            onOpenVipReturnListener.onOpenVipReturn(resultCode, openMonth);
            dismiss();
        }
        MethodBeat.o(52255);
    }

    protected void goVipMonthly(String vipPaySource, boolean isFinishShowBg) {
        MethodBeat.i(52256);
        Intent it = new Intent();
        it.setClass(getActivity(), NativeBookStoreMonthlyChargeAcitivty.class);
        it.putExtra("LOCAL_STORE_IN_TITLE", "开通会员");
        it.putExtra("vip_paysource", vipPaySource);
        it.putExtra("open_vip_success_need_auto_return", isFinishShowBg);
        // Starting for a result from the fragment routes the charge screen's result back to this
        // fragment's onActivityResult.
        startActivityForResult(it, 20002);
        MethodBeat.o(52256);
    }


    /**
     * Receives the charge screen's result code and its OpenMonth value.
     */
    public interface OnOpenVipReturnListener {
        void onOpenVipReturn(int resultCode, int openMonth);
    }
}
