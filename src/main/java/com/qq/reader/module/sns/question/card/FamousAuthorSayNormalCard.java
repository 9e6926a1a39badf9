/*
 * Binds the card's views to its question. attachView wires up the play view, the agree button and
 * the reward button, and each button starts a network task through TaskScheduler. Every task
 * answers through callback(), which parses the reply and posts a message to the main-looper
 * handler. handleMessage then marks the card agreed, opens the reward dialog, sends the chosen
 * reward or shows a toast. After a successful agree, attachView runs again so the button label
 * reflects the new state.
 */
package com.qq.reader.module.sns.question.card;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.question.card.view.AuthorSayItemView;
import com.qq.reader.module.sns.question.card.view.RewardDialog;
import com.qq.reader.module.sns.question.data.RewardData;
import com.qq.reader.module.sns.question.loader.QuestionGetRewardInfoTask;
import com.qq.reader.module.sns.question.loader.QuestionSendAgreeTask;
import com.qq.reader.module.sns.question.loader.QuestionSendRewardTask;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.tencent.util.WeakReferenceHandler;

import org.json.JSONObject;

/**
 * One question of a question list: the answer plays in place (a guest is asked to log in first),
 * and the listener agrees with it or rewards its author (the reward dialog's choice comes back as
 * message 11000512).
 */
public class FamousAuthorSayNormalCard extends AuthorSayNewCard implements Handler.Callback {

    /**
     * The reward dialog gets this card's handler and sends its choice back under this code;
     * handleMessage passes the message's arg1 on to QuestionSendRewardTask.
     */
    private static final int MSG_REWARD = 11000512;
    /**
     * Carries either a String (a failed request's text or the network-error text) or a JSONObject
     * (the reply to a reward request), which is why the MSG_TOAST case accepts both types.
     */
    private static final int MSG_TOAST = 11000513;
    private static final int MSG_REWARD_INFO = 11000514;
    private static final int MSG_AGREED = 11000515;

    /** the column (or "key_from") the list shows, 0 when none */
    private int dataType;
    /**
     * Set to true only when an agree request returns code 0; nothing in this class sets it back to
     * false.
     */
    private boolean agreed;
    /**
     * Bound to the main looper, so replies posted from task callbacks are handled on the UI
     * thread, where views may be touched.
     */
    private final WeakReferenceHandler handler = new WeakReferenceHandler(Looper.getMainLooper(), this);

    public FamousAuthorSayNormalCard(BaseNativePage nativePage, String cardId) {
        super(nativePage, cardId, 0);
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.famous_author_say_normal_card;
    }

    @Override
    public void attachView() {
        super.attachView();
        View root = getCardRootView();
        final AuthorSayItemView audio = (AuthorSayItemView) ViewHolderUtils.findCachedView(root, R.id.audio_view);
        // With play enabled, the play-button background sends taps to the audio view itself (see
        // AudioListAnswerView.updatePlayBtnListener), so the answer plays inside the card.
        audio.setPlayEnable(true);
        // a guest's tap on play (11000000 with 11000002) asks for a login, after which the tap plays
        audio.setCallBack(new AuthorSayItemView.MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                if (msg.what == 11000000 && msg.arg1 == 11000002 && getEvnetListener() != null) {
                    // The cast requires the hosting activity to be a ReaderBaseActivity. The login
                    // callback is registered before startLogin, so it is already in place when the
                    // login result arrives.
                    ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                    activity.setLoginNextTask(new LoginCallback2() {
                        @Override
                        public void onLoginResult(int type) {
                            if (type == 1) {
                                // rl_answer_bg_btn is the play-button background, so performClick
                                // repeats the original tap through the view's own listener.
                                audio.findViewById(R.id.rl_answer_bg_btn).performClick();
                            }
                        }
                    });
                    activity.startLogin();
                }
            }
        });
        TextView agree = (TextView) ViewHolderUtils.findCachedView(root, R.id.agree_button);
        // Because attachView runs again after an agree succeeds, this line is what switches the
        // label to its agreed text.
        agree.setText(agreed ? R.string.audio_agreed : R.string.audio_agree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once agreed, a tap only records the click statistic; no second agree request is
                // sent.
                if (!agreed) {
                    TaskScheduler.getInstance().addTask(new QuestionSendAgreeTask(
                            callback(MSG_AGREED), data.getQuestion().getId(), authorId()));
                }
                StatProxy.onClick(v);
            }
        });
        ViewHolderUtils.findCachedView(root, R.id.reward_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reward info is fetched on every tap; the dialog opens only when the reply
                // comes back with code 0.
                TaskScheduler.getInstance().addTask(new QuestionGetRewardInfoTask(
                        callback(MSG_REWARD_INFO), data.getQuestion().getId()));
                StatProxy.onClick(v);
            }
        });
    }

    private long authorId() {
        // A question without an author sends 0 as the author id.
        return data.getAuthor() == null ? 0 : data.getAuthor().getAuthorId();
    }

    /**
     * The answer of a request comes back to the main thread: what when it says code 0 (with the
     * answer's JSON), a toast of its message when it does not.
     */
    private ReaderTaskCallback callback(final int what) {
        return new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String str, long time) {
                try {
                    JSONObject json = new JSONObject(str);
                    // A missing code defaults to -1, so a reply without a code is treated as a
                    // failure and its msg is shown instead.
                    if (json.optInt("code", -1) == 0) {
                        handler.obtainMessage(what, json).sendToTarget();
                    } else {
                        // optString returns an empty string when msg is missing, so the toast may
                        // be empty.
                        handler.obtainMessage(MSG_TOAST, json.optString("msg")).sendToTarget();
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is handled like a network failure, so the
                    // user sees the same retry text.
                    onConnectionError(task, e);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                handler.obtainMessage(MSG_TOAST, "网络异常，请稍后重试").sendToTarget();
            }
        };
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Replies that arrive after the card has lost its activity, or while the activity is
        // finishing, are consumed without action, so no dialog or toast opens on a closing screen.
        Activity activity = getEvnetListener() == null ? null : getEvnetListener().getFromActivity();
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        switch (msg.what) {
            case MSG_AGREED:
                agreed = true;
                // Views are rebound only while the card still has a root view; otherwise only the
                // flag is recorded, and the next attachView picks it up.
                if (getCardRootView() != null) {
                    attachView();
                }
                break;
            case MSG_REWARD_INFO:
                RewardData rewardData = new RewardData();
                rewardData.parse(((JSONObject) msg.obj).optJSONObject("data"));
                // The dialog receives this card's handler, which is how the user's choice returns
                // as MSG_REWARD.
                new RewardDialog(activity, rewardData, handler).show();
                break;
            case MSG_REWARD:
                // The reward reply returns as MSG_TOAST whether it succeeds or fails, so in both
                // cases the user sees the server's msg.
                TaskScheduler.getInstance().addTask(new QuestionSendRewardTask(
                        callback(MSG_TOAST), data.getQuestion().getId(), msg.arg1, authorId()));
                break;
            case MSG_TOAST:
                Object text = msg.obj instanceof JSONObject ? ((JSONObject) msg.obj).optString("msg") : msg.obj;
                CustomToast.makeToast(activity, String.valueOf(text), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        return true;
    }
}
