package com.qq.reader.module.sns.question;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.NewLoginActivity;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.sns.question.record.AudioMediaManager;
import com.qq.reader.start.ProgramHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: the author Q&A, as its entrance opens it, shows its columns; a question opens with its
 * answer, which plays through MediaPlayer once a guest has logged in; the listener agrees with it
 * once, and a reward is refused for want of coins; an author is asked a question from the comment box.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorQaJobTest {

    private StandInServer server;
    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    @After
    public void tearDown() {
        // the player is one for the whole program: what plays here must not go on into the next test
        AudioMediaManager.getInstance().release(AudioMediaManager.getInstance().getCurrentData());
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private View shown(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.find(text) != null;
            }
        });
        return host.find(text);
    }

    private static boolean toastSays(View view, String text) {
        if (view instanceof android.widget.TextView) {
            return text.contentEquals(((android.widget.TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (toastSays(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void questionOfAColumnPlaysIsAgreedWithAndItsRewardIsRefused() throws Exception {
        JumpUtil.goFamousAuthorSay(host.current(), 0, 0, null);
        host.settle();
        assertNotNull(shown("Wen Lu"));
        assertNotNull(shown("大神说"));
        // the daily question's card shows the question and who answered it over its play bar
        host.scroll("ask_content");
        assertEquals("How did the story begin?", ((TextView) shown("ask_content")).getText().toString());
        assertEquals("Wen Lu", ((TextView) shown("username")).getText().toString());

        JumpUtil.goQuestionDetail(host.current(), "q1");
        host.settle();
        assertNotNull(shown("回答提问：How did the story begin?"));
        // a guest's tap on play asks for a login, after which the answer plays
        host.tap("rl_answer_bg_btn");
        assertEquals(NewLoginActivity.class, host.current().getClass());
        host.tap("login_by_phone");
        host.type("phone_number", "13644000004");
        host.tap("send_verify_btn");
        host.type("phone_verify", server.getStore().phoneCodes.get("13644000004"));
        host.tap("user_agreement_checkbox");
        // the send and login buttons share a listener that drops a second tap within a second
        Thread.sleep(1100);
        host.tap("login_btn");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AudioMediaManager.getInstance().isPlaying();
            }
        });
        assertEquals("q1", AudioMediaManager.getInstance().getCurrentData().getQuestion().getId());

        host.tap("agree_button");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.social.questions.get("q1").agreedBy.size() == 1;
            }
        });
        assertNotNull(shown("已赞同"));

        host.tap("reward_button");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.coins_container_a).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null && toastSays(ShadowToast.getLatestToast().getView(), "书币余额不足");
            }
        });
    }

    @Test
    public void questionsAUserAskedShowInTheirQaScreen() throws Exception {
        ProgramHost.loginByPhone();
        host.openActivity("com.qq.reader.activity.QaAndListenActivity", "LOCAL_STORE_IN_TAB_INDEX=i:0&URL_BUILD_PERE_UID=10001");
        assertNotNull(shown("回答提问：How did the story begin?"));
        assertEquals(null, host.find("回答提问：Will there be a sequel?"));
    }

    @Test
    public void authorIsAskedAQuestionFromTheCommentBox() throws Exception {
        ProgramHost.loginByPhone();
        JumpUtil.openAudioQuestion(host.current(), 3002);
        final Activity box = host.settle();
        host.type("comment_edit", "What are you reading now?");
        host.tap("comment_send");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.social.askedQuestions.isEmpty();
            }
        });
        assertEquals("What are you reading now?", server.social.askedQuestions.get(0).optString("questionDescription"));
        assertEquals("3002", server.social.askedQuestions.get(0).optString("authorId"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return box.isFinishing();
            }
        });
    }
}
