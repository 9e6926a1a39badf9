/*
 * A reply input screen that slides up from the bottom, shows a ReplyView and hands the entered
 * text to the static sCallback. Intent extras set the maximum length, the over-limit tip, the
 * hint, whether emotion tags count as one character each and whether newlines are allowed. Each
 * text change is filtered: spaces, and newlines when disallowed, are stripped; newly typed emotion
 * tags are turned into image spans; and the length limit is enforced by hand when emotion counting
 * is on. Touching the mask dismisses the screen, and sending closes it only when the callback
 * accepts the text.
 */
package com.qq.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.common.emotion.ReplyView;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.statistics.hook.view.HookActivity;
import com.qq.reader.view.CustomToast;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplyActivity extends HookActivity {
    private ReplyView replyView;
    private NightModeUtil immersiveHelper;
    private boolean supportBar = true;
    private String maxLengthTips;
    /**
     * Static, so the caller sets it before starting this activity; finish clears it, so each
     * launch needs it set again.
     */
    public static ReplyCallback sCallback;
    /**
     * When true, the length limit is enforced in onTextChanged with each emotion tag counted as
     * one character, instead of through setMaxLength.
     */
    private boolean emojiLengthOne = false;
    private int maxLength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_in_bottom, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_activity);
        initViews();
    }

    private void initViews() {
        immersiveHelper = new NightModeUtil(ReplyActivity.this, true);
        immersiveHelper.setRootId(R.id.root);
        replyView = (ReplyView) findViewById(R.id.view_reply);
        replyView.setVisibility(View.VISIBLE);
        View vClickToExit = findViewById(R.id.click_mask);
        // The isFinishing guard makes only the first touch event hide the keyboard, call onDismiss
        // and finish; returning true consumes every touch on the mask.
        vClickToExit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!ReplyActivity.this.isFinishing()) {
                    ((InputMethodManager) ReplyActivity.this
                            .getSystemService(Activity.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(replyView.getWindowToken(),
                                    0);
                    if (sCallback != null) {
                        sCallback.onDismiss();
                    }
                    ReplyActivity.this.finish();
                }
                return true;
            }
        });
        replyView.setMask(vClickToExit);
        replyView.setParentLayout((ViewGroup) findViewById(R.id.root));

        replyView.setReplyActionListener(new ReplyView.ReplyActionListener() {
            @Override
            public void onTextChanged(CharSequence charSequence) {
                if (charSequence.toString().length() != 0) {
                    // The branches are exclusive: if text has both spaces and newlines, only the
                    // spaces are removed on this call, e.g. "a b" becomes "ab".
                    if (charSequence.toString().contains(" ")) {
                        String str = charSequence.toString().replaceAll(" ", "");
                        replyView.setText(str);
                    } else if (!supportBar && charSequence.toString().contains("\n")) {
                        String str = charSequence.toString().replaceAll("\n", "");
                        replyView.setText(str);
                    } else {
                        // If parsing yields a different number of image spans than the current
                        // text, a new emotion tag was entered; the parsed text replaces it and the
                        // length check is skipped for this call.
                        if (charSequence instanceof Spannable) {
                            String spannableStrBefore = charSequence
                                    .toString();
                            int beforCount = ((Spannable) charSequence).getSpans(0,
                                    spannableStrBefore.length(),
                                    ImageSpan.class).length;
                            String spannableStrAfter = charSequence
                                    .toString();

                            CharSequence t = com.qq.reader.common.emotion.EmotionParser.parse(ReplyActivity.this,
                                    spannableStrAfter, replyView.getTextSize());
                            if (t instanceof SpannableString) {
                                int afterCout = ((SpannableString) t).getSpans(0,
                                        t.length(), ImageSpan.class).length;
                                if (beforCount != afterCout) {
                                    replyView.setText(t);
                                    return;
                                }
                            }
                        }
                        if (emojiLengthOne) {//emoji的做法
                            String str = charSequence.toString();
                            // Matches tags of the form "[emot=default," plus one to three
                            // characters and "/]"; the pattern is recompiled on every change.
                            Pattern p = Pattern.compile("\\[\\bemot=default,\\b.{1,3}/\\]");
                            Matcher m = p.matcher(str);
                            String lastFind = "";
                            int countFace = 0; //只添加一个表情，修改之后依旧算一个字数的做法
                            while (m.find()) { //循环发现
                                countFace++;
                                lastFind = m.group(0);
                            }
                            // Example: "hi[emot=default,12/]" leaves "hi" after removal, so len is
                            // 2 plus 1 face, giving 3.
                            int len = m.replaceAll("").length() + countFace;//去掉所有的表情
                            if (len > maxLength) {//最大数量
                                CustomToast.makeToast(ReplyActivity.this, maxLengthTips, Toast.LENGTH_SHORT).show();
                                // Over the limit, a trailing emotion tag is removed whole,
                                // otherwise the last character is removed; with no tags the text
                                // is cut to maxLength, e.g. "abc" with maxLength 2 becomes "ab".
                                // These deletes cast the text to Editable.
                                if (countFace > 0) {
                                    if (str.endsWith(lastFind)) {
                                        ((Editable) charSequence).delete(str.length()
                                                - lastFind.length(), str.length());
                                    } else {
                                        ((Editable) charSequence).delete(str.length() - 1,
                                                str.length());
                                    }
                                } else {
                                    ((Editable) charSequence).delete(maxLength, str.length());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onSend(CharSequence text) {
                String replyText = text.toString();
                if (sCallback != null) {
                    // The activity is passed by weak reference so the static callback does not
                    // keep it alive; if onSubmit returns false, both the activity and sCallback
                    // stay, so the user can send again.
                    boolean submitResult = sCallback.onSubmit(replyText, new WeakReference<Activity>(ReplyActivity.this));
                    //当onSubmit返回true的时候才关闭activity
                    if (submitResult) {
                        sCallback = null;
                        finish();
                    }
                }
            }

            @Override
            public boolean checkLogin() {
                // Login is never required here.
                return true;
            }

            @Override
            public void onCancel() {

            }
        });

        Intent intent = getIntent();
        maxLengthTips = intent.getStringExtra("max_length_tips");
        if (!TextUtils.isEmpty(maxLengthTips)) {
            replyView.setMaxHint(maxLengthTips);
        }
        maxLength = intent.getIntExtra("max_length", 0);
        emojiLengthOne = intent.getBooleanExtra("emoji_lenght_one", false);
        // The view's own limit is applied only when emotion counting is off; otherwise the manual
        // check above does the limiting.
        if (maxLength > 0 && !emojiLengthOne) {
            replyView.setMaxLength(maxLength);
        }
        String hint = intent.getStringExtra("hint");
        if (!TextUtils.isEmpty(hint)) {
            replyView.setHint(hint);
        }
        // Defaults to true, meaning newlines are kept unless the caller passes false.
        supportBar = intent.getBooleanExtra("support_bar", true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // immersiveHelper is started and stopped in step with the visible lifecycle.
        immersiveHelper.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        immersiveHelper.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_bottom);
        DisplayUtils.KeyboardUtils.hideKeyboard(replyView.getWindowToken(), this);
        sCallback = null;
    }

    /**
     * onSubmit returns whether the reply screen should close; onDismiss is called when the user
     * leaves by touching the mask.
     */
    public interface ReplyCallback {
        boolean onSubmit(String replyText, WeakReference<Activity> activityRef);

        void onDismiss();
    }
}
