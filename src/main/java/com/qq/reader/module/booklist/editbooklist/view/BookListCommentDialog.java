/*
 * Shows a comment dialog with an emoticon popup and, for books whose type is 1, a star rating that
 * uploads the chosen score. The constructor builds the dialog and finds its views. It then wires a
 * text watcher that enables the positive button, updates the "n/1000" counter and trims any
 * overflow reported by an optional validator. The emoticon popup edits the same EditText, and the
 * toolbar switch swaps it with the soft keyboard. Callers set the title, starting text, validator
 * and buttons after construction and before show. Dismissing the dialog also closes the popup.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.emotion.Emoticon;
import com.qq.reader.common.emotion.EmoticonPanelListener;
import com.qq.reader.common.emotion.SystemEmoticonPanel;
import com.qq.reader.common.login.LoginBlacklistChecker;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.UploadBookUserScoreTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.widget.ReaderRatingBar;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.CustomToast;

import org.json.JSONObject;

/**
 * 评论Dialog(带表情)
 */
public class BookListCommentDialog extends BaseDialog implements DialogInterface {

    /**
     * Pluggable limit for the input. isValid decides whether an emoticon may be inserted.
     * getOverflowCount returns how many trailing characters the watcher cuts off; only values
     * above zero trigger trimming.
     */
    public interface CommentInputValidator{

        boolean isValid(String input);

        int getOverflowCount(String input);
    }

    private TextView titleView;
    private TextView positiveButton;
    private TextView negativeButton;
    private FrameLayout contentContainer;
    private RelativeLayout ratingBarContainer;//评分容器布局
    private ReaderRatingBar ratingBar;//评分控件
    private TextView ratingText;//评分文字
    private EditText editText;
    private TextView wordCountView;//剩余字数View
    private Button emoticonSwitch;//表情Switch
    private PopupWindow emoticonPopup;//表情输入弹窗
    /**
     * Holds the last non-null text given to setCommentText, and getOriginalText returns it. It
     * starts as "", so the counter first reads "0/1000".
     */
    private String commentText="";
    private View emoticonPanelContainer;
    private RelativeLayout ratingLayout;
    private BookListBook book;
    private Activity activity;
    private CommentInputValidator validator;

    public BookListCommentDialog(Activity activity,BookListBook book) {
        this.activity = activity;
        this.book = book;

        // The inherited dialog is built only if it does not exist yet. The dimming of 0.6 plus
        // FLAG_DIM_BEHIND darkens the screen behind it.
        if(dialog == null){
            initDialog(activity, null, R.layout.edit_text_with_emotion_dialog, 0, true);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount=0.6f;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        }


        positiveButton = (TextView) findViewById(R.id.edit_text_emotion_positive);
        negativeButton = (TextView) findViewById(R.id.edit_text_emotion_negative);
        titleView = (TextView) findViewById(R.id.edit_text_emotion_title);
        contentContainer = (FrameLayout) findViewById(R.id.edit_text_emotion_content);

        ratingBarContainer = (RelativeLayout) findViewById(R.id.ll_ratingbar);
        ratingBar = (ReaderRatingBar) findViewById(R.id.booklist_ratingbar);
        ratingText = (TextView) findViewById(R.id.booklist_ratingbar_text);
        editText = (EditText) findViewById(R.id.edit_text_emotion_edit_text);
        wordCountView = (TextView) dialog.findViewById(R.id.word_limit);
        wordCountView.setText(String.format("%d/%d",String.valueOf(commentText).length(),
                1000));

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // emoticonPopup is only assigned further down in this constructor, but clicks
                // arrive after construction, so it is set by then.
                if(emoticonPopup.isShowing())
                    hideEmoticonPanel();
                StatProxy.onClick(view);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the programmatic setText calls in
                // setCommentText and in the trimming below.
                String text = s.toString();
                if (TextUtils.isEmpty(s.toString())) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }
                //输入字数统计限制
                wordCountView.setText(String.format("%d/%d",
                        text.length(),
                        1000));

