/*
 * Shows a centered dialog that prompts the user to open or upgrade a membership so they can redeem
 * an avatar decoration gift, previewing the user's avatar with the decoration over it. onCreate
 * reads the decoration URL, the required and current membership types, the gift id and the pay
 * source from the arguments. Each onStart makes the window transparent and centered and then
 * rebuilds the content in initView, which picks the tag, the texts and openupType and logs an
 * exposure event. Any button click closes the dialog, and the open button first jumps to the
 * membership charge page. The lifecycle overrides at the end report page visibility to StatProxy.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;

public class OpenupAvatarDialogFragment extends DialogFragment implements View.OnClickListener {
    String decoUrl;
    int vipType;
    int userVipType;
    /**
     * Used only as a statistics parameter; it is 0 when the argument is missing.
     */
    int gift_id;

    View view;

    ImageView img_avatar_deco;
    ImageView iv_tag_openup;
    TextView tv_title_opentup;
    Button btn_openup;
    Button btn_close_openup;
    ImageView img_avatar;
    private Activity activity;
    /**
     * Stays 0 unless initView's rules set it to 1 or 2, so cases that match no rule report 0.
     */
    int openupType;
    String mPaySource;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            /**
             *参数 decoUrl 头像框的url
             */
            decoUrl = bundle.getString("decoUrl");
            vipType = bundle.getInt("vipType");
            userVipType = bundle.getInt("userVipType");
            gift_id = bundle.getInt("gift_id");
            // Falls back to "by000" when the caller passes no pay source; the value is handed
            // unchanged to the charge jump.
            mPaySource = bundle.getString("type_paysource","by000");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_openup_gift, null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }



    /**
     * The transparent background lets the layout's own shape show without the default dialog
     * frame.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        int transparent = ContextCompat.getColor(activity, android.R.color.transparent);
        window.setBackgroundDrawable(new ColorDrawable(transparent));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Runs on every onStart, so the views are rebound and the exposure event is logged again
        // each time the dialog comes back to the foreground.
        initView();
    }

    private void initView() {
        img_avatar = (ImageView) view.findViewById(R.id.img_avatar);
        img_avatar_deco = (ImageView) view.findViewById(R.id.img_avatar_deco);
        iv_tag_openup = (ImageView) view.findViewById(R.id.iv_tag_openup);
        tv_title_opentup = (TextView) view.findViewById(R.id.tv_title_opentup);
        btn_openup = (Button) view.findViewById(R.id.btn_openup);
        btn_close_openup = (Button) view.findViewById(R.id.btn_close_openup);

        showAvatar();
        showDeco(decoUrl);

        // 1 shows the month tag, 2 the year tag, and any other value hides it.
        if (vipType == 1) {
            iv_tag_openup.setVisibility(View.VISIBLE);
            iv_tag_openup.setImageResource(R.drawable.tag_month_gift);
        } else if (vipType == 2 ) {
            iv_tag_openup.setVisibility(View.VISIBLE);
            iv_tag_openup.setImageResource(R.drawable.tag_year_gift);
        } else {
            iv_tag_openup.setVisibility(View.GONE);
        }

        // 是否是已开通会员
        if (userVipType != 1 && userVipType != 2) {
            if (vipType == 1) {
                tv_title_opentup.setText("开通会员， 即可兑换");
                openupType = 0;
            } else if (vipType == 2) {
                tv_title_opentup.setText("开通年费会员， 即可兑换");
                openupType = 1;
            }
            btn_openup.setText("立即开通");
        }

        // 会员和年费会员提示语
        if (userVipType == 1 && vipType == 2 ) {
            tv_title_opentup.setText("升级年费会员， 即可兑换");

            btn_openup.setText("立即升级");
            openupType = 2;
        }

        // Logged with the application context rather than the activity, after openupType is final
        // for this pass.
        HashMap<String,String> params = new HashMap<>();
        params.put("gift_id",String.valueOf(gift_id));
        params.put("origin",String.valueOf(openupType));
        RDM.stat("event_Z676",params, ReaderApplication.getApplicationImp());

        btn_openup.setOnClickListener(this);
        btn_close_openup.setOnClickListener(this);
    }

    /**
     * dismiss follows the switch, so every click closes the dialog, including on the open button
     * after the jump has been started.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_openup:
                goVipMonthly(mPaySource);

                HashMap<String,String> params = new HashMap<>();
                params.put("gift_id",String.valueOf(gift_id));
                params.put("origin",String.valueOf(openupType));
                RDM.stat("event_Z677",params, ReaderApplication.getApplicationImp());
                break;
            default:
                break;
        }
        dismiss();
        StatProxy.trackClick(v);
    }


    /**
     * Logged-in users get their account avatar; a failure while reading or loading it is logged
     * and leaves the image as the layout defines it. Logged-out users get the default avatar.
     */
    private void showAvatar() {

            if (LoginManager.isLoggedIn()) {
                try {
                    String avatarUrl = LoginManager.getLoginState().getAvatarUrl();
                    ImageLoader.getInstance(this).displayImage(avatarUrl, img_avatar, ImageOptionsProvider.getInstance().getSmallAvatarOptions());
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                }
            } else {
                img_avatar.setImageResource(R.drawable.profile_default_avatar);
            }

    }

    /**
     * An empty argument falls back to the decoration configured for the current user id. Only if
     * that is empty too is the decoration view hidden.
     */
    private void showDeco(String decoUrl) {
        if (TextUtils.isEmpty(decoUrl)) {
            decoUrl = AppConfig.AvatarDecoConfig.getDecoUrl(LoginManager.getLoginState().getUserId());
        }
        if (!TextUtils.isEmpty(decoUrl)) {
            img_avatar_deco.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(this).displayImage(decoUrl, img_avatar_deco,
                    ImageOptionsProvider.getInstance().getTranslucentOptions());
        } else {
            img_avatar_deco.setVisibility(View.GONE);
        }
    }

    private void goVipMonthly(String mPaySource) {
        JumpUtil.openVipCharge(getActivity(),mPaySource);
    }


    /**
     * These four overrides only mirror hidden, paused, resumed and visible states to StatProxy, so
     * page statistics track this dialog like a page.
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
