/*
 * Shows an author's thank-you letter to a reader as a centered dialog: a Lottie intro plays, then
 * the letter, and the reader can share the letter or save it as an image. The JSON given to a
 * factory is parsed into fields in attachCallback, and show() then paints those fields into the
 * views, so attachCallback must run before show(). The nested helper keeps the raw card JSON and
 * one last-shown time per user, and only type-0 dialogs update that time. Saving and sharing fill
 * a separate off-screen layout from the same fields, wait for the avatar, then capture and store
 * it on an IO task before the chosen callback runs.
 */
package com.qq.reader.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.TimeUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.widget.ImageUtil;
import com.qq.reader.module.medal.SaveImageCallBack;
import com.qq.reader.module.qmessage.data.QMessageManager;
import com.qq.reader.module.sns.question.card.view.AudioListAnswerSubView;
import com.qq.reader.module.sns.question.card.view.AudioListAnswerView;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.module.sns.question.record.AudioMediaManager;
import com.qq.reader.plugin.audiobook.core.PlayerActions;
import com.qq.reader.share.card.ImageShare;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.EllipsizeTextView;
import com.qq.reader.view.ShareDialog;

import java.util.Date;

import org.json.JSONObject;

/**
 * Look and content follow awardType and replyType from the parsed data, while dialogType only
 * decides show-time tracking and refetching.
 */
public class WriterThanksLetterDialog extends AdvWebDialog
{

	private ConstraintLayout letterLayout;

	/**
	 * Set by the factories: 0 from newInstance, 1 from newGoldenInstance; only 0 records the show
	 * time in show() and refetches the card after a parse failure.
	 */
	private int dialogType;

	private LottieAnimationView lottieView;

	private ConstraintLayout letterContentLayout;
	private TextView timeText;
	private TextView bookNameText;
	private TextView letterTitleText;
	private ImageView titleIcon;
	private TextView toReaderText;
	private TextView contentText;// reply_text
	private TextView writerNameText;
	private AudioListAnswerSubView audioPlayer;
	private ConstraintLayout bottomLayout;

	private ViewGroup optionsLayout;
	private View shareBookClubButton;
	private View shareOtherView;
	private View saveView;
	private View closeButton;

	/**
	 * Visible only in night mode; its touch listener returns false, so touches are not consumed by
	 * the mask.
	 */
	private View nightMaskView;

	private long bookId;
	private String bookName;
	private String userName;
	private String replyText;
	private String audioReply;
	/**
	 * Parsed from a string field; handed to the audio player only when greater than zero.
	 */
	private long playTime;
	private String authorName;

	@Override
	protected int getLayoutId()
	{
		return R.layout.dialog_writer_thanks_letter;
	}

	private long messageId;
	private String avatarUrl;

	/**
	 * Held until attachCallback parses it; every field read comes from data.ext.
	 */
	private JSONObject data;

	/**
	 * The getDay seconds formatted with TimeUtils.DATE_FORMAT, shown on the letter and used as the
	 * start of the share image's time line.
	 */
	private String dayText;

	/**
	 * Letter title from tksTitle, or built by parseData from the award type and rank when that is
	 * empty.
	 */
	private String tksTitle;

	private static class WriterThanksLetterTask extends ReaderProtocolJSONTask
	{

		public WriterThanksLetterTask(ReaderTaskCallback readerTaskCallback)
		{
			super(readerTaskCallback);
			// Response body is kept as a string per user by requestThanksCard; the task's own
			// parsing is not used here.
			mUrl = AppConfig3.BASE_URL + "thanksCard";
		}
	}

	private int awardType = 0;// 奖励类型：0-打赏，1-新晋太傅

	/**
	 * 0 shows replyText in contentText, 1 plays the audioReply URL; parseData fails on any other
	 * value.
	 */
	private int replyType = 0;
	/**
	 * Inflated on the first save or share and reused after that, so each fill overwrites the views
	 * of the previous one.
	 */
	private View shareLayoutView = null;


	/**
	 * Looked up at most once per dialog and shared by the letter and the share image; if the
	 * lookup gives null, both keep their layout font.
	 */
	private Typeface typeface;

	public static class WriterThanksLetterHelper
	{
		private static WriterThanksLetterHelper instance;

		/**
		 * Lazily creates the single helper on first call.
		 */
		public static WriterThanksLetterHelper getInstance()
		{
			if (instance == null)
			{
				instance = new WriterThanksLetterHelper();
			}
			return instance;
		}

		private WriterThanksLetterHelper()
		{
		}

