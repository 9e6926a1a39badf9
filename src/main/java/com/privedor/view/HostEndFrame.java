/*
 * Shows the host's end-of-live page inside the container supplied by the base frame. The
 * constructor inflates the layout and creates a presenter bound to this callback. onShow fills in
 * the avatar and name the base frame already holds, hides the stats block and asks the presenter
 * for the room's end data. onEndPageLoaded then replaces those values and shows the stats. setView
 * in onShow has to come before loadEndPage, and onDismiss detaches the view again.
 */
package com.privedor.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privedor.contract.HostEndPageContract;
import com.privedor.model.HostEndInfo;
import com.privedor.presenter.HostEndPagePresenter;
import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.liveshow.views.customviews.BaseLiveEndFrame;
import com.qq.reader.liveshow.views.roomdialog.LiveEnterRoomDialog;
import com.qq.reader.statistics.StatProxy;

/**
 * End-of-live page for the host. Name and avatar show at once; the stats block stays hidden until
 * the presenter calls onEndPageLoaded.
 */
public class HostEndFrame extends BaseLiveEndFrame implements HostEndPageContract.HostEndPageCallback {

    private View rootView;
    private TextView timeView;
    private TextView admiresView;
    private TextView membersView;
    private TextView nameView;
    private TextView incomeView;
    private ImageView headIcon;
    private View headIconContainer;
    private ImageView authorLevelIcon;
    private View contentView;
    /**
     * Hidden by onShow and made visible only when onEndPageLoaded gets non-null data, so the stats
     * never show stale or empty values.
     */
    private View infoLayout;

    /**
     * Created once in the constructor. It is attached in each onShow and detached in onDismiss, so
     * one frame can be shown more than once.
     */
    private HostEndPageContract.HostEndPageView presenter;

    public HostEndFrame(LiveEnterRoomDialog.ActionListener enterRoomDialog, Activity activity, ViewGroup parentView) {
        super(enterRoomDialog, activity, parentView);
        // attachToRoot is false, so nothing is added to parentView here; onShow adds the view to
        // the container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.live_end_page_host_dialog, parentView, false);

        timeView = (TextView) rootView.findViewById(R.id.live_end_page_host_tv_time);
        admiresView = (TextView) rootView.findViewById(R.id.live_end_page_host_tv_admires);
        membersView = (TextView) rootView.findViewById(R.id.live_end_page_host_tv_members);
        nameView = (TextView) rootView.findViewById(R.id.live_end_page_host_name);
        incomeView = (TextView) rootView.findViewById(R.id.live_end_page_host_tv_income);
        headIcon = (ImageView) rootView.findViewById(R.id.live_end_page_host_head_icon);
        headIconContainer = rootView.findViewById(R.id.live_end_page_host_head_icon_container);
        authorLevelIcon = (ImageView) rootView.findViewById(R.id.live_end_page_host_author_level);
        contentView = rootView.findViewById(R.id.live_end_host_content);
        infoLayout = rootView.findViewById(R.id.live_end_page_host_info_layout);

        rootView.findViewById(R.id.live_end_page_host_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, the tap is only recorded by StatProxy.
                if (enterRoomDialog != null) {
                    enterRoomDialog.onAction(7, null);
                }
                StatProxy.onClick(view);
            }
        });

        presenter = new HostEndPagePresenter(this);
    }

    @Override
    public void onShow() {
        super.onShow();
        container.addView(rootView);
        presenter.setView(this);

        // These are placeholders from the base frame. They let the page show something before the
        // load returns.
        ImageLoader.getInstance(getActivity()).displayImage(getAvatarUrl(), headIcon, ImageOptionsProvider.getInstance().getAuthorAvatarOptions());
        nameView.setText(getName());
        infoLayout.setVisibility(View.GONE);

        // The result comes back through onEndPageLoaded, which is why the presenter must already
        // hold this view.
        presenter.loadEndPage(getRoomId());
    }

    @Override
    public void onDismiss() {
        // Counterpart of setView in onShow.
        presenter.detachView();
    }

    @Override
    public void onEndPageLoaded(HostEndInfo endInfo) {
        // A null result leaves the placeholders in place and the stats block hidden.
        if (endInfo == null) {
            return;
        }

        ImageLoader.getInstance(getActivity()).displayImage(endInfo.avatarUrl, headIcon, ImageOptionsProvider.getInstance().getAuthorAvatarOptions());
        // The avatar only becomes tappable after a successful load. A tap asks the presenter to
        // share the page.
        headIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.shareEndPage();
                StatProxy.onClick(view);
            }
        });

        nameView.setText(endInfo.name);
        infoLayout.setVisibility(View.VISIBLE);

        // The level icon shows only from level 4 up. For example, level 3 hides it, and level 5
        // shows the drawable that LevelIconHelper picks for 5.
        if (endInfo.authorLevel >= 4) {
            authorLevelIcon.setImageResource(LevelIconHelper.getAuthorLevelIcon(endInfo.authorLevel));
            authorLevelIcon.setVisibility(View.VISIBLE);
        } else {
            authorLevelIcon.setVisibility(View.GONE);
        }

        timeView.setText(endInfo.liveTime);
        // Each count is shown as its number followed by its unit. A null count leaves whatever
        // text the view already has.
        if (endInfo.memberCount != null) {
            membersView.setText(endInfo.memberCount.number + endInfo.memberCount.unit);
        }
        if (endInfo.admireCount != null) {
            admiresView.setText(endInfo.admireCount.number + endInfo.admireCount.unit);
        }
        // Concatenating with an empty string turns income into its text form. This makes setText
        // show the value itself, even when it is numeric.
        incomeView.setText("" + endInfo.income);
    }

    @Override
    public Activity getActivity() {
        // Returns the activity held by the base frame.
        return activity;
    }
}
