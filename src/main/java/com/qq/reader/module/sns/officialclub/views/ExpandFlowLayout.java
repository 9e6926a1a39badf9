/*
 * Shows a flow of user mini-profiles (avatar plus nickname) that can be expanded and collapsed
 * with an arrow icon. bindUsers inflates one profile view per user into the LimitFlowLayout and
 * gives each avatar and name a shared click handler that logs a stat event and opens an author or
 * user home page. After the children are added, a posted task reads the flow layout's status and
 * either hides the arrow or wires it to switch the visible line limit between 1 and 6.
 */
package com.qq.reader.module.sns.officialclub.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.LimitFlowLayout;

import java.util.HashMap;
import java.util.List;

/**
 * 官方俱乐部头像列表浮流模块
 *
 */
public class ExpandFlowLayout extends HookRelativeLayout {
    private ImageView expandIcon;
    private LimitFlowLayout flowLayout;

    public ExpandFlowLayout(Context context) {
        this(context, null);
    }

    public ExpandFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandFlowLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The child layout is inflated with this view as its root, so its views become direct
        // children here and can be found by id in onFinishInflate.
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.expand_flow_layout, this);
    }

    /**
     * Runs only when this view itself is inflated from XML, after the constructor has added the
     * child layout; if the view were created in code, both fields would stay null and bindUsers
     * would fail.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        expandIcon = (ImageView) findViewById(R.id.expand_icon);
        flowLayout = (LimitFlowLayout) findViewById(R.id.flow_layout);
    }

    /**
     * 绑定底部用户信息
     *
     * @return 被绑定到 ExpandFlowLayout 是否可见
     */
    protected boolean bindUsers(final Activity activity,
            List<UserNode> users) {
        // Returns before touching the flow layout, so profiles from an earlier bind stay in place;
        // the caller hides the whole view when false comes back.
        if (users == null || users.isEmpty()) {
            return false;
        }
        final LayoutInflater inflater = LayoutInflater.from(activity);
        // Clears earlier profiles so that rebinding the same view replaces the list rather than
        // appending to it; the line limit and arrow image are not reset here.
        flowLayout.removeAllViews();
        for (int i = 0; i < users.size(); i++) {
            final UserNode userNode = users.get(i);
            final View miniProfile = inflater
                    .inflate(R.layout.officialclub_mini_profile_view, null);
            final ImageView avatarImg = (ImageView) miniProfile
                    .findViewById(R.id.avatar_img);
            final TextView profileName = (TextView) miniProfile
                    .findViewById(R.id.profile_name);
            ImageLoader.getInstance(activity).displayImage(userNode.iconUrl, avatarImg, ImageOptionsProvider.getInstance().getAuthorAvatarOptions());
            profileName.setText(userNode.nickName);
            // The avatar and the name share one listener, so a tap on either opens the same
            // profile and logs the same click.
            OnClickListener profileAction = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openUserProfile(activity, userNode);
                    StatProxy.onClick(v);
                }
            };
            avatarImg.setOnClickListener(profileAction);
            profileName.setOnClickListener(profileAction);
            flowLayout.addView(miniProfile);
        }

        // Posted so the status check runs on a later main-thread turn, after the views just added
        // have had a chance to be measured; checking straight away could read a status from before
        // this bind.
        flowLayout.post(new Runnable() {
            @Override
            public void run() {
                // status 0: all items fit, no expand toggle needed
                if (flowLayout.getStatus() == 0) {
                    expandIcon.setVisibility(GONE);
                } else {
                    expandIcon.setVisibility(VISIBLE);
                    // A new listener replaces any previous one on each bind. It reads the current
                    // limit on every tap: 1 becomes 6 with the up arrow, and any other non-zero
                    // value such as 6 becomes 1 with the down arrow. A limit of 0 just hides the
                    // arrow.
                    expandIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int limitLines = flowLayout.getLimitLines();
                            if (limitLines == 0) {
                                expandIcon.setVisibility(GONE);
                                StatProxy.onClick(v);
                            } else if (limitLines == 1) {
                                flowLayout.setLimitLines(6);
                                expandIcon
                                        .setImageResource(R.drawable.expand_up_icon);
                                StatProxy.onClick(v);
                            } else {
                                flowLayout.setLimitLines(1);
                                expandIcon
                                        .setImageResource(R.drawable.expand_down_icon);
                                StatProxy.onClick(v);
                            }
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * Both page types receive the nickname and icon URL. Each branch logs its stat event with an
     * origin value before it jumps.
     */
    private void openUserProfile(Activity activity, UserNode userNode) {
        if (activity == null || userNode == null)
            return;
        // A user counts as an author only if authorType is positive and authorId is non-empty. For
        // example, authorType 1 with an empty authorId falls through to the user home page, which
        // is opened by uid.
        if (userNode.authorType > 0 && !TextUtils.isEmpty(userNode.authorId)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("origin", "6");
            RDM.stat("event_D139", map, ReaderApplication.getApplicationImp());
            JumpUtil.openAuthorPage(activity,
                    userNode.authorId, userNode.nickName,
                    userNode.iconUrl, null);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("origin", "3");
            RDM.stat("event_C286", map, ReaderApplication.getApplicationImp());
            JumpUtil.goUserHomePage(activity, userNode.uid, userNode.nickName, userNode.iconUrl, null);
        }
    }
}
