/*
 * Fills the fan-club task header for the current user: parseData turns the JSON into a
 * FansUserNode, and attachView later reads that node, so parseData must run first. attachView
 * checks the login state and shows either the profile block (avatar, name, rank, fan value, level
 * icon) or a login prompt. In each state it turns on only the click listeners that state uses.
 * onClick then starts a login whose callback asks the event listener for a function, opens an
 * author or user home page, or opens the fans rank list.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.fansclub.item.FansUserNode;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.UserCircleImageView;

import java.util.HashMap;

import org.json.JSONObject;

public class FansTaskUserCard extends BaseCard implements View.OnClickListener{
    /**
     * Set by parseData and read by attachView, onClick and goUserCenter.
     */
    private FansUserNode mUserNode;
    /**
     * Card type, passed on unchanged to the fans rank list jump.
     */
    private int mCtype;

    public FansTaskUserCard(BaseNativePage bindPage, String fromBid,int ctype) {
        super(bindPage, fromBid);
        mCtype = ctype;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fansclub_task_header_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        mUserNode = new FansUserNode();
        mUserNode.parseData(jsonObject);
        return true;
    }

    @Override
    public void attachView() {
        View mRoot =  getCardRootView();
        UserCircleImageView userIcon = (UserCircleImageView) ViewHolderUtils.findCachedView(mRoot, R.id.user_icon);
        TextView user_name=(TextView) ViewHolderUtils.findCachedView(mRoot, R.id.user_name);
        ImageView fanslevel=(ImageView) ViewHolderUtils.findCachedView(mRoot, R.id.fanslevel);
        TextView fans_value=(TextView) ViewHolderUtils.findCachedView(mRoot, R.id.fans_value);
        TextView fans_rank=(TextView) ViewHolderUtils.findCachedView(mRoot, R.id.fans_rank);
        View user_profile = ViewHolderUtils.findCachedView(mRoot, R.id.user_profile);
        View user_login = ViewHolderUtils.findCachedView(mRoot, R.id.user_login);
        View fansValueGroup = ViewHolderUtils.findCachedView(mRoot, R.id.fans_value_group);
        //适配皮肤
        View headerView = ViewHolderUtils.findCachedView(mRoot, R.id.fansclub_task_header_top_view);
        // The colour is read from the skin resource on every bind, so the header follows the
        // current skin.
        headerView.setBackgroundColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.skin_set_fansclub_and_task_color));
        if(LoginManager.isLoggedIn()) {
            user_profile.setVisibility(View.VISIBLE);
            user_login.setVisibility(View.GONE);
            ImageLoader.getInstance(this.getEvnetListener().getFromActivity()).displayImage(mUserNode.iconUrl,userIcon, ImageOptionsProvider.getInstance().getDefaultAvatarOptions());
            user_name.setText(mUserNode.nickName);
            fans_rank.setText(getRankStr(mUserNode.getFansRank()));
            fans_value.setText(String.valueOf(mUserNode.getFansNum()));
            // A level of 0 or less leaves whatever image the fanslevel view already had.
            if(mUserNode.activityLevel >0){
                fanslevel.setImageResource(getActivityLevelIconId(mUserNode.activityLevel));
            }
            // Both branches set or clear every listener, because attachView can run again after
            // the login state changes and a listener from the earlier state would otherwise stay
            // attached.
            user_login.setOnClickListener(null);
            fans_rank.setOnClickListener(this);
            fansValueGroup.setOnClickListener(this);
        } else {
            userIcon.setImageResource(R.drawable.user_center_default_user_icon);
            user_profile.setVisibility(View.GONE);
            user_login.setVisibility(View.VISIBLE);
            user_login.setOnClickListener(this);
            fans_rank.setOnClickListener(null);
            fansValueGroup.setOnClickListener(null);
        }
        // The avatar listens in both states, and onClick chooses between login and the user centre
        // at click time.
        userIcon.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_icon:
            case R.id.user_login:
                // Login is checked again here because the state can change between attachView and
                // the click.
                if (!LoginManager.isLoggedIn()) {
                    if (getEvnetListener() != null) {
                        // The cast relies on the host activity being a ReaderBaseActivity.
                        ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                        activity.setLoginNextTask(new LoginCallback2() {
                            @Override
                            public void onLoginResult(int resultCode) {
                                switch (resultCode) {
                                    // Only result code 1 hands a bundle with function_type 4 to
                                    // the event listener; any other code does nothing.
                                    case 1:
                                        if (getEvnetListener() != null) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("function_type", 4);
                                            getEvnetListener().doFunction(bundle);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        activity.startLogin();
                    }
                } else {// 跳转到自己中心页
                    goUserCenter();
                }
                break;
            case R.id.fans_rank:
            case R.id.fans_value_group://点击会到自己的排名页
                // Opens the rank list with the fixed argument "2" and this card's book id and card
                // type.
                JumpUtil.goToFansRankList(getEvnetListener().getFromActivity(), "2", mFromBid, mCtype, null);
                break;
        }
        // The click is recorded for every view id, including ids that no case handles.
        StatProxy.onClick(view);
    }

    private String getRankStr(int rankNum) {
        // Ranks outside 1..500 show as "500+": 0 gives "500+", 501 gives "500+", 37 gives "37".
        if (rankNum <= 0 || rankNum > 500) {
            return "500+";
        } else {
            return String.valueOf(rankNum);
        }
    }

    private void goUserCenter(){
        // An author (authorType > 0 with a non-empty authorId) goes to the author page and is
        // logged as event D139 with origin 6. Anyone else goes to the user home page by uid and is
        // logged as event C286 with origin 3.
        if(mUserNode != null && mUserNode.authorType > 0 && !TextUtils.isEmpty(mUserNode.authorId)){
            HashMap<String,String> map = new HashMap<>();
            map.put("origin","6");
            RDM.stat("event_D139",map,ReaderApplication.getApplicationImp());
            JumpUtil.openAuthorPage(this.getEvnetListener().getFromActivity(), mUserNode.authorId, mUserNode.nickName, mUserNode.iconUrl, null);
        } else {
            HashMap<String,String> map = new HashMap<>();
            map.put("origin","3");
            RDM.stat("event_C286",map,ReaderApplication.getApplicationImp());
            JumpUtil.goUserHomePage(this.getEvnetListener().getFromActivity(), mUserNode.uid, mUserNode.nickName, mUserNode.iconUrl, null);
        }
    }
}