		/**
		 * Does nothing when logged out; otherwise queues a fetch whose non-empty body is saved
		 * under the user id captured at request time.
		 */
		public void requestThanksCard()
		{
			if (!LoginManager.isLoggedIn())
			{
				return;
			}
			final String userId = LoginManager.getLoginState().getUserId();
			WriterThanksLetterTask task = new WriterThanksLetterTask(
					new ReaderTaskCallback()
					{
						@Override
						public void onConnectionRecieveData(ReaderProtocolTask task, String str, long time)
						{
							try
							{
								// An empty body is routed to onConnectionError, so nothing is
								// saved and the error is only logged.
								if (TextUtils.isEmpty(str))
								{
									throw new NullPointerException("'str' is null or empty");
								}
								AppConfig.ThanksCardStore.saveCard(userId, str);
							} catch (Exception e)
							{
								onConnectionError(task, e);
							}
						}

						@Override
						public void onConnectionError(ReaderProtocolTask task, Exception ex)
						{
							ex.printStackTrace();
						}
					}
			);
			task.setPriority(1);
			TaskScheduler.getInstance().addTask(task);
		}

		/**
		 * Returns null when logged out or when a card was already shown today; otherwise the
		 * stored JSON for the current user, which may itself be absent.
		 */
		public String getCachedThanksCard()
		{
			if (!shouldShowToday())
			{
				return null;
			}
			return AppConfig.ThanksCardStore.getCard(LoginManager.getLoginState().getUserId());
		}

		public void saveShowTime(long time)
		{
			if (!LoginManager.isLoggedIn())
			{
				return;
			}
			AppConfig.ThanksCardStore.saveShowTime(LoginManager.getLoginState().getUserId(), time);
		}

		/**
		 * Compares today with the stored last-show time by calendar day, e.g. a card shown at
		 * 09:00 today gives false until the date changes.
		 */
		public boolean shouldShowToday()
		{
			if (!LoginManager.isLoggedIn())
			{
				return false;
			}

			String userId = LoginManager.getLoginState().getUserId();
			long now = System.currentTimeMillis();
			long lastShowTime = AppConfig.ThanksCardStore.getLastShowTime(userId);
			return !DisplayUtils.isSameDay(new Date(now), new Date(lastShowTime));
		}

		/**
		 * Day-for-day opposite of shouldShowToday, except that both return false when logged out.
		 */
		public boolean isShownToday()
		{
			if (!LoginManager.isLoggedIn())
			{
				return false;
			}

			String userId = LoginManager.getLoginState().getUserId();
			long now = System.currentTimeMillis();
			long lastShowTime = AppConfig.ThanksCardStore.getLastShowTime(userId);
			return DisplayUtils.isSameDay(new Date(now), new Date(lastShowTime));
		}
	}


	public static WriterThanksLetterDialog newGoldenInstance(Activity context, long msgId, JSONObject tksData)
	{
		return new WriterThanksLetterDialog(context, msgId, tksData, 1);
	}

	public static WriterThanksLetterDialog newInstance(Activity context, long msgId, JSONObject tksData)
	{
		return new WriterThanksLetterDialog(context, msgId, tksData, 0);
	}


