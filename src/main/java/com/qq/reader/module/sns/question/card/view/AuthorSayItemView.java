/*
 * Renders one audio answer card: the answerer's avatar and name, the question text, duration,
 * listen count and tips, plus a play button driven by the shared AudioMediaManager and
 * AudioLoader. bindData stores the AudioData and enables message handling; updateView fills the
 * widgets and restores the playing animation when this card's data is the manager's current,
 * playing item. A logged-in tap with play enabled hands this card's handler to the manager and
 * starts a load. The loader and manager then report back through handleMessage, which filters by
 * question id, forwards to the optional callback and updates the button and progress bar.
 */
package com.qq.reader.module.sns.question.card.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.sns.question.AudioPlayHelper;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.module.sns.question.loader.AudioLoader;
import com.qq.reader.module.sns.question.record.AudioMediaManager;
import com.qq.reader.module.sns.question.record.PlayException;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.CustomToast;
import com.tencent.util.WeakReferenceHandler;

public class AuthorSayItemView extends HookRelativeLayout implements Handler.Callback, View.OnClickListener {

    ImageView playBtn,answerImage,userAttr;
    TextView answerTips,answerDuration,authorInfo,listCount,askContent,username;
    ProgressBar progressBar;
    View answerLayout,playBtnBg,avatarContainer,answerContainer;
	/**
	 * Read only by buildAskSpan, which runs inside updateView, so it must be set before bindData
	 * to affect the question text.
	 */
	protected boolean showTopTag = false;

	/**
	 * Receives every handler message that passes the question-id check in handleMessage, as well
	 * as the login-required message built by notifyCallBack.
	 */
	public interface MessageCallback {
        public void onMessage(Message msg);
    }

    public AuthorSayItemView(Context context) {
        super(context);
        initView(context);
    }

