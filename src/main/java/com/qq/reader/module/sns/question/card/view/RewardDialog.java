/*
 * Builds a reward dialog from RewardData: a row of circular avatars of users who already gave
 * rewards, a count line, a help link, and up to three coin options. Every view is looked up and
 * filled in the constructor, right after the base dialog is inflated. Tapping a coin option sends
 * a reward message with that coin's id through the caller's handler and then dismisses the dialog.
 * When the user is logged out, the message is held and sent only if a later login reports code 1.
 */
package com.qq.reader.module.sns.question.card.view;

import android.app.Activity;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.sns.question.data.RewardData;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.widget.UserCircleImageView;
import com.tencent.util.WeakReferenceHandler;

import java.util.HashMap;

public class RewardDialog extends BaseDialog {

	private RewardData rewardData;

	private ViewGroup rewardContainer;
	private TextView rewardCountView;
	private LinearLayout rewardUserContainer;
	private View helpView;

	/**
	 * The id arrays and view arrays are aligned by index: slot i of each belongs to
	 * rewardData.coins entry i.
	 */
	private int[] rewardIconIds = { R.id.reward_icon_a, R.id.reward_icon_b,
			R.id.reward_icon_c };
	private ImageView[] rewardIcons = new ImageView[3];
	// 外层Layout
	private int[] coinsContainerIds = { R.id.coins_container_a,
			R.id.coins_container_b, R.id.coins_container_c };
	private ViewGroup[] coinsContainers = new ViewGroup[3];
	// 价格
	private int[] rewardPriceIds = { R.id.reward_price_a, R.id.reward_price_b,
			R.id.reward_price_c };
	private TextView[] rewardPriceViews = new TextView[3];

	public RewardDialog(final Activity activity, RewardData data,
			final WeakReferenceHandler handler) {
		this.rewardData = data;

		// Setup runs only while the base dialog field is still null.
		if (dialog == null) {
			initDialog(activity, null, R.layout.answer_reward_dialog_layout,
					1, true);
			this.rewardContainer = (ViewGroup) findViewById(R.id.answer_reward_container);
			this.rewardCountView = (TextView) findViewById(R.id.reward_count);
			this.rewardUserContainer = (LinearLayout) findViewById(R.id.reward_user_container);
			this.helpView = findViewById(R.id.iv_help);

			for (int i = 0; i < 3; i++) {
				this.rewardIcons[i] = (ImageView) this
						.findViewById(rewardIconIds[i]);
				this.coinsContainers[i] = (ViewGroup) this
						.findViewById(coinsContainerIds[i]);
				this.rewardPriceViews[i] = (TextView) this
						.findViewById(rewardPriceIds[i]);
			}

			// 如果被打赏人数为0，则不显示打赏用户列表
			if (rewardData.rewardUsers == null
					|| rewardData.rewardUsers.size() == 0) {
				// A null or empty reward list hides the whole block, including the count line.
				this.rewardContainer.setVisibility(View.GONE);
			} else {
				// 被打赏人数，数字颜色为C101
				String countStr = String.valueOf(rewardData.userCount);
				// Only the number gets the 24dp size and colour spans; for example, userCount 12
				// gives spans over characters 0..2.
				SpannableString spanString = new SpannableString(countStr
						+ "人打赏");
				spanString.setSpan(
						new AbsoluteSizeSpan(DisplayUtils.dp(24)), 0,
						countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(
						new ForegroundColorSpan(getContext()
								.getResources()
								.getColor(R.color.text_color_c101)), 0,
						countStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				this.rewardCountView.setText(spanString);
				// 被打赏的用户列表
				for (RewardData.RewardUser user : rewardData.rewardUsers) {
					// 用户头像
					UserCircleImageView iconView = new UserCircleImageView(
							getContext(), null);
					// Each avatar is a 28dp square with an 8dp right margin, added in list order.
					LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
							DisplayUtils.dp(28), DisplayUtils.dp(28));
					iconLayoutParams.rightMargin = DisplayUtils.dp(8);
					iconView.setLayoutParams(iconLayoutParams);
					ImageLoader.getInstance(getContext()).displayImage(user.avatarUrl,iconView, ImageOptionsProvider.getInstance().getAuthorHeadOptions());
					this.rewardUserContainer.addView(iconView);
					// 头像点击
					final String url = user.url;
					iconView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								URLCenter.excuteURL(activity, url, null);
							} catch (Exception e) {
								e.printStackTrace();
							}
							RDM.stat("event_z499", null, ReaderApplication.getApplicationImp());
						StatProxy.onClick(v);
						}
					});
				}
			}

			this.helpView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						URLCenter.excuteURL(activity, rewardData.url, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				StatProxy.onClick(v);
				}
			});

			// 显示书币，和对应书币的点击打赏
			if (rewardData.coins != null && rewardData.coins.size() > 0) {
				// At most three options appear, bounded by both the list size and the slot count;
				// with five coins only indexes 0 to 2 are used, and unused slots keep their
				// layout-defined visibility.
				for (int i = 0; i < rewardData.coins.size() && i < 3; i++) {
					this.coinsContainers[i].setVisibility(View.VISIBLE);
					ImageLoader.getInstance(activity).displayImage(rewardData.coins.get(i).imageUrl, this.rewardIcons[i]);
					this.rewardPriceViews[i].setText(rewardData.coins.get(i).price + "书币");
					final int rewardIndex = i;
					this.coinsContainers[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The reward is sent, or held for login, before the dialog is
							// dismissed.
							sendReward(handler, rewardIndex);
							dismiss();
							HashMap<String,String> hashMap = new HashMap<>();
							hashMap.put("origin",String.valueOf(rewardData.coins.get(rewardIndex).id));
							RDM.stat("event_z500", hashMap, ReaderApplication.getApplicationImp());
							StatProxy.onClick(v);
						}
					});
				}
			}
		}
	}

	/**
	 * obtainMessage binds the message to the handler passed in, and arg1 carries the coin id. When
	 * logged out, the host is cast to ReaderBaseActivity to start login. A login code other than 1
	 * drops the reward, and a null activity sends nothing.
	 */
	private void sendReward(final WeakReferenceHandler handler, int index) {
		final Message msg = handler.obtainMessage();
		msg.what = 11000512;
		msg.arg1 = rewardData.coins.get(index).id;// 商品编号
		if (LoginManager.isLoggedIn()) {
			handler.sendMessage(msg);
		} else {
			ReaderBaseActivity activity = (ReaderBaseActivity) this
					.getActivity();
			if (activity != null) {
				activity.startLogin();
				// 登录成功后再发送打赏消息
				LoginCallback2 lcb = new LoginCallback2() {
					@Override
					public void onLoginResult(int code) {
						if (code == 1) {
							handler.sendMessage(msg);
						}
					}
				};
				activity.setLoginNextTask(lcb);
			}
		}
	}
}