	/**
	 * Closing on an outside tap is enabled; the data is only stored here and parsed later in
	 * attachCallback.
	 */
	private WriterThanksLetterDialog(Activity context, long msgId, JSONObject data, int flag)
	{
		super(context, 1, Gravity.CENTER);
		this.messageId = msgId;
		this.data = data;
		this.dialogType = flag;
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Binds views of the dialog layout, sets the Lottie view to play its full range once, and
	 * applies the shared typeface to the reply and signature.
	 */
	@Override
	protected void initViews(int width, int height)
	{
		letterLayout = (ConstraintLayout) findViewById(R.id.cl_letter);
		lottieView = (LottieAnimationView) findViewById(R.id.lottie_anim_view);

		letterContentLayout = (ConstraintLayout) findViewById(R.id.cl_letter_content);
		timeText = (TextView) findViewById(R.id.tv_letter_time);
		bookNameText = (TextView) findViewById(R.id.tv_letter_book_name);
		letterTitleText = (TextView) findViewById(R.id.tv_letter_title);
		titleIcon = (ImageView) findViewById(R.id.iv_letter_title_icon);
		toReaderText = (TextView) findViewById(R.id.tv_letter_to_reader);
		contentText = (TextView) findViewById(R.id.tv_letter_content_text);
		writerNameText = (TextView) findViewById(R.id.tv_letter_writer_name);
		audioPlayer = (AudioListAnswerSubView) findViewById(R.id.audio_player);
		bottomLayout = (ConstraintLayout) findViewById(R.id.cl_letter_bottom);

		optionsLayout = (ViewGroup) findViewById(R.id.cl_options);
		shareBookClubButton = findViewById(R.id.btn_share_book_club);
		shareOtherView = findViewById(R.id.cl_share_other);
		saveView = findViewById(R.id.cl_save);
		closeButton = findViewById(R.id.btn_letter_close);
		nightMaskView = findViewById(R.id.view_night_mask);

		lottieView.setRepeatCount(0);
		lottieView.setMinAndMaxProgress(0F, 1F);

		if (typeface == null)
		{
			typeface = DisplayUtils.getTypeface("88");
		}
		if (typeface != null)
		{
			contentText.setTypeface(typeface);
			writerNameText.setTypeface(typeface);
		}

		bindListeners();
	}

	/**
	 * Views are refreshed from the parsed fields before the dialog appears, so the first frame
	 * already shows this letter.
	 */
	@Override
	public void show()
	{
		refreshViews();
		AdvDialogManager.getInstance().setState(2);
		dialog.show();
		switch (dialogType)
		{
			// Only letters from newInstance count toward the once-per-day limit checked by the
			// helper.
			case 0:
				WriterThanksLetterHelper.getInstance().saveShowTime(System.currentTimeMillis());
				break;
		}
		// The message is marked read on every show, whatever the dialog type.
		QMessageManager.getInstance().markRead(messageId);
	}

	private void refreshViews()
	{
		updateAnimation();
		updateBackground();
		updateTexts();
		updateNightMask();
	}

	private void updateNightMask()
	{
		if (AppConfig.ThemeConfig.nightMode)
		{
			nightMaskView.setVisibility(View.VISIBLE);
		} else
		{
			nightMaskView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each text is set only when its field is non-empty, so missing values keep whatever text the
	 * layout defines.
	 */
	private void updateTexts()
	{
		updateTextColors();

		if (!TextUtils.isEmpty(dayText))
		{
			timeText.setText(dayText);
		}

		if (!TextUtils.isEmpty(tksTitle))
		{
			letterTitleText.setText(tksTitle);
		}

		// The title icon is shown only for award type 1.
		switch (awardType)
		{
			case 1:
				titleIcon.setVisibility(View.VISIBLE);
				break;
			default:
				titleIcon.setVisibility(View.GONE);
				break;
		}


		if (!TextUtils.isEmpty(bookName))
		{
			bookNameText.setText(bookName);
		}

		if (!TextUtils.isEmpty(userName))
		{
			toReaderText.setText("致读者" + userName + "：");
		}

		// Text replies show the share and save options; audio replies hide them; any other type
		// hides options, text and player together.
		switch (replyType)
		{
			case 0:
				showTextReply();
				break;
			case 1:
				showAudioReply();
				break;
			default:
				optionsLayout.setVisibility(View.GONE);
				contentText.setVisibility(View.GONE);
				audioPlayer.setVisibility(View.GONE);
				break;
		}

		if (!TextUtils.isEmpty(authorName))
		{
			writerNameText.setText(authorName);
		}
	}

	/**
	 * The two award types swap the same two colors between the header texts and the body texts,
	 * and one more color is used for the book name of the default style.
	 */
	private void updateTextColors()
	{
		switch (awardType)
		{
			case 1:
				timeText.setTextColor(0xFF99664B);
				bookNameText.setTextColor(0xFF99664B);
				letterTitleText.setTextColor(0xFF99664B);
				toReaderText.setTextColor(0xFF12161A);
				contentText.setTextColor(0xFF12161A);
				writerNameText.setTextColor(0xFF12161A);
				break;
			default:
				timeText.setTextColor(0xFF12161A);
				bookNameText.setTextColor(0xFF626A73);
				letterTitleText.setTextColor(0xFF12161A);
				toReaderText.setTextColor(0xFF99664B);
				contentText.setTextColor(0xFF99664B);
				writerNameText.setTextColor(0xFF99664B);
				break;
		}
	}

	private void showTextReply()
	{
		optionsLayout.setVisibility(View.VISIBLE);
		contentText.setVisibility(View.VISIBLE);
		audioPlayer.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(replyText))
		{
			contentText.setText(replyText);
		}
	}

	/**
	 * Builds an AudioData whose asker, answer and root all point at the same audio URL, then
	 * resets the player before giving it the data.
	 */
	private void showAudioReply()
	{
		optionsLayout.setVisibility(View.GONE);
		audioPlayer.setVisibility(View.VISIBLE);
		contentText.setVisibility(View.GONE);

		AudioData.AskerData askerData = new AudioData.AskerData();
		askerData.setPath(audioReply);
		AudioData.AnswerData answerData = new AudioData.AnswerData();
		answerData.setPath(audioReply);
		answerData.setAnswerType(3);
		answerData.setAudioUrls(new String[]{audioReply});
		// A missing or zero playTime leaves the duration to the player.
		if (playTime > 0)
		{
			answerData.setDuration(playTime);
		}
		answerData.setContent("听大神感谢语");
		AudioData audioData = new AudioData();
		audioData.setAskerData(askerData);
		audioData.setAnswerData(answerData);
		audioData.setPath(audioReply);
		audioPlayer.setType(0);
		audioPlayer.reset();
		audioPlayer.setAudioData(audioData);
		audioPlayer.setPlayProgressDrawable(R.drawable.vote_success_voice_play_progressbar_style);
		switch (awardType)
		{
			case 1:
				audioPlayer.setPlayButtonBackground(R.drawable.bg_audio_player_black_selector);// 黑色
				break;
			default:
				audioPlayer.setPlayButtonBackground(R.drawable.bg_audio_player_brown_selector);// 褐色
				break;
		}
		audioPlayer.setPlayEnable(true);
		audioPlayer.setAnswerWidth(DisplayUtils.dpToPx(212));
		audioPlayer.setCallBack(
				new AudioListAnswerView.AnswerCallback()
				{
					@Override
					public void onMessage(Message msg)
					{
						// Messages after the activity is gone or finishing are ignored, so window
						// flags are never touched on a dying activity.
						Activity context = getActivity();
						if (context == null || context.isFinishing())
						{
							return;
						}
						switch (msg.what)
						{
							// One message code broadcasts a pause to the audiobook player and
							// keeps the screen on; the other clears the keep-screen-on flag.
							case 1100407:
								getActivity().sendBroadcast(new Intent(PlayerActions.SERVICE_PAUSE_ACTION));
								getActivity().getWindow().addFlags(
										WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								break;
							case 1100408:
								getActivity().getWindow().clearFlags(
										WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								break;
							default:
								break;
						}
					}
				}
		);
	}

	/**
	 * Award types other than 0 and 1 fall back to the default letter backgrounds.
	 */
	private void updateBackground()
	{
		// 这里可以改成预加载形式，提前设置背景
		switch (awardType)
		{
			case 0://打赏
				letterContentLayout.setBackgroundResource(R.drawable.bg_writer_thanks_letter);
				bottomLayout.setBackgroundResource(R.drawable.img_writer_thanks_letter_bottom);
				break;
			case 1://新晋太傅
				letterContentLayout.setBackgroundResource(R.drawable.bg_new_taifu_letter);
				bottomLayout.setBackgroundResource(R.drawable.img_new_taifu_letter_bottom);
				break;
			default:
				letterContentLayout.setBackgroundResource(R.drawable.bg_writer_thanks_letter);
				bottomLayout.setBackgroundResource(R.drawable.img_writer_thanks_letter_bottom);
				break;
		}
	}

	/**
	 * Award types 0 and 1 load their own Lottie folder and start playing; any other type hides the
	 * animation view.
	 */
	private void updateAnimation()
	{
		switch (awardType)
		{
			case 0://打赏
				lottieView.setImageAssetsFolder("lottie/writerths/white/images");
				lottieView.setAnimation("lottie/writerths/white/data.json");
				lottieView.setVisibility(View.VISIBLE);
				lottieView.playAnimation();
				break;
			case 1://新晋太傅
				lottieView.setImageAssetsFolder("lottie/writerths/golden/images");
				lottieView.setAnimation("lottie/writerths/golden/data.json");
				lottieView.setVisibility(View.VISIBLE);
				lottieView.playAnimation();
				break;
			// With no animation, the listener below never fires, so the letter keeps its layout
			// visibility and its entry animation does not run.
			default:
				lottieView.setVisibility(View.GONE);
				break;
		}
	}

	private void bindListeners()
	{
		lottieView.addAnimatorListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				// The letter stays hidden while the intro plays and is revealed only when it ends.
				letterLayout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Once visible, the letter runs its own inflated animator.
				letterLayout.setVisibility(View.VISIBLE);
				// lottie动画结束后播放信纸动画
				Animator anim = AnimatorInflater.loadAnimator(getActivity(), R.animator.animator_writerths_dialog);
				anim.setTarget(letterLayout);
				anim.start();
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}

		});

		View.OnClickListener operationClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Every button dismisses the dialog first; the save and share callbacks then check
				// getActivity() before showing anything.
				dismiss();
				switch (v.getId())
				{
					case R.id.btn_share_book_club:
						saveLetterToBookClub();
						break;
					case R.id.cl_share_other:
						shareLetterImage();
						break;
					case R.id.cl_save:
						// Saving uses share type 1, so the stored image carries the QR code, not
						// the bottom book text.
						saveImage(1, new SaveImageCallBack()
						{
							@Override
							public void saveImageSuccess(String path)
							{
								if (getActivity() != null)
									CustomToast.makeToast(getActivity().getApplicationContext(),
											"已保存到相册", 0).show();
							}

							@Override
							public void saveImageFail()
							{
								if (getActivity() != null)
									CustomToast.makeToast(getActivity().getApplicationContext(),
											"保存图片失败", 0).show();
							}
						});
						break;
				}
				StatProxy.onClick(v);
			}
		};

