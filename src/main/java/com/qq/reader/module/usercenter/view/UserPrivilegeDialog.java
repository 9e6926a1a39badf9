/*
 * Shows a pop-up with a medal's icon, name and description. The constructor inflates the layout
 * once, finds the four views, lets a touch outside cancel the dialog and sets a window animation.
 * bindPrivilege then fills the views from a MedalInfo and wires the close button.
 */
package com.qq.reader.module.usercenter.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.module.usercenter.model.MedalInfo;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;

public class UserPrivilegeDialog extends BaseDialog {
	private Activity activity;
	private ImageView iconImage;
	private TextView nameText;
	private ImageView closeButton;
	private TextView introText;

	public UserPrivilegeDialog(Activity activity) {
		this.activity = activity;

		if (dialog == null) {
			initDialog(activity, null,
					R.layout.user_grade_privilege_dialog, 0, false);
			this.setEnableNightMask(false);
			initViews();
			this.setCanceledOnTouchOutside(true);
			// getWindow is called on the dialog that initDialog just created, so this must stay
			// after it.
			dialog.getWindow().setWindowAnimations(R.style.userprivilege_pop_anim_style);
		}
	}

	private void initViews() {
		iconImage = (ImageView) dialog.findViewById(R.id.user_privilege_icon);
		nameText = (TextView) dialog.findViewById(R.id.user_privilege_name);
		introText = (TextView) dialog.findViewById(R.id.user_privilege_intro);
		closeButton = (ImageView) dialog.findViewById(R.id.user_privilege_close);
	}

	public void bindPrivilege(MedalInfo medalInfo) {
		// With null, nothing is filled and the close button gets no listener; a touch outside can
		// still cancel the dialog.
		if (medalInfo != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses only while showing; if the check or dismiss throws, dismiss is
					// called again without the check.
					try {
						if (isShowing()) {
							dismiss();
						}
					} catch (Exception e) {
						dismiss();
					}
					StatProxy.onClick(v);
				}
			});
			
			// An empty name or description leaves the layout's existing text in place.
			if(!TextUtils.isEmpty(medalInfo.getPopName())){
				nameText.setText(medalInfo.getPopName());
			}
		
			if(!TextUtils.isEmpty(medalInfo.getPopDesc())){
				introText.setText(medalInfo.getPopDesc());
			}
			
			// Unlike the two texts, the icon URL is passed to the loader without an emptiness
			// check.
			ImageLoader.getInstance(getContext()).displayImage(medalInfo.getPopIcon(),
					iconImage,
					ImageOptionsProvider.getInstance()
							.getImageLoadingOptions());
		}
	}
}
