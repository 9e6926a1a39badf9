/*
 * Shows a dialog that prompts the user to open or upgrade a membership so they can use a
 * paragraph-comment avatar border, previewing their avatar, nickname and the border images.
 * Configuration arrives through the fragment arguments in onCreate; onCreateView inflates the
 * layout and keeps the root in the inherited view field, and initView binds the widgets from it
 * and then calls initData, which calls showBackground. showBackground derives openupType from the
 * membership type needed versus the user's current type, and the open button's click handler
 * reports that value. The open button starts the membership charge screen for a result, which
 * onActivityResult hands to an optional listener before closing the dialog.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.charge.NativeBookStoreMonthlyChargeAcitivty;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.StatTags;
import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.statistics.param.ParamWriter;
import com.qq.reader.view.mask.MaskUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 段评qq头像头像框，点击弹出该开通会员弹窗
 **/

public class OpenVIPDialogFragment extends OpenupBgDialogFragment implements View.OnClickListener {
    /**
     * Optional callback for the charge screen's result; when it is null, onActivityResult forwards
     * nothing and the dialog stays open.
     */
    protected OnOpenVipReturnListener onOpenVipReturnListener;
    RelativeLayout paragraph_comment_container_rl;
    protected ImageView iv_author_avatar;
    protected ImageView border_top_iv;
    protected ImageView border_bottom_iv;
    protected TextView tv_author_name;
    protected View rl_container_openup;
    protected String userAvatar;
    protected String userNickame;
    protected String borderId;
    protected String borderTopUrl;
    protected String borderBottomUrl;
    protected double borderTopRatio;
    protected double borderBottomRatio;

    public void setOnOpenVipReturnListener(OnOpenVipReturnListener onOpenVipReturnListener) {
        this.onOpenVipReturnListener = onOpenVipReturnListener;
    }

    public interface OnOpenVipReturnListener {
        void onOpenVipResult(int resultCode, int monthlyCount);
    }

    /**
     * Copies every setting from the arguments into fields; missing string keys give null, missing
     * int keys 0 and missing double keys 0.0, except the pay source, which falls back to "by031".
     * Without arguments, all fields keep their defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        dialogTag = getTag();
        Bundle bundle = getArguments();
        if (bundle != null) {
            description = bundle.getString("description");
            vipType = bundle.getInt("vipType");
            userVipType = bundle.getInt("userVipType");
            sourceType = bundle.getInt("sourceType");
            borderId = bundle.getString("borderId");
            fromTag = bundle.getString("tag");
            userAvatar = bundle.getString("userAvatar");
            userNickame = bundle.getString("userNickame");
            borderTopUrl = bundle.getString("borderTopUrl");
            borderBottomUrl = bundle.getString("borderBottomUrl");
            borderTopRatio = bundle.getDouble("borderTopRatio");
            borderBottomRatio = bundle.getDouble("borderBottomRatio");
            mPaySource = bundle.getString("type_paysource", "by031");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_open_vip_from_paracomment_border, null);
        view = root;
        rl_container_openup = root.findViewById(R.id.rl_container_openup);
        MaskUtils.addMaskToView(getActivity(), rl_container_openup, R.id.rl_container_openup, R.drawable.bg_openup_dialogfragment);
        // Done here, before the dialog's content is attached, so the window is created with no
        // title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside the dialog cancels it, so no listener call happens on that path.
        getDialog().setCanceledOnTouchOutside(true);
        return root;
    }

    /**
     * Relies on the root stored in onCreateView, so it must not run before that method.
     * Registering this fragment as the click handler for both buttons routes them to onClick.
     */
    @Override
    protected void initView() {
        paragraph_comment_container_rl = (RelativeLayout) view.findViewById(R.id.paragraph_comment_container_rl);
        tv_title_opentup_bg = (TextView) view.findViewById(R.id.tv_title_opentup_bg);
        btn_openup_bg = (Button) view.findViewById(R.id.btn_openup_bg);
        btn_close_openup_bg = (Button) view.findViewById(R.id.btn_close_openup_bg);
        iv_author_avatar = (ImageView) view.findViewById(R.id.iv_author_avatar);
        tv_author_name = (TextView) view.findViewById(R.id.tv_author_name);
        border_top_iv = (ImageView) view.findViewById(R.id.border_top_iv);
        border_bottom_iv = (ImageView) view.findViewById(R.id.border_bottom_iv);
        btn_openup_bg.setOnClickListener(this);
        btn_close_openup_bg.setOnClickListener(this);
        //开通会员提示弹窗的样式
        initData();
    }

