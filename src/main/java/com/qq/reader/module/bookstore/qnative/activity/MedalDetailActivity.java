/*
 * Shows the details of one medal. onCreate reads the medal id and user id from the intent extras,
 * shows the loading state and queues a JSON request on the shared TaskScheduler. Each request
 * callback moves its view work to the UI thread. On data, the response is parsed into the single
 * Medal field, the content view is shown and the fields are bound. On error, the failure view is
 * shown. The share button appears only when the viewed user is the logged-in user, and it shares
 * whatever the Medal field holds at the moment of the tap. Obtained medals also play two one-shot
 * Lottie animations.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.module.medal.Medal;
import com.qq.reader.module.medal.MedalUtils;
import com.qq.reader.module.sns.reply.format.ReplyTextBuilder;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.titler.GrayBgEnableImageButton;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MedalDetailActivity extends ReaderBaseActivity {

	/**
	 * Both Lottie views stay idle unless bindMedalInfo finds the medal obtained and calls
	 * playAnimations.
	 */
	LottieAnimationView lightView;
	LottieAnimationView  ovalView;
      private View loadingLayout;
	private View loadFailView;
	private View contentView;
	private String medalId;
	private String userId;
	private ImageView medalIcon;
	private TextView medalNameView;
	private TextView medalDesView;
	private TextView medalSloganView;
	private TextView gotDateView;
	private TextView obtainView;
	/**
	 * Starts empty and is filled in place by parseMedalInfo. The share click reads it directly, so
	 * a tap before the response arrives passes the still unfilled object.
	 */
	private Medal medal = new Medal();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medal_detail_page);

		lightView = (LottieAnimationView) findViewById(R.id.medal_detail_lottie_light_view);
		ovalView = (LottieAnimationView) findViewById(R.id.medal_detail_lottie_oval_view);

		loadingLayout = findViewById(R.id.loading_layout);
		findViewById(R.id.title_bar_line).setVisibility(View.GONE);
		findViewById(R.id.profile_header_left_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

				StatProxy.onClick(v);

			}
		});
		loadFailView = findViewById(R.id.loading_fail);
		contentView = findViewById(R.id.detail_content);

		medalIcon = (ImageView) findViewById(R.id.medal_icon);
		medalNameView = (TextView) findViewById(R.id.medal_name);
		medalDesView = (TextView) findViewById(R.id.medal_des);
		medalSloganView = (TextView) findViewById(R.id.medal_solgan);
		gotDateView = (TextView) findViewById(R.id.medal_got_date);
		obtainView = (TextView) findViewById(R.id.medal_obtain);
		Bundle bundle = getIntent().getExtras();
		// The medal id arrives under the extra key LOCAL_STORE_IN_TAB_INDEX. Both values end up in
		// the request URL built in loadMedalDetail.
		medalId = bundle.getString("LOCAL_STORE_IN_TAB_INDEX");
		userId = bundle.getString("userId");

		GrayBgEnableImageButton shareButton = (GrayBgEnableImageButton)findViewById(R.id.profile_header_right_collect);
		// Sharing is offered only on the user's own medal. A null or empty userId hides the
		// button, as does any id that differs from the login state's.
		if (!TextUtils.isEmpty(userId)
				&& userId.equals(LoginManager.getLoginState().getUserId())) {
			shareButton.setBackgroundResource(R.drawable.titlebar_icon_share_selector);
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MedalUtils.createMedalSharePic(MedalDetailActivity.this, medal);

					StatProxy.onClick(v);

				}
			});
			shareButton.setVisibility(View.VISIBLE);
		} else {
			shareButton.setVisibility(View.GONE);
		}

		// The content and failure views stay hidden until one of the request callbacks switches
		// the state.
		showLoading();
		loadMedalDetail();
	}

	private void loadMedalDetail() {

		// Both callbacks route their view changes through runOnUiThread, which runs them on the UI
		// thread.
		ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ReaderTaskCallback() {
			@Override
			public void onConnectionRecieveData(ReaderProtocolTask task,
					String msg, final long mRespTime) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Parsing must come before binding, because bindMedalInfo reads the Medal
						// field. showContent runs even when parsing failed, so the views then bind
						// the empty defaults.
						parseMedalInfo(msg);
						showContent();
						bindMedalInfo();
					}
				});

			}

			@Override
			public void onConnectionError(ReaderProtocolTask task,
					Exception exp) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoadFailed();
					}
				});

			}
		});
		String detailUrl = AppConfig3.ServerUrls.MEDAL_DETAIL_URL;
		// The query is appended by plain concatenation without encoding. For example, medalId "12"
		// and userId "34" add "medalId=12&userId=34", and a null value is appended as the text
		// "null".
		detailUrl += ("medalId=" + medalId + "&userId=" + userId);
		task.setUrl(detailUrl);
		TaskScheduler.getInstance().addTask(task);

	}


	/**
	 * 绑定奖章信息
	 */
	private void bindMedalInfo() {
		ImageLoader.getInstance(this).displayImage(medal.getMedalIcon(),medalIcon,R.drawable.medal_loading);

		medalNameView.setText(medal.getMedalName());

		// Any link in the intro opens the top-level bookQurl. The tapped link text str is ignored,
		// and a failing URL is only printed.
		medalDesView.setText(ReplyTextBuilder.buildStyledText(medal.getMedalIntro(), ReplyTextBuilder.createMainTextStyle(), new ReplyTextBuilder.OnLinkClickListener() {
			@Override
			public void onLinkClick(String str) {
				try {
					URLCenter.excuteURL(MedalDetailActivity.this, medal.getBookDetailQurl());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
		// The link touch listener lets taps reach the link spans in the styled text.
		medalDesView.setOnTouchListener(ReplyTextBuilder.createLinkTouchListener());

		medalSloganView.setText(medal.getMedalText());

		// createTime is taken as epoch milliseconds and formatted in the default locale and time
		// zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
		if (medal.isObtain()) {
			String d = format.format(new Date(medal.getCreateTime()));
			if(!TextUtils.isEmpty(d)){
				gotDateView.setText(d + "获得该勋章");
			}

			playAnimations();
		} else {
			gotDateView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(medal.getMedalQurl())) {
			obtainView.setVisibility(View.VISIBLE);
			obtainView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						URLCenter.excuteURL(MedalDetailActivity.this,medal.getMedalQurl());
					} catch (Exception e) {
						e.printStackTrace();
					}

					StatProxy.onClick(v);

				}
			});
		} else {
			obtainView.setVisibility(View.GONE);
		}
	}

	/**
	 * Both views share one image folder and run once over the full 0 to 1 progress range. The oval
	 * animation is started just before the light one.
	 */
	private void playAnimations(){

		lightView.setImageAssetsFolder("lottie/medalDetail/images");
		// Set animation content
		lightView.setAnimation("lottie/medalDetail/linght.json");
		// Set Loop
		lightView.loop(false);
		// Set the minimum and maximum progress
		lightView.setMinAndMaxProgress(0f,1f);

		ovalView.setImageAssetsFolder("lottie/medalDetail/images");
		// Set animation content
		ovalView.setAnimation("lottie/medalDetail/oval.json");
		// Set Loop
		ovalView.loop(false);
		// Set the minimum and maximum progress and play the animation
		ovalView.setMinAndMaxProgress(0f,1f);
		ovalView.playAnimation();

		lightView.playAnimation();

	}


	/**
	 * Missing keys fall back to the optString and optLong/optInt defaults of "" and 0. "isHas"
	 * counts as obtained only when it equals 1. bookQurl is read from the top level even when
	 * "medalInfo" is absent. Unparseable text is printed and leaves the medal unchanged.
	 */
	private void parseMedalInfo(String result) {

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);

			JSONObject detail = jsonObject.optJSONObject("medalInfo");
			if (detail != null) {
				medal.setMedalIcon(detail.optString("icon"));
				medal.setMedalName(detail.optString("name"));
				medal.setMedalIntro(detail.optString("intro"));
				medal.setMedalText(detail.optString("text"));
				medal.setCreateTime(detail.optLong("createTime"));
				medal.setRank(detail.optInt("rank"));
				medal.setObtain(detail.optInt("isHas") == 1);
				medal.setMedalQurl(detail.optString("qurl"));
			}

			medal.setBookDetailQurl(jsonObject.optString("bookQurl"));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The three state methods each leave exactly one of the loading, failure and content views
	 * visible.
	 */
	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadFailView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
	}


	private void showContent() {
		loadingLayout.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}

	private void showLoadFailed() {
		loadingLayout.setVisibility(View.GONE);
		loadFailView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
	}

}