		shareBookClubButton.setOnClickListener(operationClickListener);
		shareOtherView.setOnClickListener(operationClickListener);
		saveView.setOnClickListener(operationClickListener);
		// The close button shares the listener; no case matches its id, so it only dismisses and
		// reports the click.
		closeButton.setOnClickListener(operationClickListener);

		nightMaskView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});
	}

	/**
	 * @param type 0:书圈；1：其它
	 */
	private void saveImage(int type, SaveImageCallBack callBack)
	{
		// The share layout is inflated without a parent and never attached; it is measured and
		// drawn only when captured.
		if (shareLayoutView == null)
		{
			shareLayoutView = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_writer_thanks_letter_save_pic,
					null);
		}
		fillShareView(type, shareLayoutView, callBack);
	}

	/**
	 * Renders and saves the image with the QR code, then opens the share dialog on the saved file.
	 */
	private void shareLetterImage()
	{
		saveImage(1, new SaveImageCallBack()
		{
			@Override
			public void saveImageSuccess(String path)
			{
				if (getActivity() != null)
				{
					ShareDialog dialog = new ShareDialog(getActivity(), new ImageShare().setImagePath(path));
					dialog.show();
				}
			}

			@Override
			public void saveImageFail()
			{
				if (getActivity() != null)
					CustomToast.makeToast(getActivity().getApplicationContext(),
							"分享图片失败", 0).show();
			}
		});
	}

	/**
	 * Renders the image with the bottom book text, then shares it to the book's club.
	 */
	private void saveLetterToBookClub()
	{
		saveImage(0, new SaveImageCallBack()
		{
			@Override
			public void saveImageSuccess(final String path)
			{
				// Only hosts of type ReaderBaseActivity can share to the club; from other
				// activities a successful save ends without sharing.
				if (getActivity() instanceof ReaderBaseActivity)
				{
					// A logged-out reader is sent to log in, and the saved image is shared only if
					// the login reports result 1.
					if (!LoginManager.isLoggedIn())
					{
						final LoginCallback2 callback = new LoginCallback2()
						{
							@Override
							public void onLoginResult(int ret)
							{
								switch (ret)
								{
									case 1:
										shareLetter(path);
										break;
								}
							}
						};
						((ReaderBaseActivity) getActivity()).setLoginNextTask(callback);
						((ReaderBaseActivity) getActivity()).startLogin();
					} else
					{
						shareLetter(path);
					}
				}
			}

			@Override
			public void saveImageFail()
			{
				if (getActivity() != null)
					CustomToast.makeToast(getActivity().getApplicationContext(),
							"保存图片失败", 0).show();
			}
		});
	}

	/**
	 * The post title and subtitle follow the award type; the saved image path is passed along with
	 * the book id, book name and author name.
	 */
	private void shareLetter(String path)
	{
		String title;
		String subTitle;
		switch (awardType)
		{
			case 1:
				title = "我晋级为本圈太傅了";
				subTitle = "作家大大亲自给我发来了祝贺！";
				break;
			default:
				title = "收到了作家大大发的感谢信";
				subTitle = "晒出来让你们眼红一下，羡慕不？嫉妒不？";
				break;
		}
		JumpUtil.startShare(getActivity(),
				bookId,
				null,
				null,
				0,
				0,
				path,
				title,
				subTitle,
				8,
				bookName,
				authorName,
				null);
	}

	/**
	 * Fills the share layout for the current award type and type 0 (book club) or 1 (other), then
	 * starts the capture once the avatar is settled.
	 */
	private void fillShareView(int type, View shareView, SaveImageCallBack callBack)
	{
		ConstraintLayout shareBgLayout = ViewHolderUtils.findCachedView(shareView, R.id.cl_share_bg);
		ImageView avatarView = ViewHolderUtils.findCachedView(shareView, R.id.iv_avatar);

		TextView userNameView = ViewHolderUtils.findCachedView(shareView, R.id.tv_user_name);
		TextView shareTimeView = ViewHolderUtils.findCachedView(shareView, R.id.tv_share_time);

		EllipsizeTextView titleFirstLineView = ViewHolderUtils.findCachedView(shareView, R.id.tv_title_first_line);
		ImageView titleFirstLineIcon = ViewHolderUtils.findCachedView(shareView, R.id.iv_title_first_line_icon);
		Group titleSecondLineGroup = ViewHolderUtils.findCachedView(shareView, R.id.group_title_second_line);
		TextView titleSecondLineView = ViewHolderUtils.findCachedView(shareView, R.id.tv_title_second_line);
		ImageView titleSecondLineIcon = ViewHolderUtils.findCachedView(shareView, R.id.iv_title_second_line_icon);

		View shareDividerView = ViewHolderUtils.findCachedView(shareView, R.id.share_letter_divider);

		ConstraintLayout shareContentLayout = ViewHolderUtils.findCachedView(shareView, R.id.cl_letter_content);
		TextView toReaderView = ViewHolderUtils.findCachedView(shareView, R.id.tv_to_reader);
		TextView contentView = ViewHolderUtils.findCachedView(shareView, R.id.tv_content);
		TextView writerNameView = ViewHolderUtils.findCachedView(shareView, R.id.tv_writer);
		TextView bottomCenterText = ViewHolderUtils.findCachedView(shareView, R.id.tv_bottom_text_center);

		Group qrcodeGroup = ViewHolderUtils.findCachedView(shareView, R.id.group_qrcode_with_text);
		ImageView qrcodeView = ViewHolderUtils.findCachedView(shareView, R.id.iv_qrcode_left);

		TextView bottomRightText = ViewHolderUtils.findCachedView(shareView, R.id.tv_bottom_text_right);

		try
		{
			userNameView.setText(userName);// 用户昵称
			switch (awardType)
			{
				case 0:
					String bookNameTitle = bookName;
					// For tips, the second title part is the letter title with a prefix added,
					// e.g. book "A" and title "T" give a first-line candidate of "A" followed by
					// that prefixed "T".
					String tsth = "当日" + tksTitle;

					int donateTimeTextColor = 0xFFA1AAB3;
					int bookNameTextColor = 0xFF141414;
					int letterContentTextColor = 0xFF99664B;

					userNameView.setTextColor(0xFF12161A);
					//用户名
					shareTimeView.setTextColor(donateTimeTextColor);
					//时间
					titleFirstLineView.setTextColor(bookNameTextColor);
					//标题第一行
					titleSecondLineView.setTextColor(bookNameTextColor);
					//标题第二行

					toReaderView.setTextColor(letterContentTextColor);
					//致读者
					contentView.setTextColor(letterContentTextColor);
					//作家感谢语文本内容
					writerNameView.setTextColor(letterContentTextColor);
					//作家名

					bottomCenterText.setTextColor(donateTimeTextColor);
					//底部作品的名字
					bottomRightText.setTextColor(donateTimeTextColor);
					//底部广告

					shareTimeView.setText(dayText + "获得");// 时间

					shareBgLayout.setBackgroundResource(R.drawable.bg_writer_thanks_letter_share);
					shareDividerView.setBackgroundResource(R.drawable.img_writer_thanks_letter_share_divider);
					shareContentLayout.setBackgroundResource(R.drawable.img_writer_thanks_letter_share_content);

					titleFirstLineIcon.setVisibility(View.GONE);
					titleSecondLineIcon.setVisibility(View.GONE);

					// If book name plus title is wider than 254 dp, it splits into two lines; e.g.
					// text measuring 800 px against 762 px uses two lines, 700 px uses one.
					if (DisplayUtils.dpToPx(254) < titleFirstLineView.getPaint().measureText(bookNameTitle + tsth))
					{
						titleFirstLineView.setVisibility(View.VISIBLE);
						titleSecondLineView.setVisibility(View.VISIBLE);
						titleFirstLineView.setText(bookNameTitle);
						titleSecondLineView.setText(tsth);
					} else
					{
						titleFirstLineView.setVisibility(View.VISIBLE);
						titleSecondLineGroup.setVisibility(View.GONE);
						titleFirstLineView.setText(bookNameTitle + tsth);
					}

					break;
				case 1:
					String taifuTitle = bookName + "太傅";
					int grayGoldColor = 0xFF895500;
					int bookNameTextColorT = 0xFF895500;
					int donateTimeTextColorT = 0xFF895500;

					int letterContentTextColorT = 0xFF12161A;


					userNameView.setTextColor(0xFF895500);
					//用户名
					shareTimeView.setTextColor(donateTimeTextColorT);
					//时间
					titleFirstLineView.setTextColor(bookNameTextColorT);
					//标题第一行
					titleSecondLineView.setTextColor(bookNameTextColorT);
					//标题第二行
					toReaderView.setTextColor(letterContentTextColorT);
					//致读者
					contentView.setTextColor(letterContentTextColorT);
					//作家感谢语文本内容
					writerNameView.setTextColor(letterContentTextColorT);
					//作家名
					bottomCenterText.setTextColor(grayGoldColor);
					//底部作品的名字
					bottomRightText.setTextColor(grayGoldColor);
					//底部广告

					shareTimeView.setText(dayText + "晋级为");// 时间

					shareBgLayout.setBackgroundResource(R.drawable.bg_new_taifu_letter_share);
					shareDividerView.setBackgroundResource(R.drawable.img_new_taifu_letter_share_divider);
					shareContentLayout.setBackgroundResource(R.drawable.img_new_taifu_letter_share_content);

					// The golden title must fit with 40 dp added to its width; if it does, the
					// icon sits beside the one-line title, otherwise "太傅" moves to a second line
					// without the first-line icon.
					if (DisplayUtils.dpToPx(254) < titleFirstLineView.getPaint().measureText(taifuTitle) + DisplayUtils.dpToPx(40))
					{
						titleFirstLineIcon.setVisibility(View.GONE);
						titleFirstLineView.setVisibility(View.VISIBLE);
						titleSecondLineGroup.setVisibility(View.VISIBLE);
						titleFirstLineView.setText(bookName);
						titleSecondLineView.setText("太傅");
					} else
					{
						titleFirstLineIcon.setVisibility(View.VISIBLE);
						titleFirstLineView.setVisibility(View.VISIBLE);
						titleSecondLineGroup.setVisibility(View.GONE);
						titleFirstLineView.setText(taifuTitle);
					}
					break;
			}

			toReaderView.setText("致读者" + userName + "：");// 致读者
			if (typeface == null)
			{
				typeface = DisplayUtils.getTypeface("88");
			}
			if (typeface != null)
			{
				contentView.setTypeface(typeface);
				writerNameView.setTypeface(typeface);
			}
			contentView.setText(replyText);// 作家自己填写
			writerNameView.setText(authorName);// 作家名
			// Type 0 shows the bottom book text; type 1 shows the QR group instead; other values
			// behave like 0.
			switch (type)
			{
				case 0:// 书圈
					bottomCenterText.setVisibility(View.VISIBLE);
					qrcodeGroup.setVisibility(View.GONE);
					break;
				case 1:// 其他
					bottomCenterText.setVisibility(View.GONE);
					qrcodeGroup.setVisibility(View.VISIBLE);
					// The QR code encodes the book detail share page for this book id; a failure
					// to build it is logged and the image is still captured without it.
					String url = AppConfig3.H5_URL + "bookDetailShare.html?tf=1&" + "bid=" + bookId;
					try
					{
						ImageUtil.loadQrCode(getContext(), 0xFFFFFF, 80, qrcodeView, url);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				default:
					bottomCenterText.setVisibility(View.VISIBLE);
					qrcodeGroup.setVisibility(View.GONE);
					break;
			}
			// With no avatar URL, the default icon is set and the capture starts immediately.
			if (TextUtils.isEmpty(avatarUrl))
			{
				avatarView.setImageResource(R.drawable.user_center_default_user_icon);
				captureShareImage(shareView, callBack);
			} else
			{
				ImageLoader.getInstance(getContext())
						.displayImage(avatarUrl, avatarView, null, new RequestListener<String, GlideDrawable>()
						{
							@Override
							public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
							{
								CustomToast.makeToast(getActivity().getApplicationContext(),
										"获取用户头像失败", 0).show();
								avatarView.setImageResource(R.drawable.user_center_default_user_icon);
								captureShareImage(shareView, callBack);
								// Returning true tells Glide the failure is handled; the default
								// icon is set and the capture goes ahead anyway.
								return true;
							}

							@Override
							public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
							{
								captureShareImage(shareView, callBack);
								// Returning false lets Glide put the avatar into the view itself,
								// and the capture task is queued from this callback.
								return false;
							}
						});
			}
		} catch (Exception ex)
		{
			// An exception here is only logged; if it happens before a capture is queued, neither
			// callback method runs.
			ex.printStackTrace();
		}
	}

	/**
	 * Draws the filled layout to a bitmap on a scheduled IO task and saves it, leaving success or
	 * failure to be reported through the callback passed to saveBitmap.
	 */
	private void captureShareImage(final View shareView, final SaveImageCallBack callBack)
	{
		ReaderIOTask task = new ReaderIOTask()
		{
			@Override
			public void run()
			{
				super.run();
				try
				{
					// The layout is captured at a fixed 375 by 667 dp size, whatever the size of
					// the screen.
					Bitmap shareBitmap = ImageUtil.captureView(shareView,
							DisplayUtils.dpToPx(375),
							DisplayUtils.dpToPx(667));
					// 本地保存
					ImageUtil.saveBitmap(getContext(), shareBitmap,
							true, callBack);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		TaskScheduler.getInstance().addTask(task);
	}


	/**
	 * 解析数据
	 *
	 * @param data 数据
	 * @return true 解析成功
	 */
	private boolean parseData(JSONObject data)
	{
		if (data == null)
		{
			return false;
		}
		try
		{
			JSONObject root = data.optJSONObject("data");
			if (root != null)
			{
				JSONObject ext = root.optJSONObject("ext");
				if (ext != null)
				{
					replyType = ext.optInt("replyType", 0);
					awardType = ext.optInt("awardType", 0);
					long getDay = ext.optLong("getDay", 0);
					// getDay holds seconds, so it is scaled to milliseconds; a missing value gives
					// 0 and formats the epoch date.
					dayText = TimeUtils.format(TimeUtils.DATE_FORMAT, getDay * 1000);
					bookId = ext.optLong("bid", 0);
					bookName = ext.optString("bName", "");
					userName = ext.optString("userName", "");
					authorName = ext.optString("authorName", "");
					avatarUrl = ext.optString("avatar", "");
					tksTitle = ext.optString("tksTitle", "");
					// A fallback title is built only when none is given: rank 3 gives the tip text
					// with 3 in it, a rank of 0 or a missing rank leaves it empty, and award type
					// 1 gets the fixed title.
					if (TextUtils.isEmpty(tksTitle))
					{
						switch (awardType)
						{
							case 0://打赏
								int rank = ext.optInt("rank", -1);
								if (rank > 0)
								{
									tksTitle = "打赏第" + rank + "名";
								}
								break;
							case 1://新晋太傅
								tksTitle = "新晋太傅";
								break;
							default:
								tksTitle = "";
								break;
						}
					}
					// playTime arrives as a string, so "12" becomes 12, while a non-numeric value
					// throws and the parse fails.
					playTime = Long.valueOf(ext.optString("playTime", "0"));
					String reply = ext.optString("reply");
					// Turns the escaped two-character sequences backslash-r and backslash-n into a
					// real newline, e.g. "Hi\r\nBye" as text becomes two lines.
					reply = reply.replace("\\r\\n", "\n");
					switch (replyType)
					{
						case 0:
							replyText = reply;
							break;
						case 1:
							audioReply = reply;
							break;
						default:
							// Unknown reply types abort the parse through the catch below, so
							// attachCallback reports the dialog as hidden.
							throw new NullPointerException("reply is null or empty");
					}
					// Success means data and ext were present; the reply may still be empty.
					return true;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Pauses any audio still playing and hands the player's data back to the media manager; the
	 * null check covers a dialog whose views were never bound.
	 */
	@Override
	public void onDismiss()
	{
		super.onDismiss();
		if (audioPlayer != null)
		{
			if (AudioMediaManager.getInstance().isPlaying())
			{
				AudioMediaManager.getInstance().pause();
			}
			AudioMediaManager.getInstance().setAudioData(audioPlayer.getData(), null);
		}
	}

	/**
	 * Parses the stored data and tells the caller whether the dialog will be shown.
	 */
	@Override
	public void attachCallback(AdvCallback callback, Handler handler)
	{
		if (parseData(data))
		{
			callback.onShown();
		} else
		{
			// When parsing fails, only type-0 dialogs fetch a new card for the helper's store
			// before reporting hidden.
			switch (dialogType)
			{
				case 0:
					WriterThanksLetterHelper.getInstance().requestThanksCard();
					break;
			}
			callback.onHidden();
		}
	}
}
