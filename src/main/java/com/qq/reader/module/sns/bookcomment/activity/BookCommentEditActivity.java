/*
 * Edits one comment, or in ask mode one question to an author, and routes the result by mode.
 * onCreate reads the mode and any preset topic, picture and text from the intent, then wires the
 * emoticon panel and the buttons. The picker screens those buttons start report back through
 * onActivityResult, which fills the pictures, topic or linked-book fields and redraws the
 * attachment line. send checks for text and login. In ask mode it queues an AudioQuestionQuizTask
 * whose callback reports only through mHandler messages to handleMessageImp; otherwise it packs
 * the JSON into the result intent and finishes.
 */
package com.qq.reader.module.sns.bookcomment.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.Emoticon;
import com.qq.reader.common.emotion.EmoticonPanelListener;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.emotion.SystemEmoticonPanel;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.AudioQuestionQuizTask;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.module.sns.bookcomment.imgs.CommentImageHelper;
import com.qq.reader.view.CustomToast;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The comment box: the text, emoticons from the panel (put in as their codes and shown as their
 * images), pictures from the gallery and a topic from the topic list. A comment goes back to the
 * screen that opened it (COMMIT_COMMENT_CONTENT, the JSON that PostTopicTask posts), which
 * publishes it. Asking an author (MODE_ASK) sends the question from here, with a book of the
 * author's linked to it.
 */
public class BookCommentEditActivity extends ReaderBaseActivity {

    /**
     * A missing value falls back to MODE_COMMENT, so callers that pass nothing get the comment
     * box.
     */
    public static final String KEY_MODE = "comment_edit_mode";
    public static final int MODE_COMMENT = 0;
    public static final int MODE_ASK = 1;
    /** the comment of a book or club comes back under this request code */
    public static final int REQUEST_COMMENT = 1002;

    /**
     * These codes tell onActivityResult which picker answered.
     */
    private static final int REQUEST_PICTURE = 3001;
    private static final int REQUEST_TOPIC = 3002;
    private static final int REQUEST_BOOK = 3003;
    /**
     * Checked only before the gallery opens; a preset picture from the extras counts toward the
     * three.
     */
    private static final int MAX_PICTURES = 3;
    /**
     * Posted by the ask task's callback and handled in handleMessageImp, so the views are only
     * touched from there.
     */
    private static final int MSG_ASKED = 3101;
    private static final int MSG_ASK_FAILED = 3102;

