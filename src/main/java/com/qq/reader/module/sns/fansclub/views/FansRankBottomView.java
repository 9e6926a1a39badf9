/*
 * Bottom bar of a fans ranking list that shows either a login prompt or the current user's rank,
 * name, avatar, active points and title icon. All views are looked up and both fixed click
 * handlers are wired in initView, which each constructor calls. setSwitchView picks which layout
 * is visible, bind fills the logged-in part from a FansMemberItem according to queryDate, and
 * reset clears the text fields. Clicks are forwarded to the BottomListener, which is read when the
 * click happens, so it may be set after construction.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.sns.fansclub.helper.FansTextFormatter;
import com.qq.reader.module.sns.fansclub.item.FansMemberItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class FansRankBottomView extends HookLinearLayout {
    /**
     * Kept for the text formatter and the image loader used in reset and bind.
     */
    private Context context;
    private View rootView;
    private TextView usernameText;
    private TextView valueText;
    private TextView indexText;
    private ImageView iconImage;
    private View noLoginLayout, loggedInLayout;//未登录，已登录
    private ImageView gradeImage;//等级图标

    private Button rankButton;

    private BottomListener bottomListener;

    public FansRankBottomView(Context context) {
        super(context);
        initView(context);
    }

    public FansRankBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FansRankBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // With attachToRoot set to true, inflate returns the root itself, so rootView is this
        // view.
        rootView = LayoutInflater.from(context).inflate(R.layout.fans_rank_bottom_view,this,true);
        usernameText = (TextView) rootView.findViewById(R.id.fans_rank_username);
        valueText = (TextView) rootView.findViewById(R.id.fans_rank_value);
        iconImage = (ImageView) rootView.findViewById(R.id.fans_rank_bottom_icon_img);
        indexText = (TextView) rootView.findViewById(R.id.fans_rank_bottom_index);
        rankButton = (Button) rootView.findViewById(R.id.fans_rank_gorank_btn);
        loggedInLayout = rootView.findViewById(R.id.logined_layout);
        noLoginLayout = rootView.findViewById(R.id.no_login_layout);
        gradeImage = (ImageView) rootView.findViewById(R.id.fans_rank_bottom_grade_tv);

        // Both fixed handlers do nothing until setOnBottomListener has supplied a listener.
        noLoginLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(bottomListener != null){
                    bottomListener.onLoginClick();
                }
            }
        });

        rankButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(bottomListener != null){
                    bottomListener.onRankClick();
                }
            }
        });
    }

    /**
     * 重置
     */
    public void reset(){
        // Clears the name, shows 0 as the index and as the points count, and hides the grade icon.
        // The avatar and the visible layout are left unchanged.
        if(usernameText != null){
            usernameText.setText("");
        }

        if(valueText != null){
            valueText.setText(FansTextFormatter.buildHighlightedText(context,"","0","活跃点"));
        }

        if(indexText != null){
            indexText.setText("0");
        }

        if(gradeImage != null){
            gradeImage.setVisibility(GONE);
        }
    }

    /**
     * 绑定数据
     */
    public void bind(String queryDate, final FansMemberItem mUserInfo){
        // A null item returns at once and keeps the earlier content.
        if(mUserInfo == null){
            return;
        }
        // Any exception in the steps below is swallowed, which ends binding at that point and
        // leaves the remaining views as they were.
        try {
            if(!TextUtils.isEmpty(mUserInfo.getNick())){
                usernameText.setText(mUserInfo.getNick());
            }else {
                // Falls back to the nickname of the current login state when the item has none.
                usernameText.setText(LoginManager.getLoginState().getNickName());
            }

            if(TextUtils.isEmpty(mUserInfo.getIcon()) && LoginManager.isLoggedIn()){
                // Writes into the caller's item, so later readers of mUserInfo see the filled-in
                // icon and uid.
                mUserInfo.setIcon(LoginManager.getLoginState().getAvatarUrl());
            }

            if(mUserInfo.getUid() == 0 && LoginManager.isLoggedIn()){
                try {
                    // A user id that is not numeric is ignored, and the uid stays 0.
                    mUserInfo.setUid(Long.parseLong(LoginManager.getLoginState().getUserId()));
                }catch (Exception e){}
            }

            // Each of the values "0", "1" and "2" shows the ranking as two digits when the user is
            // in the top list, or else a fixed cap of "100+", "200+" or "500+". Each also shows
            // the points with its own prefix. Any other value shows the raw ranking and leaves the
            // points text unchanged.
            if("0".equals(queryDate)){
                if(mUserInfo.isInTop()){
                    indexText.setText("" + FansTextFormatter.formatTwoDigits(mUserInfo.getRanking()));
                }else {
                    indexText.setText("100+");
                }
                if (mUserInfo.getNum() != 0) {
                    valueText.setText(FansTextFormatter.buildHighlightedText(this.context, "本周新增", "" + mUserInfo.getNum(), "活跃点"));
                } else {
                    valueText.setText(FansTextFormatter.buildHighlightedText(this.context, "本周新增", "0", "活跃点"));
                }
            }else if("1".equals(queryDate)){
                if(mUserInfo.isInTop()){
                    indexText.setText("" + FansTextFormatter.formatTwoDigits(mUserInfo.getRanking()));
                }else {
                    indexText.setText("200+");
                }
                if (mUserInfo.getNum() != 0) {
                    valueText.setText(FansTextFormatter.buildHighlightedText(this.context, "本月新增", "" + mUserInfo.getNum(), "活跃点"));
                } else {
                    valueText.setText(FansTextFormatter.buildHighlightedText(this.context, "本月新增", "0", "活跃点"));
                }
            }else if("2".equals(queryDate)){
                if(mUserInfo.isInTop()){
                    indexText.setText("" + FansTextFormatter.formatTwoDigits(mUserInfo.getRanking()));
                }else {
                    indexText.setText("500+");
                }
                if (mUserInfo.getNum() != 0) {
                    valueText.setText(FansTextFormatter.buildHighlightedText(this.context, "", "" + mUserInfo.getNum(), "活跃点"));
                } else {
                    valueText.setText(FansTextFormatter.buildHighlightedText(this.context, "", "0", "活跃点"));
                }
            }else {
                indexText.setText(""+mUserInfo.getRanking());
            }

            // Only a positive titlePos shows an icon, whose drawable DisplayUtils picks from that
            // position.
            if(mUserInfo.getTitlePos()>0) {
                gradeImage.setVisibility(VISIBLE);
                gradeImage.setBackgroundResource(DisplayUtils.getTitleIconRes(mUserInfo.getTitlePos()));
            }else {
                gradeImage.setVisibility(GONE);
            }
            ImageLoader.getInstance(this.context).displayImage(mUserInfo.getIcon(), iconImage, ImageOptionsProvider.getInstance().getUserCenterAvatarOptions());

            // Re-set on every bind so that the click reports the item from the latest bind.
            loggedInLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if(bottomListener != null){
                        bottomListener.onItemClick(mUserInfo);
                    }
                }
            });
        }catch (Exception e){
        }
    }

    /**
     * 隐藏活跃点提示
     */
    public void hideValueTip(){
        // Both views are null-checked, so a layout without the tip view is handled.
        if(rankButton != null){
            rankButton.setVisibility(GONE);
        }

        View activeTip = ViewHolderUtils.findCachedView(rootView, R.id.fans_rank_value_tip);
        if(activeTip != null){
            activeTip.setVisibility(GONE);
        }
    }

    public void setSwitchView(int loginFlag) {
        // 0 shows the login prompt, and any other value shows the logged-in layout.
        if(loginFlag == 0){//未登录
            loggedInLayout.setVisibility(GONE);
            noLoginLayout.setVisibility(VISIBLE);
        }else {//已登录
            loggedInLayout.setVisibility(VISIBLE);
            noLoginLayout.setVisibility(GONE);
        }
    }

    public void setOnBottomListener(BottomListener bottomListener){
        this.bottomListener = bottomListener;
    }

    public interface BottomListener{
        void onItemClick(FansMemberItem mUserInfo);

        void onLoginClick();

        void onRankClick();
    }

}
