/*
 * Shows the header of an official club page: the club avatar, name, comment count, intro and a
 * collapsible strip of top users. bindClub fills these from an OfficialClubInfo and picks the
 * icon, banner and theme color by club id through ClubConfig. It passes the top users to
 * ExpandFlowLayout and hides that strip when bindUsers returns false. The swipe layout has to be
 * set before bindClub for its refresh style and color to be applied, and a size listener gets
 * every size change of the header.
 */
package com.qq.reader.module.sns.officialclub.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.sns.officialclub.util.ClubConfig;
import com.qq.reader.module.sns.officialclub.data.OfficialClubInfo;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.widget.UserCircleImageView;

import java.util.List;

public class OfficialClubHeaderView extends HookLinearLayout {
    private UserCircleImageView avatarView;
    private TextView nameView;
    private TextView commentsView;
    private TextView introView;
    private View managerGroup;
    private ExpandFlowLayout expandFlowLayout;
    private View headerBackground;
    private SwipeRefreshLayout swipeLayout;
    private ImageView headerBgImageView;

    private int titleColor;

    private SizeChangedListener sizeChangedListener;

    public interface SizeChangedListener {
        void onHeaderSizeChanged(int width, int height);
    }


    public OfficialClubHeaderView(Context context) {
        this(context, null);
    }

    public OfficialClubHeaderView(Context context,
            AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OfficialClubHeaderView(Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // When inflate is given a non-null root, it returns that root, so headerBackground is this
        // view itself and the banner set in bindClub becomes this view's own background.
        headerBackground = LayoutInflater.from(context).inflate(R.layout.officialclub_scroll_header, this);
    }

    public void setHeaderBGImgView(ImageView headerBGImgView) {
        this.headerBgImageView = headerBGImgView;
    }
    public void setSwipeLayout(SwipeRefreshLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
    }

    public void setOnSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (UserCircleImageView) findViewById(R.id.avatar_img);
        nameView = (TextView) findViewById(R.id.club_name);
        commentsView = (TextView) findViewById(R.id.club_comments);
        introView = (TextView) findViewById(R.id.club_intro);
        managerGroup = findViewById(R.id.club_manager_group);
        expandFlowLayout = (ExpandFlowLayout) findViewById(R.id.expand_flowlayout);
    }

    /**
     * Android also calls this on the first layout, with old sizes of 0, so the listener receives
     * the initial height as well as later changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onHeaderSizeChanged(w, h);
        }
    }

    public void bindClub(Activity activity, OfficialClubInfo info,
            long clubId) {
        avatarView.setImageResource(ClubConfig.getIconRes(clubId));
        nameView.setText(info.getTitle());
        // The comment count is passed as a format argument to the localized string resource.
        commentsView.setText(activity.getString(
                R.string.official_club_comments, info.getCommentCount()));
        introView.setText(info.getIntro());

        List<UserNode> userNodes = info.getTopUsers();
        // bindUsers returns false for a null or empty list, and the whole strip is then removed
        // from the layout with GONE.
        boolean visbibility = expandFlowLayout.bindUsers(activity, userNodes);
        expandFlowLayout.setVisibility(visbibility ? VISIBLE : GONE);

        headerBackground.setBackground(this.getResources().getDrawable(ClubConfig.getBannerRes(clubId)));

        // This holds a color resource id, not a resolved color, as getColor below shows, so
        // callers of getTitleColor must resolve it themselves. It stays 0 until bindClub runs.
        titleColor = ClubConfig.getColorRes(clubId);
        // This is skipped when setSwipeLayout has not been called yet; a later call does not apply
        // the style or color by itself.
        if (swipeLayout != null) {
            swipeLayout.setRefreshAnimationStyle(1);
            swipeLayout.setBackgroundColor(this.getResources().getColor(titleColor));
        }
    }

    public int getTitleColor() {
        return titleColor;
    }

}
