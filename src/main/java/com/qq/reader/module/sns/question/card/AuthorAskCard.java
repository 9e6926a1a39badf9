/*
 * Card inviting the user to ask an author a question. parseData stores the message, author name,
 * avatar URL and author id. attachView binds them, wires the avatar and name to open the author's
 * audio question page directly, and wires the ask button and the whole card to a login-gated path
 * to the same page, then reports an exposure. Subclasses can change the layout and the two stat
 * hooks.
 */
package com.qq.reader.module.sns.question.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

/**
 * 向作者提问的卡片
 */
public class AuthorAskCard extends BaseCommentCard {
	
	private String msg, authorName, icon;
	/**
	 * Parsed with optLong, so a missing authorId becomes 0 and is still passed to the jump.
	 */
	private long authorId;

	public AuthorAskCard(BaseNativePage nativePage, String s, int resId) {
		super(nativePage, s, resId);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.author_ask_card_layout;
	}

	@Override
	protected boolean parseData(JSONObject jsonObject) throws Exception {
		msg = jsonObject.optString("msg");
		authorName = jsonObject.optString("authorName");
		icon = jsonObject.optString("icon");
		authorId = jsonObject.optLong("authorId");
		return true;
	}

	@Override
	public void attachView() {
		View root = getCardRootView();
		
		//头像
		ImageView authorAvatar = (ImageView) ViewHolderUtils.findCachedView(root, R.id.author_avatar);
		ImageLoader.getInstance(getEvnetListener().getFromActivity())
				.displayImage(icon, authorAvatar, ImageOptionsProvider.getInstance().getAuthorHeadFallbackOptions());
		//作者名
		TextView authorNameTextView = (TextView) ViewHolderUtils.findCachedView(root, R.id.author_name);
		authorNameTextView.setText(authorName);
		//文案
		TextView authorMsg = (TextView) ViewHolderUtils.findCachedView(root, R.id.info_text);
		authorMsg.setText(msg);
		
		//点击头像及名字
		View.OnClickListener enterIntoAuthor = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpUtil.openAudioQuestion(getEvnetListener().getFromActivity(), authorId);
				StatProxy.onClick(v);
			}
		};
		//头像点击
		authorAvatar.setOnClickListener(enterIntoAuthor);
		//作者名字点击
		authorNameTextView.setOnClickListener(enterIntoAuthor);
		
		View.OnClickListener onActionClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//统计点击
				doStatClick();
				checkLoginAndGoAudioQuestion();
				StatProxy.onClick(v);
			}
		};
		
		//提问按钮
		TextView askButton = (TextView) ViewHolderUtils.findCachedView(root, R.id.ask_button);
		//整个卡片点击
		View rootContent = ViewHolderUtils.findCachedView(root, R.id.root_content);
		
		askButton.setOnClickListener(onActionClick);
		rootContent.setOnClickListener(onActionClick);
		
		//统计曝光
		doStatExposure();
	}
	
	private void checkLoginAndGoAudioQuestion() {
		// When logged out, the jump is deferred: a callback is registered on the hosting activity
		// before login starts, and only result state 1 then opens the page, while other states
		// drop the click. Nothing happens if there is no event listener or activity.
		if (!isLogin()) { // 未登录
			if (this.getEvnetListener() != null) {
				ReaderBaseActivity starter = (ReaderBaseActivity) this
						.getEvnetListener().getFromActivity();
				if (starter != null) {
					LoginCallback2 callback = new LoginCallback2() {
						@Override
						public void onLoginResult(int state) {
							switch (state) {
							case 1:
								JumpUtil.openAudioQuestion(AuthorAskCard.this.getEvnetListener()
										.getFromActivity(), authorId);
								break;
							default:
								break;
							}
						}
					};
					starter.setLoginNextTask(callback);
					starter.startLogin();
				}
			}
		} else {
			JumpUtil.openAudioQuestion(this.getEvnetListener()
					.getFromActivity(), authorId);
		}
	}

	/**
	 * 统计曝光
	 */
	protected void doStatExposure() {
		// Runs at the end of each attachView call, so every rebind counts as another exposure.
		RDM.stat("event_Z458", null,
				ReaderApplication.getApplicationImp());
	}

	/**
	 * 统计点击
	 */
	protected void doStatClick() {
		RDM.stat("event_Z459", null,
				ReaderApplication.getApplicationImp());
	}
}