    protected void initData() { // 自定义弹窗内容和按钮文案
        ImageLoader.getInstance(this).displayImage(userAvatar, iv_author_avatar,
                ImageOptionsProvider.getInstance().getAuthorHeadOptions());
        tv_author_name.setText(userNickame);
        ImageLoader.getInstance(this).displayImage(borderTopUrl, border_top_iv);
        ImageLoader.getInstance(this).displayImage(borderBottomUrl, border_bottom_iv);
        // Deferred with post so the container has been laid out; before layout, getMeasuredHeight
        // returns 0 and both border images would get zero height.
        paragraph_comment_container_rl.post(new Runnable() {
            @Override
            public void run() {
                //头像框容器高度
                int commentContainerHeight = paragraph_comment_container_rl.getMeasuredHeight();
                ViewGroup.LayoutParams top_params = border_bottom_iv.getLayoutParams();
                // The bottom border gets 58% and the top border 76% of the container height; for a
                // 300px container that is about 174px and 228px, truncated by the int cast.
                top_params.height = (int) (commentContainerHeight * 0.58F);
                border_bottom_iv.setLayoutParams(top_params);
                ViewGroup.LayoutParams bottom_params = border_top_iv.getLayoutParams();
                bottom_params.height = (int) (commentContainerHeight * 0.76F);
                border_top_iv.setLayoutParams(bottom_params);
            }
        });
        View month_tag_v = view.findViewById(R.id.month_tag_v);
        // Chooses the gift tag: 0 hides it, 1 shows the month tag at 29x12dp, 2 shows the year tag
        // at 38x12dp. Any other value leaves the tag as the layout defines it.
        switch (vipType) {
            case 0:// 非会员权益
                month_tag_v.setVisibility(View.GONE);
                break;

            case 1: // 月度会员权益
                month_tag_v.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams rlParams = month_tag_v.getLayoutParams();
                rlParams.height = DisplayUtils.dpToPx(12.0F);
                rlParams.width = DisplayUtils.dpToPx(29.0F);
                month_tag_v.setLayoutParams(rlParams);
                month_tag_v.setBackground(getResources().getDrawable(R.drawable.tag_month_gift));
                break;


            case 2:  // 年度会员权益
                month_tag_v.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams rlParams3 = month_tag_v.getLayoutParams();
                rlParams3.height = DisplayUtils.dpToPx(12.0F);
                rlParams3.width = DisplayUtils.dpToPx(38.0F);
                month_tag_v.setLayoutParams(rlParams3);
                month_tag_v.setBackground(getResources().getDrawable(R.drawable.tag_year_gift));
                break;

        }
        showBackground();
    }

    /**
     * The open button launches the charge screen and logs the click with the current openupType.
     * The close button only dismisses, and other ids do nothing here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_openup_bg:
                goVipMonthly(mPaySource, true);
                Map<String, String> map = new HashMap<String, String>();
                map.put("dt", "viptype");
                map.put("did", String.valueOf(openupType));
                RDM.stat("event_B478", map, getActivity());
                break;

            case R.id.btn_close_openup_bg:
                dismiss();
                break;

            default:
                break;
        }
        // Runs for every click, including close and unmatched ids.
        StatProxy.trackClick(v);
    }

    /**
     * Sets the prompt text, button text and openupType from the user's type and the required type.
     * For a non-member (userVipType 0) with vipType 2, the first block sets the annual-membership
     * prompt and openupType 1. For userVipType 1 with vipType 2, only the second block applies and
     * sets the upgrade text and openupType 2. For userVipType 2, or userVipType 1 with vipType 1,
     * neither block runs and the texts and openupType stay as they were.
     */
    @Override
    protected void showBackground() {
        // 是否是已开通会员
        if (userVipType != 1 && userVipType != 2) {
            if (vipType == 1) {
                tv_title_opentup_bg.setText("开通会员， 即可使用");
                openupType = 0;
            } else if (vipType == 2) {
                tv_title_opentup_bg.setText("开通年费会员， 即可使用");
                openupType = 1;
            }
            btn_openup_bg.setText("立即开通");
        }

        // 会员和年费会员提示语
        if (userVipType == 1 && vipType == 2) {
            tv_title_opentup_bg.setText("升级年费会员， 即可使用");
            btn_openup_bg.setText("立即升级");
            openupType = 2;
        }

        // The writer reads openupType when the params are written, not when it is attached, so it
        // reports whatever value the field holds at that moment.
        StatTags.setItemTag(tv_title_opentup_bg, new ParamWriter() {
            @Override
            public void write(ParamMap params) {
                params.put("did", String.valueOf(openupType));
                params.put("dt", "viptype");
            }
        });
        // The exposure event is logged with the same dt/did pair that the click event later uses,
        // so the two can be matched.
        Map<String, String> map = new HashMap<String, String>();
        map.put("dt", "viptype");
        map.put("did", String.valueOf(openupType));
        RDM.stat("event_B477", map, getActivity());
    }

    /**
     * Forwards any result that carries an intent, whatever the request code, with the opened month
     * count defaulting to 0 when the "OpenMonth" extra is absent. It dismisses the dialog only in
     * that case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != onOpenVipReturnListener && data != null) {
            int monthlyCount = data.getIntExtra("OpenMonth", 0);
            onOpenVipReturnListener.onOpenVipResult(resultCode, monthlyCount);
            dismiss();
        }
    }

    /**
     * Started from the fragment rather than the activity, so the result comes back to this
     * fragment's onActivityResult. autoReturn asks the charge screen to return on success.
     */
    protected void goVipMonthly(String paySource, boolean autoReturn) {
        Intent intent = new Intent();
        intent.setClass(activity, NativeBookStoreMonthlyChargeAcitivty.class);
        intent.putExtra("LOCAL_STORE_IN_TITLE", "开通会员");
        intent.putExtra("vip_paysource", paySource);
        intent.putExtra("open_vip_success_need_auto_return", autoReturn);
        startActivityForResult(intent, 20002);
    }
}