    /**
     * Read once in onCreate; it decides which buttons show and which branch send takes.
     */
    private int mode;
    private EditText editText;
    private TextView attachView;
    private View panelContainer;
    /**
     * Holds the preset picture plus each gallery copy; its size drives the limit check and the
     * attachment text.
     */
    private final ArrayList<ImageItem> pictures = new ArrayList<ImageItem>();
    private String topicName;
    /**
     * Sent only together with a non-empty topicName.
     */
    private long topicId;
    /**
     * Stays 0 until the book picker returns a bid; it goes to the question task and back into the
     * picker when it is reopened.
     */
    private long linkedBookId;
    private String linkedBookName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_comment_edit_layout);
        // With no extras, an empty bundle makes every read below return its default (MODE_COMMENT,
        // null, 0) instead of failing.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        mode = extras.getInt(KEY_MODE, MODE_COMMENT);
        topicName = extras.getString("aggtopicName");
        topicId = extras.getLong("aggtopicId");
        // The preset picture gets only a path; no size is read for it, unlike the items
        // copyPicture makes.
        if (!TextUtils.isEmpty(extras.getString("PARA_TYPE_IMAGE_PATH"))) {
            ImageItem picture = new ImageItem();
            picture.path = extras.getString("PARA_TYPE_IMAGE_PATH");
            pictures.add(picture);
        }

        editText = (EditText) findViewById(R.id.comment_edit);
        attachView = (TextView) findViewById(R.id.comment_attach);
        panelContainer = findViewById(R.id.comment_emotion_panel);
        ((TextView) findViewById(R.id.comment_title)).setText(mode == MODE_ASK ? R.string.comment_edit_ask_title : R.string.comment_edit_title);
        editText.setHint(mode == MODE_ASK ? R.string.comment_edit_ask_hint : R.string.comment_edit_hint);
        String content = extras.getString("PARA_TYPE_TOPIC_CONTENT");
        if (!TextUtils.isEmpty(content)) {
            // Preset text is parsed so emoticon codes show as images sized to the edit box's text.
            editText.setText(EmotionParser.parse(this, content, editText.getTextSize()));
        }

        ((ViewGroup) panelContainer).addView(new SystemEmoticonPanel(this, new EmoticonPanelListener() {
            @Override
            public void onDelete() {
                // The panel's delete sends a DEL key-down to the edit box, so it removes text
                // exactly as the keyboard's backspace would.
                editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }

            @Override
            public void onEmoticonClick(Emoticon emoticon) {
                EmotionParser.insertEmoticon(BookCommentEditActivity.this, editText, emoticon);
            }

            @Override
            public boolean onEmoticonLongClick(Emoticon emoticon) {
                return false;
            }

            @Override
            public void onEmoticonPreview(Emoticon emoticon, Emoticon preEmoticon, Drawable drawable) {
            }

            @Override
            public void onEmoticonRelease(Emoticon emoticon) {
            }
        }));
        findViewById(R.id.comment_emotion_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emoticon button toggles the panel between VISIBLE and GONE.
                panelContainer.setVisibility(panelContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        View pictureButton = findViewById(R.id.comment_pic_btn);
        View topicButton = findViewById(R.id.comment_topic_btn);
        View bookButton = findViewById(R.id.comment_book_btn);
        // Ask mode shows only the book button; comment mode shows only the picture and topic
        // buttons.
        pictureButton.setVisibility(mode == MODE_ASK ? View.GONE : View.VISIBLE);
        topicButton.setVisibility(mode == MODE_ASK ? View.GONE : View.VISIBLE);
        bookButton.setVisibility(mode == MODE_ASK ? View.VISIBLE : View.GONE);
        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three pictures already attached, a toast naming the limit of 3 is shown and
                // the gallery is not opened.
                if (pictures.size() >= MAX_PICTURES) {
                    CustomToast.makeToast(BookCommentEditActivity.this, getString(R.string.comment_edit_pictures_full, MAX_PICTURES),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any app that offers images can answer; the returned Uri is copied in
                // onActivityResult.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(pick, REQUEST_PICTURE);
            }
        });
        topicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookCommentEditActivity.this, NativeBookStoreTwoLevelActivity.class);
                // The page name picks which list the two-level store screen shows; its pick comes
                // back as a "data" bundle.
                intent.putExtra("KEY_JUMP_PAGENAME", "topicselect");
                intent.putExtra("LOCAL_STORE_IN_TITLE", getString(R.string.comment_edit_topic));
                startActivityForResult(intent, REQUEST_TOPIC);
            }
        });
        bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookCommentEditActivity.this, NativeBookStoreTwoLevelActivity.class);
                intent.putExtra("KEY_JUMP_PAGENAME", "questionlinkbook");
                intent.putExtra("LOCAL_STORE_IN_TITLE", getString(R.string.comment_edit_link_book));
                // The author id from this screen's intent (0 if absent) and the currently linked
                // book are passed on to the book list.
                intent.putExtra("audio_authorid", getIntent().getLongExtra("audio_authorid", 0));
                intent.putExtra("URL_BUILD_PERE_BOOK_ID", linkedBookId);
                startActivityForResult(intent, REQUEST_BOOK);
            }
        });
        findViewById(R.id.comment_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        showAttachments();
    }

    /** the pictures, topic or linked book the comment carries */
    private void showAttachments() {
        // With topic "Travel", two pictures and linked book "Sea", the line reads "#Travel# " plus
        // the pictures string for 2, then "《Sea》".
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(topicName)) {
            text.append('#').append(topicName).append("# ");
        }
        if (!pictures.isEmpty()) {
            text.append(getString(R.string.comment_edit_pictures, pictures.size()));
        }
        if (!TextUtils.isEmpty(linkedBookName)) {
            text.append('《').append(linkedBookName).append('》');
        }
        // When nothing is attached the builder is empty and the line is cleared.
        attachView.setText(text);
    }

    private void send() {
        // The string holds the emoticons' codes, which are what gets posted.
        final String content = editText.getText().toString();
        // Content that EmotionParser.hasText rejects only shows a toast; nothing is sent.
        if (!EmotionParser.hasText(content)) {
            CustomToast.makeToast(this, R.string.comment_edit_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            // When logged out, send is stored as the login's next task and runs again only on
            // result 1, rereading the box's current text.
            setLoginNextTask(new LoginCallback2() {
                @Override
                public void onLoginResult(int result) {
                    if (result == 1) {
                        send();
                    }
                }
            });
            startLogin();
            return;
        }
        if (mode == MODE_ASK) {
            // The author id comes from the opening intent and is 0 when absent.
            long authorId = getIntent().getLongExtra("audio_authorid", 0);
            // linkedBookId is 0 when no book was linked.
            TaskScheduler.getInstance().addTask(new AudioQuestionQuizTask(content, 0, authorId, linkedBookId, new ReaderTaskCallback() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task, String str, long time) {
                    String msg = null;
                    try {
                        JSONObject json = new JSONObject(str);
                        // msg is read before the code check, so the server's text can also be
                        // shown on failure.
                        msg = json.optString("msg");
                        if (json.optInt("code", -1) == 0) {
                            mHandler.obtainMessage(MSG_ASKED, msg).sendToTarget();
                            return;
                        }
                    } catch (Exception ignored) {
                    }
                    // Reached on a nonzero code or a parse error; msg is null when the JSON could
                    // not be read.
                    mHandler.obtainMessage(MSG_ASK_FAILED, msg).sendToTarget();
                }

                @Override
                public void onConnectionError(ReaderProtocolTask task, Exception e) {
                    mHandler.obtainMessage(MSG_ASK_FAILED).sendToTarget();
                }
            }));
            // Ask mode sets no result; the screen closes only when MSG_ASKED arrives.
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("content", content);
            // The title is always sent as an empty string.
            body.put("title", "");
            // The topic keys are added only when a topic is set.
            if (!TextUtils.isEmpty(topicName)) {
                body.put("aggtopicName", topicName);
                body.put("aggtopicId", topicId);
            }
        } catch (Exception ignored) {
        }
        // the signal the comment is shown under until the server's answer replaces it
        String signal = String.valueOf(System.currentTimeMillis());
        // The signal is put in its own try, so a failure above does not drop it.
        try {
            body.put("signal", signal);
        } catch (Exception ignored) {
        }
        // The attached pictures go into the body under "comment_imgs_local".
        CommentImageHelper.putImageList("comment_imgs_local", body, pictures);
        Intent data = new Intent();
        data.putExtra("COMMIT_COMMENT_CONTENT", body.toString());
        // The same value as the body's signal, passed on its own so the caller can find the
        // placeholder.
        data.putExtra("COMMIT_COMMENT_FAKECOMMITID", signal);
        // The task key and book id are echoed from the opening intent; a missing book id becomes
        // 0.
        data.putExtra("KEY_TASK_KEY", getIntent().getStringExtra("KEY_TASK_KEY"));
        data.putExtra("URL_BUILD_PERE_BOOK_ID", getIntent().getLongExtra("URL_BUILD_PERE_BOOK_ID", 0));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case MSG_ASKED:
                CustomToast.makeToast(this, R.string.comment_edit_asked, Toast.LENGTH_SHORT).show();
                // Finishing only on success keeps the text in the box after a failure.
                finish();
                return true;
            case MSG_ASK_FAILED:
                // A failure shows the server's msg when it is non-empty; a connection error sends
                // no obj, so the default text appears.
                String text = TextUtils.isEmpty((String) msg.obj) ? getString(R.string.comment_edit_ask_failed) : (String) msg.obj;
                CustomToast.makeToast(this, text, Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves every field as it was and skips the redraw.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // If the copy fails, nothing is added and no message is shown.
        if (requestCode == REQUEST_PICTURE && data.getData() != null) {
            ImageItem item = copyPicture(data.getData());
            if (item != null) {
                pictures.add(item);
            }
        } else if (requestCode == REQUEST_TOPIC) {
            // A new topic replaces any earlier one.
            Bundle topic = data.getBundleExtra("data");
            topicName = topic.getString("aggtopicName");
            topicId = topic.getLong("id");
        } else if (requestCode == REQUEST_BOOK) {
            // bid defaults to 0 when absent.
            linkedBookId = data.getLongExtra("bid", 0);
            linkedBookName = data.getStringExtra("bookName");
        }
        // Redrawn after any of the three results.
        showAttachments();
    }

    /**
     * A copy of the picked picture in the app's temp folder, with its size; null when it can't be
     * read.
     */
    private ImageItem copyPicture(Uri uri) {
        // The millisecond prefix keeps two picks of the same file apart, e.g.
        // "comment_<millis>_IMG_1.jpg" when the provider reports the name "IMG_1.jpg".
        String name = "comment_" + System.currentTimeMillis();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                // getName keeps only the part after the last separator, so a reported name
                // "a/b.jpg" becomes "b.jpg" and the copy lands directly in commentpic.
                name = name + "_" + new File(cursor.getString(0)).getName();
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The commentpic folder under the cache directory is created if it is missing.
        File file = new File(new File(getCacheDir(), "commentpic"), name);
        file.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Any read or write error returns null, which onActivityResult treats as nothing
            // picked; the finally block still closes both streams.
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so the size is read without loading the pixels; for data
        // that cannot be decoded, Android reports -1 for both dimensions.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        item.width = options.outWidth;
        item.height = options.outHeight;
        return item;
    }
}