    public AuthorSayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AuthorSayItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    LayoutInflater inflater;
    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
		// Passing this as the root attaches the inflated children to this view, so findViews can
		// locate them.
		inflater.inflate(R.layout.audio_com_list_answer_new_layout, this);
        findViews();
    }

    private void findViews() {
        answerTips = (TextView) findViewById(R.id.tv_answer_tips);
        answerDuration = (TextView) findViewById(R.id.tv_answer_duration);
        answerImage = (ImageView) findViewById(R.id.iv_answer);
        playBtn = (ImageView) findViewById(R.id.iv_answer_play_btn);
        playBtnBg = findViewById(R.id.rl_answer_bg_btn);
        listCount = (TextView) findViewById(R.id.right_lis_count);
        authorInfo = (TextView) findViewById(R.id.tv_answer_author_info);
        answerContainer = findViewById(R.id.rl_answer_container);
        avatarContainer = findViewById(R.id.avatar_container);
        answerLayout = findViewById(R.id.rl_answer);
        userAttr = (ImageView) findViewById(R.id.user_attr);
        progressBar = (ProgressBar) findViewById(R.id.qa_pb);
		askContent = (TextView) findViewById(R.id.ask_content);
		username = (TextView) findViewById(R.id.username);
    }
    public void setShowTopTag(boolean showTopTag) {
    	this.showTopTag = showTopTag;
	}

    /**
     * This same instance is handed to AudioMediaManager and AudioLoader, which is how their
     * messages reach handleMessage.
     */
    WeakReferenceHandler handler = new WeakReferenceHandler(this);
    MessageCallback callBack;

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_answer:
		case R.id.username:
			// The profile opens only when the host is an Activity, data is bound and the user id
			// is non-zero; updateView also removes these listeners when the id is zero.
			if (getContext() instanceof Activity && audioData!=null && audioData.getAnswer().getUserId()!=0) {
				String uuid = String.valueOf(audioData.getAnswer().getUserId());
				JumpUtil.goUserHomePage((Activity)getContext(), uuid, audioData.getAnswer().getUserName(), audioData.getAnswer().getAvatarUrl(),null);
			}
			break;
		case R.id.rl_answer_bg_btn:
			if (playEnable) {
				if (LoginManager.isLoggedIn()) {
					// Pointing the manager at this card's data and handler routes the following
					// load and play messages here. The comparison is by reference, so a different
					// AudioData object for the same question is reattached.
					if (audioData!=null && audioData != AudioMediaManager.getInstance().getCurrentData()) {
						AudioMediaManager.getInstance().setAudioData(audioData, handler);
					}
					// While loading is true, further taps are ignored, so a double tap cannot
					// start two loads; the load and play result cases in handleMessage clear it.
					if (!loading) {
						// The tap toggles playback: it stops playback if the manager reports
						// playing, otherwise it starts loading this card's audio.
						if (AudioMediaManager.getInstance().isPlaying()) {
							AudioMediaManager.getInstance().stop();
						} else {
							AudioLoader.getInstance().load(audioData, handler);
							loading = true;

							android.graphics.drawable.Drawable bg = playBtn.getBackground();
							if (bg instanceof AnimationDrawable) {
								AnimationDrawable playAnimDrawable = (AnimationDrawable) bg;
								playAnimDrawable.stop();
							}
							// Clears the playing background before setting the loading drawable.
							// The downloadingAnim Animation is loaded once and reused on later
							// taps.
							playBtn.setBackgroundResource(0);
							if (loadAnimation == null) {
								loadAnimation = AnimationUtils.loadAnimation(getContext(), downloadingAnim);
							}
							playBtn.setBackgroundResource(R.drawable.audio_loading);
							playBtn.startAnimation(loadAnimation);
						}
					}
				} else {
					// When the user is not logged in, nothing is loaded and the external callback
					// is told instead.
					notifyCallBack();
				}
			}
			break;
		}
		StatProxy.onClick(v);
	}

	// 未登录时通知外部处理登录
	private void notifyCallBack() {
		// Message.obtain takes a message from the shared pool. It carries the bound AudioData and
		// is dropped if no callback is set.
		Message msg = Message.obtain();
		msg.what = 11000000;
		msg.arg1 = 11000002;
		msg.obj = audioData;
		if(callBack != null){
			callBack.onMessage(msg);
		}
	}

	/**
	 * Stops both kinds of feedback, the view Animation used while loading and the frame animation
	 * used while playing, before restoring the idle icon, so neither keeps running.
	 */
	private void resetPlayState() {
		playBtn.clearAnimation();
		android.graphics.drawable.Drawable bg = playBtn.getBackground();
		if (bg instanceof AnimationDrawable) {
			AnimationDrawable playAnimDrawable = (AnimationDrawable) bg;
			playAnimDrawable.stop();
		}
        playBtn.setBackgroundResource(playIdleDrawable);
    }

	public void stopAudio() {
		// Releases the manager's hold on this card's data; bindData calls this when the data has
		// no answer.
		AudioMediaManager.getInstance().release(audioData);
		if (audioData != null && playEnable) {
		}
	}

	/**
	 * Both failure paths mark the media manager inactive for the application, show a short toast
	 * and return the button to idle; a PlayException is also logged.
	 */
	private void playAudio() {
		try {
			AudioMediaManager.getInstance().play();
		} catch (PlayException e) {
			AudioMediaManager.setActive(ReaderApplication.getApplicationImp(), false);
			e.printStackTrace();
			Logger.e("TAG", "media_play_fail" + e.toString());
			CustomToast.makeToast(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
			resetPlayState();
		} catch (Exception e) {
			AudioMediaManager.setActive(ReaderApplication.getApplicationImp(), false);
			CustomToast.makeToast(getContext(), "未知错误", Toast.LENGTH_SHORT).show();
			resetPlayState();
		}
	}




	boolean loading;
    AudioData audioData;
    /**
     * Set only by bindData; until then handleMessage ignores every message.
     */
    boolean dataReady;

    Animation loadAnimation;
    /**
     * Defaults to false, so the play button uses the external listener until setPlayEnable(true)
     * is called.
     */
    boolean playEnable = false;
    int playingDrawable = R.drawable.audio_answer_palying;
    int downloadingAnim = R.anim.audio_answer_downloading;
    int playIdleDrawable = R.drawable.audio_play_c;

	@Override
	public boolean handleMessage(Message msg) {
		try {
			if (!dataReady) {
				return true;
			}
			// A message whose obj is not an AudioData, or whose question id differs from the bound
			// one, is ignored; a failing cast or null lookup lands in the catch and is ignored
			// too. The card therefore never reacts to messages for data it no longer shows.
			if (!((AudioData) msg.obj).getQuestion().getId().equals(audioData.getQuestion().getId())) {
                return true;
            }
        } catch (Exception e) {
            return true;
        }

        // The callback sees each accepted message before this view updates itself.
        if (callBack != null) {
            callBack.onMessage(msg);
        }
        switch (msg.what) {
			case 11000006:
			case 11000007:
			// On 11000006 or 11000007, playback starts 100 ms later and only if the host Activity
			// is not finishing; loading is cleared right away.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getContext() instanceof Activity && !((Activity)getContext()).isFinishing()){
						playAudio();
					}
				}
			},100);
				loading = false;
				break;

		// 1100407 switches to the playing frame animation and replaces the tip text with the
		// progress bar.
		case 1100407:
			playBtn.clearAnimation();
			playBtn.setBackgroundResource(playingDrawable);
			AnimationDrawable anim = (AnimationDrawable) playBtn.getBackground();
			anim.start();
			loading = false;

			answerTips.setVisibility(INVISIBLE);
			progressBar.setVisibility(VISIBLE);
			break;

		// 11000000 and 1100408 both reset the button and release the data; only 1100408 also
		// brings back the tips and hides the progress bar.
		case 11000000:
			resetPlayState();
			loading = false;
			AudioMediaManager.getInstance().release(audioData);
			break;

		case 1100408:
			resetPlayState();
			loading = false;
			answerTips.setVisibility(VISIBLE);
			progressBar.setVisibility(INVISIBLE);
			AudioMediaManager.getInstance().release(audioData);
			break;

		case 1100410:
			// 播放进度
			try{
					// Progress arrives in the message Bundle as duration and current, each
					// defaulting to 0; for example, duration 60000 and current 15000 fill a
					// quarter of the bar.
					Bundle data = msg.getData();
					progressBar.setMax(data.getInt("duration",0));
					progressBar.setProgress(data.getInt("current",0));
				}catch (Exception e){
				}
				break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Must run before play taps or handler messages have any effect. A null answer hides the whole
	 * card and releases its audio; otherwise loading is reset, the play button's listener is
	 * chosen from playEnable, and the widgets are refilled.
	 */
	public void bindData(AudioData data) {
		this.audioData = data;
		dataReady = true;
		if (audioData.getAnswer()==null){
			setVisibility(GONE);
			stopAudio();
		}else{
			setVisibility(VISIBLE);
			loading = false;
			updatePlayBtnListener();
			updateView(data);
		}
	}


    private void updateView(AudioData data) {
    	// Resets first so a reused view does not keep the previous item's animation; the playing
    	// state is restored below only when this data is current and playing.
    	resetPlayState();
        AudioData.AnswerData answer = data.getAnswer();
        // For example, 45 is shown as 45 followed by a double quote; zero or less hides the label
        // but keeps its space.
        final long queCommentCount = answer.getDuration();
        if(queCommentCount >0){
            answerDuration.setText(queCommentCount + "\"");
            answerDuration.setVisibility(VISIBLE);
        }else{
            answerDuration.setVisibility(INVISIBLE);
        }
        ImageLoader.getInstance(getContext()).displayImage(answer.getAvatarUrl(),answerImage, ImageOptionsProvider.getInstance().getAuthorHeadFallbackOptions());
        playBtn.setBackgroundResource(playIdleDrawable);
        if (answer.getListenCount() > 0) {
            listCount.setVisibility(VISIBLE);
            listCount.setText(AudioPlayHelper.formatCount(answer.getListenCount()));
        } else {
            listCount.setVisibility(INVISIBLE);
		}

		updateTips();
        // An empty name clears the view.
        if (!TextUtils.isEmpty(answer.getUserName())) {
			username.setText(answer.getUserName());
        } else {
			username.setText("");
        }
        // A zero user id makes avatar and name inert, which matches the id check in onClick.
        if (data.getAnswer().getUserId()==0) {
        	answerImage.setOnClickListener(null);
        	answerImage.setClickable(false);
        	username.setOnClickListener(null);
        	username.setClickable(false);
		}else {
			answerImage.setOnClickListener(this);
			answerImage.setClickable(true);
			username.setOnClickListener(this);
			username.setClickable(true);
		}

        // Reference equality: only this exact AudioData object, while the manager is playing,
        // restores the playing animation.
        if (((AudioData) AudioMediaManager.getInstance().getCurrentData()) == audioData && AudioMediaManager.getInstance().isPlaying()) {
            playBtn.clearAnimation();
            playBtn.setBackgroundResource(playingDrawable);
            AnimationDrawable playAnimDrawable = (AnimationDrawable) playBtn.getBackground();
            playAnimDrawable.start();
        }
		String question = data.getQuestion().getContent();
		if (!TextUtils.isEmpty(question)) {
			askContent.setVisibility(VISIBLE);
			askContent.setText(buildAskSpan(question));
		}else {
			askContent.setVisibility(GONE);
		}
    }

	/**
	 * Prefixes the question with the reply label and colours that label. With showTopTag, a tag is
	 * put in front in a second colour and the label span moves past it. Offsets come from literal
	 * lengths: the tag is 5 chars and the label 5, so the label span is 0..5 without the tag and
	 * 5..10 with it.
	 */
	private CharSequence buildAskSpan(String content) {
		if (TextUtils.isEmpty(content)) {
			return "";
		}
		SpannableString span;
		if (!showTopTag) {
			span = new SpannableString("回答提问：" + content);
			try {
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, "回答提问：".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception ignored) {}
		}else {
			span = new SpannableString("[置顶] 回答提问：" + content);
			try {
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9595")), 0, "[置顶] ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")),
						"[置顶] ".length(),
						"[置顶] ".length() + "回答提问：".length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception ignored) {
			}
		}
		return span;
	}

	/**
	 * Tip text and button background both come from AudioPlayHelper.getTipInfo for the bound data;
	 * empty text clears the tip and hides it while keeping its space.
	 */
	public void updateTips() {
		AudioPlayHelper.TipInfo tipInfo = AudioPlayHelper.getTipInfo(audioData);
    	if (TextUtils.isEmpty(tipInfo.text)) {
			answerTips.setText("");
			answerTips.setVisibility(INVISIBLE);
        }else {
			answerTips.setVisibility(VISIBLE);
			answerTips.setText(tipInfo.text);
            
        }
		playBtnBg.setBackgroundResource(tipInfo.backgroundRes);
    }
    private View.OnClickListener playBtnClickListener;
    /**
     * Stored so updatePlayBtnListener can restore it whenever play is disabled. It is also applied
     * at once, replacing the internal listener even when play is enabled, until setPlayEnable or
     * bindData reapplies the choice.
     */
    public void setOnPlayBtnClickListener(OnClickListener listener) {
    	playBtnClickListener = listener;
		playBtnBg.setOnClickListener(playBtnClickListener);
	}

	public void setOnAskContentListener(OnClickListener listener) {
		askContent.setOnClickListener(listener);
	}

    /**
     * Enabled play routes taps to onClick here; disabled play routes them to the external
     * listener, which may be null.
     */
    private void updatePlayBtnListener() {
    	if (playEnable) {
			playBtnBg.setOnClickListener(this);
		} else {
			playBtnBg.setOnClickListener(playBtnClickListener);
		}
    }

	public void setType(int type) {
	}



    public void setPlayEnable(boolean enable) {
    	this.playEnable = enable;
    	updatePlayBtnListener();
    }

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

    /**
     * Casts the avatar container's params to margin params and sets only the top margin, zeroing
     * the other three.
     */
    private void setAvatarTopMargin(int topMargin) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) avatarContainer.getLayoutParams();
        layoutParams.setMargins(0, topMargin, 0, 0);
        avatarContainer.setLayoutParams(layoutParams);
    }

    public void setCallBack(MessageCallback callback) {
        this.callBack = callback;
    }

}
