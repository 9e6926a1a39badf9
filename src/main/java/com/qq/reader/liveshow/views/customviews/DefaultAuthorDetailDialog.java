/*
 * Concrete host-info dialog. The constructor inflates host_info_layout and looks up its views, and
 * show fills in the name and avatar from the base class's getName and getAvatarUrl just before
 * displaying. The report, follow, kick-out and shut-up views are only looked up here.
 */
package com.qq.reader.liveshow.views.customviews;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.liveshow.R2;
import com.qq.reader.liveshow.utils.AvatarLoader;

public class DefaultAuthorDetailDialog extends BaseAuthorDetailDialog {
    private View reportButton;
    private View followButton;
    private ImageView avatarView;
    private TextView nameView;
    private View kickOutButton;
    private TextView shutUpView;

    public DefaultAuthorDetailDialog(Activity activity, int theme) {
        super(activity, theme);
        setContentView(R2.Layout2.host_info_layout);

        reportButton = findViewById(R2.Id.host_detail_dialog_report_tv);
        followButton = findViewById(R2.Id.host_detail_dialog_follow_tv);
        shutUpView = (TextView) findViewById(R2.Id.host_detail_dialog_shut_up);
        avatarView = (ImageView) findViewById(R2.Id.host_info_avatar);
        nameView = (TextView) findViewById(R2.Id.host_info_name);
        kickOutButton = findViewById(R2.Id.host_detail_dialog_kick_out);
    }

    @Override
    public void show() {
        // Filled on every show, so values changed on the base after construction appear the next
        // time the dialog is shown.
        nameView.setText(getName());
        // Passes true, whereas DanmakuItemView passes whether the sender's author id is positive.
        AvatarLoader.load(getContext(), avatarView, getAvatarUrl(), true);
        super.show();
    }

}