                if(validator != null){
                    int overflowCount = validator.getOverflowCount(s.toString());
                    if (overflowCount > 0) {
                        // Keeps the text minus the overflow and re-parses emoticons. For example,
                        // with 1005 characters and an overflow of 5, the first 1000 remain. This
                        // setText re-enters the watcher with the shortened text.
                        editText.setText(EmotionParser.parse(getContext(),
                                text.substring(0, (text.length() - overflowCount)),
                                editText.getTextSize()));
                        // Moves the cursor to the end after trimming; the guard skips this when
                        // nothing is left.
                        if (editText.getText().length() > 0)
                            editText.setSelection(editText.getText().length());
                    }
                }
            }
        });

        emoticonSwitch = (Button) findViewById(R.id.btn_switch);
        emoticonSwitch.setOnClickListener(toolbarClickListener);

        // The popup is as tall as the keyboard_height dimension, the same amount used as bottom
        // padding when the panel opens, so the panel takes the keyboard's place.
        int kbdHeight = (int) getContext().getResources().getDimension(R.dimen.keyboard_height);

        emoticonPopup = new PopupWindow(new SystemEmoticonPanel(getContext(), new EmoticonPanelListener() {
            @Override
            public void onDelete() {
                // Deletion is done by sending a DEL key-down to the EditText, so it behaves like a
                // normal backspace at the cursor.
                KeyEvent keyEventDown = new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                editText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
            }

            @Override
            public void onEmoticonRelease(Emoticon emoticon) {
            }

            @Override
            public void onEmoticonClick(Emoticon emotion) {
                // Inserts only when no validator is set or the current input passes it. With a
                // limit of 1000, an input already at 1000 units is refused.
                if(validator == null || validator.isValid(getInputText()))
                    EmotionParser.insertEmoticon(getContext(), editText, emotion);

            }

            @Override
            public boolean onEmoticonLongClick(Emoticon emotion) {
                return false;
            }

            @Override
            public void onEmoticonPreview(Emoticon prev, Emoticon current, Drawable drawable) {
            }
        }), ViewGroup.LayoutParams.MATCH_PARENT, kbdHeight);
        emoticonPanelContainer = findViewById(R.id.ll_emotion_control_panel);
        ratingLayout = (RelativeLayout) findViewById(R.id.ll_ratingbar);
        // The rating row exists only for book type 1; for every other type it is hidden and the
        // rating bar is never set up.
        if(book.getBookType() == 1){
            ratingLayout.setVisibility(View.VISIBLE);
            initRatingBar();
        }else
            ratingLayout.setVisibility(View.GONE);
    }

    /**
     * Exposes the underlying Dialog so callers can attach listeners, such as a key listener, that
     * this wrapper does not offer.
     */
    public Dialog getDialogInstance(){
        return dialog;
    }

    private void initRatingBar(){
        // Rating changes are reported to onRatingBarDelayChanged after a delay of 500 rather than
        // on every touch movement.
        ratingBar.setRatingChangedDelaytime(500);
        String[] ratingTexts = ReaderApplication.getApplicationImp()
                .getResources().getStringArray(R.array.rating_score_intro);
        if(ratingTexts.length > 0){
            // The first caption from rating_score_intro is replaced with a prompt; the rest are
            // passed to the bar unchanged together with the text view that shows them.
            ratingTexts[0] = "评价一下本书";
        }
        ratingBar.setRatingText(ratingText, ratingTexts);
        ratingBar.setOnRatingBarDelayChangedListener(new ReaderRatingBar.OnRatingBarDelayChangedListener() {
            @Override
            public boolean onRatingChanged(RatingBar ratingBar, float f) {
                return false;
            }

            @Override
            public void onRatingBarDelayChanged(RatingBar ratingBar, final float rating) {
                Logger.e("onRatingBarDelay", rating + "");
                // A rating below 1 is not uploaded and nothing is shown.
                if (rating < 1) {
                    //评分小于1 不做处理

                } else {
                    // Schedules the score upload for this book. Each callback below posts its work
                    // with runOnUiThread before touching toasts or the rating bar.
                    TaskScheduler.getInstance().schedule(new UploadBookUserScoreTask(
                            book.getBookId(),
                            rating,
                            new ReaderTaskCallback() {
                                @Override
                                public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String result, long l) {
                                    try {
                                        // Reads the server's message and code. A missing code
                                        // becomes -1, which counts as failure: the message is
                                        // still shown as a toast but the rating is not re-applied.
                                        final JSONObject obj = new JSONObject(result);
                                        LoginBlacklistChecker.checkBlackList(obj);
                                        final String msg = obj.optString("msg");
                                        final int code = obj.optInt("code", -1);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Toasts are skipped once the activity is finishing.
                                                if(!activity.isFinishing())
                                                {
                                                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), msg, 0).show();
                                                    if (code >= 0) {
                                                        BookListCommentDialog.this.ratingBar.setRating(rating);
                                                    }
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        // A response that cannot be parsed as JSON gets the same
                                        // network-error toast as a connection error.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(!activity.isFinishing())
                                                    CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                                        "网络异常，请稍后重试", 0).show();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!activity.isFinishing())
                                                CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                                    "网络异常，请稍后重试", 0).show();
                                        }
                                    });
                                }
                            }
                    ));
                }
            }
        });
    }


    /**
     * As a field initializer, this runs before the constructor body, so it is already set when the
     * emoticon switch registers it.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.btn_switch: {
                    // Toggles between panel and keyboard. Closing the panel brings the keyboard
                    // back. Opening it pins the popup to the bottom of the dialog window, turns
                    // the icon green, hides the keyboard and pads the container so the content
                    // sits above the popup.
                    if (emoticonPopup.isShowing()) {
                        hideEmoticonPanel();
                        DisplayUtils.KeyboardUtils.showKeyboard(editText, getContext());
                    } else {
                        emoticonPopup.showAtLocation(getDialogWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                        emoticonSwitch.setBackgroundResource(R.drawable.bookclub_emotion_green);
                        DisplayUtils.KeyboardUtils.hideKeyboard(editText.getWindowToken(), getContext());
                        emoticonPanelContainer.setPadding(0, 0, 0, (int) getContext().getResources().getDimension(R.dimen.keyboard_height));
                    }
                    break;
                }

                default:
                    break;
            }
            StatProxy.onClick(view);
        }
    };

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public void setPositiveButton(int resid, final OnClickListener listener) {
        setPositiveButton(getContext().getString(resid), listener);
    }

    /**
     * Makes the button visible. The click passes this dialog and BUTTON_POSITIVE to the listener;
     * with a null listener the click only records the statistic.
     */
    public void setPositiveButton(String text, final OnClickListener listener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onClick(BookListCommentDialog.this, BUTTON_POSITIVE);
                StatProxy.onClick(view);
            }
        });
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public void setNegativeButton(int resid, final OnClickListener listener) {
        setNegativeButton(getContext().getString(resid), listener);
    }

    /**
     * Makes the button visible and reports clicks with BUTTON_NEGATIVE; a null listener is skipped
     * the same way.
     */
    public void setNegativeButton(String text, final OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onClick(BookListCommentDialog.this, BUTTON_NEGATIVE);
                StatProxy.onClick(view);
            }
        });
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public Window getDialogWindow() {
        return dialog.getWindow();
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    /**
     * Null is ignored and leaves both the field and the EditText unchanged. Otherwise the text is
     * shown with emoticons parsed, the cursor goes to the end, and the text is kept as the
     * original. Because setText runs the watcher, a validator set beforehand would also trim this
     * text.
     */
    public void setCommentText(String commentText){
        if (commentText != null) {
            editText.setText(EmotionParser.parse(getContext(), commentText, editText.getTextSize()));
            editText.setSelection(editText.getText().length());
            this.commentText = commentText;
        }
    }

    public String getInputText(){
        return editText.getText().toString();
    }

    /**
     * Returns "" for null or empty, so callers can compare it with getInputText without a null
     * check.
     */
    public String getOriginalText(){
        return TextUtils.isEmpty(commentText)?"":commentText;
    }

    /**
     * Reverses what opening the panel does: closes the popup, turns the icon back to gray and
     * removes the bottom padding.
     */
    private void hideEmoticonPanel() {
        emoticonPopup.dismiss();
        emoticonSwitch.setBackgroundResource(R.drawable.bookclub_emotion_gray);
        emoticonPanelContainer.setPadding(0, 0, 0, 0);
    }

    @Override
    public void show(){
        super.show();
    }

    @Override
    public void onDismiss() {
        // Closes the popup along with the dialog so it is not left on screen by itself.
        if (emoticonPopup != null && emoticonPopup.isShowing())
            hideEmoticonPanel();
        super.onDismiss();
    }

    public void setValidator(CommentInputValidator validator){
        this.validator = validator;
    }
}
