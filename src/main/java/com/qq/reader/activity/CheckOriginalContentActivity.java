/*
 * Shows the decoded text of one book chapter, with an optional highlighted span, or a status panel
 * when the text cannot be shown. onCreate reads the intent extras and sets up the header, and only
 * status 1 goes on to load the chapter. Loading either reads a cached chapter file or schedules a
 * download task, and this activity receives that task's callbacks, which post the file path back.
 * Each step and each view switch is posted to mHandler as a message id that handleMessageImp acts
 * on. Byte offsets from the intent are turned into character indexes on the decoded text and then
 * shifted past the title line before highlighting.
 */
package com.qq.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.report.ChildCountReporter;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.utils.codec.DataDecoder;
import com.qq.reader.cservice.onlineread.OnlineChapterCallback;
import com.qq.reader.cservice.onlineread.OnlineChapterDownloadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomlayoutHighLightTextView;
import com.qq.reader.view.EmptyView;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;

import org.apache.http.util.EncodingUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Acts as the OnlineChapterCallback for the download tasks it creates, so download results arrive
 * back here.
 */
public class CheckOriginalContentActivity extends ReaderBaseActivity implements OnlineChapterCallback {
    private TextView headerTitle;
    private String bookName;
    private String chapterName;
    private ImageView headerBackButton;
    private RelativeLayout normalLayout;
    private RelativeLayout specialLayout;
    private TextView normalChapterName;
    private CustomlayoutHighLightTextView normalContentView;
    private TextView specialChapterName;
    private LinearLayout specialContainer;
    private TextView specialMessageText;
    private LinearLayout noPurchaseContainer;
    private ScrollView scrollView;
    private View loadingLayout;
    private EmptyView loadFailedView;
    /**
     * 章节文件载入
     */
    private final int MSG_LOAD_FILE = 1;
    /**
     * 章节下载任务开启
     */
    private final int MSG_DOWNLOAD = 2;
    /**
     * 显示loading页面
     */
    private final int MSG_SHOW_LOADING = 3;
    /**
     * 显示下载失败页面
     */
    private final int MSG_SHOW_FAILED = 4;
    /**
     * 展示章节内容
     */
    private final int MSG_SHOW_CONTENT = 5;
    /**
     * 显示未购买状态
     */
    private final int MSG_SHOW_NO_PURCHASE = 6;
    /**
     * 原文状态值
     */
    private int originalStatus;
    /**
     * Character indexes of the highlight, or -1 when the byte offsets did not land on a character
     * boundary. They are first computed over the whole decoded text and then shifted to be
     * relative to the body after the title line.
     */
    private int highLightStart = -1;
    private int highLightEnd = -1;
    /**
     * UTF-8 byte offsets into the decoded chapter text, read from the intent. They stay 0 when the
     * extras are absent.
     */
    private int startOffset;
    private int endOffset;
    /**
     * -1 marks an id the intent did not supply, and startLoadChapter does nothing while either id
     * is -1.
     */
    private long bookId = -1;
    private int chapterId = -1;


    /**
     * Full decoded chapter text, with the title line first, followed by a CRLF and then the body.
     */
    private String originalContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, and the extras must be read before
        // updateHeaderAndStatus, because that method depends on bookName, chapterName and
        // originalStatus.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_original_content_layout);
        initViews();
        readIntentExtras();
        updateHeaderAndStatus();
        if (originalStatus == 1) {
            startLoadChapter();
        }
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_FILE:
                String path = (String) msg.obj;
                // loadContentFromFile already turns its own exceptions into MSG_SHOW_FAILED, so
                // this catch mostly handles an IOException thrown by close() in its finally block.
                try {
                    loadContentFromFile(path);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(MSG_SHOW_FAILED);
                }
                break;
            case MSG_DOWNLOAD:
                OnlineTag tag = (OnlineTag) msg.obj;
                startDownloadTask(tag);
                break;
            case MSG_SHOW_LOADING:
                showLoading();
                break;
            case MSG_SHOW_FAILED:
                showLoadFailed();
                break;
            case MSG_SHOW_CONTENT:
                showNormalContent();
                break;
            case MSG_SHOW_NO_PURCHASE:
                showNoPurchaseView();
                break;
            default:
                break;
        }
        return super.handleMessageImp(msg);
    }

    /**
     * Reused for the failure codes from the download callbacks. Unlike status -3 in
     * updateHeaderAndStatus, it keeps the chapter name visible above the no-purchase panel.
     */
    private void showNoPurchaseView() {
        loadFailedView.setVisibility(View.GONE);
        normalLayout.setVisibility(View.GONE);
        specialLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);

        specialChapterName.setVisibility(View.VISIBLE);
        specialChapterName.setText(chapterName);
        specialContainer.setVisibility(View.GONE);
        noPurchaseContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 从文件载入内容
     */
    private void loadContentFromFile(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        DataInputStream fi = null;
        try {
            File f = new File(path);
            // The whole file is read into one array sized from File.length(), so the file must fit
            // in an int-sized array.
            byte[] content = new byte[(int) f.length()];
            fi = new DataInputStream(new FileInputStream(f));
            fi.readFully(content);
            byte[] originalContentByte = DataDecoder.decode(content);
            // The String is built with the platform default charset. computeHighLightOffsets then
            // counts UTF-8 bytes on that String, so the offsets line up only if the decoded text
            // is UTF-8.
            originalContent = new String(originalContentByte);
            computeHighLightOffsets();
            // Text without a CRLF leaves the views unchanged and posts no message, so the loading
            // view stays up.
            if (originalContent != null && originalContent.length() > 0 && originalContent.contains("\r\n")) {
                String[] res = originalContent.split("\r\n");
                if (res != null && res.length > 0) {
                    String tempChapterName = res[0];
                    normalChapterName.setText(tempChapterName);
                    // The body starts just after the first CRLF. For "Ch1\r\nText…" startIndex is
                    // 5, so a highlight computed as 12..20 on the whole text becomes 7..15 on the
                    // body.
                    int startIndex = originalContent.indexOf("\r\n") + 2;
                    int endIndex = originalContent.length();
                    String normalContent = originalContent.substring(startIndex, endIndex);
                    if (highLightStart != -1 && highLightEnd != -1) { // 存在选中文字索引，只展示对应位置的文字高亮

                        highLightStart = highLightStart - startIndex;
                        highLightEnd = highLightEnd - startIndex;
                        normalContentView.setHighLightInfo(highLightStart, highLightEnd, Color.parseColor("#33FFAA00"));
                        normalContentView.setText(normalContent);
                        // The delay gives the view time to lay out the new text before
                        // getJumpHeight is read for the scroll target.
                        normalContentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, normalContentView.getJumpHeight());
                            }
                        }, 500);
                    } else {
                        normalContentView.setText(normalContent);
                    }
                    mHandler.sendEmptyMessage(MSG_SHOW_CONTENT);
                }
            }
        } catch (Exception e) {
            mHandler.sendEmptyMessage(MSG_SHOW_FAILED);
        } finally {
            if (fi != null) {
                fi.close();
            }
        }
    }

    /**
     * 显示正常页面
     */
    private void showNormalContent() {
        loadFailedView.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
        specialLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 解析意图数据
     */
    private void readIntentExtras() {
        // A null intent returns with every field at its default. A missing extras bundle closes
        // the activity instead.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle cmdExtras = intent.getExtras();
        if (cmdExtras == null) {
            finish();
            return;
        }
        if (cmdExtras.containsKey("original_content_status")) {
            originalStatus = cmdExtras.getInt("original_content_status");
            ChildCountReporter.report(originalStatus);
        }
        if (cmdExtras.containsKey("original_content_book_name")) {
            bookName = cmdExtras.getString("original_content_book_name");
        }
        if (cmdExtras.containsKey("original_content_chapter_name")) {
            chapterName = cmdExtras.getString("original_content_chapter_name");
        }
        if (cmdExtras.containsKey("original_content_book_id")) {
            bookId = cmdExtras.getLong("original_content_book_id");
        }
        if (cmdExtras.containsKey("original_content_chapter_id")) {
            // The chapter id arrives as a long and is narrowed to int, which matches
            // OnlineTag.setChapterId.
            chapterId = (int) cmdExtras.getLong("original_content_chapter_id");
        }
        if (cmdExtras.containsKey("original_content_start_offset")) {
            startOffset = cmdExtras.getInt("original_content_start_offset");
        }
        if (cmdExtras.containsKey("original_content_end_offset")) {
            endOffset = cmdExtras.getInt("original_content_end_offset");
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        headerTitle = findViewById(R.id.profile_header_title);
        headerBackButton = findViewById(R.id.profile_header_left_back);
        normalLayout = findViewById(R.id.rl_original_content_normal);
        specialLayout = findViewById(R.id.rl_original_content_special);
        normalChapterName = findViewById(R.id.tv_original_content_normal_chapter_name);
        normalContentView = findViewById(R.id.tv_original_content_normal_chapter_content);
        specialChapterName = findViewById(R.id.tv_original_content_special_chapter_name);
        specialContainer = findViewById(R.id.ll_original_content_special);
        specialMessageText = findViewById(R.id.tv_original_content_special);
        noPurchaseContainer = findViewById(R.id.ll_original_content_nobuy_center);
        scrollView = findViewById(R.id.sv_original_content_normal);
        loadingLayout = findViewById(R.id.loading_layout);
        loadFailedView = findViewById(R.id.loading_failed_layout);
        // Tapping the failure view retries the whole load, including the network check.
        loadFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadChapter();
                StatProxy.onClick(v);
            }
        });
    }


    /**
     * 根据参数设置一些状态
     */
    private void updateHeaderAndStatus() {
        headerTitle.setText(bookName);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckOriginalContentActivity.this.finish();
                StatProxy.onClick(v);
            }
        });
        // Status 1 keeps the normal layout and loads content. Statuses 0, -1 and -2 show the
        // chapter name with a fixed message. Status -3 shows only the no-purchase panel. Any other
        // value changes no visibility.
        if (originalStatus != 1) {
            normalLayout.setVisibility(View.GONE);
            specialLayout.setVisibility(View.VISIBLE);
            if (originalStatus == 0) {
                specialChapterName.setVisibility(View.VISIBLE);
                specialChapterName.setText(chapterName);
                specialContainer.setVisibility(View.VISIBLE);
                specialMessageText.setText("\u672c\u4e66\u6682\u4e0d\u652f\u6301\u67e5\u770b\u539f\u6587");
                noPurchaseContainer.setVisibility(View.GONE);
            } else if (originalStatus == -3) {
                specialChapterName.setVisibility(View.GONE);
                specialContainer.setVisibility(View.GONE);
                noPurchaseContainer.setVisibility(View.VISIBLE);
            } else if (originalStatus == -1) {
                specialChapterName.setVisibility(View.VISIBLE);
                specialChapterName.setText(chapterName);
                specialContainer.setVisibility(View.VISIBLE);
                specialMessageText.setText("\u5185\u5bb9\u5df2\u5220\u9664\u6216\u4e0d\u5b58\u5728");
                noPurchaseContainer.setVisibility(View.GONE);
            } else if (originalStatus == -2) {
                specialChapterName.setVisibility(View.VISIBLE);
                specialChapterName.setText(chapterName);
                specialContainer.setVisibility(View.VISIBLE);
                specialMessageText.setText("\u7531\u4e8e\u7248\u6743\u9650\u5236\uff0c\u672c\u4e66\u6682\u4e0d\u63d0\u4f9b\u9884\u89c8");
                noPurchaseContainer.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 开始下载原文对应的章节内容
     */
    private void startLoadChapter() {
        // Without both ids there is no chapter path to read or download, so the screen stays as
        // updateHeaderAndStatus left it.
        if (bookId == -1 || chapterId == -1) {
            return;
        }
        mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        // Network availability is checked before the cache, so even a chapter already on disk
        // shows the failure view while offline.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            mHandler.sendEmptyMessage(MSG_SHOW_FAILED);
        } else {
            // Only the book id and chapter id are set here. getChapterPath depends on them to find
            // the cached file.
            OnlineTag tag = new OnlineTag(String.valueOf(bookId), "", 0L);
            tag.setChapterId(chapterId);
            if (tag != null) {
                String path = tag.getChapterPath();
                File file = new File(path);
                // An empty file counts as absent and triggers a fresh download.
                if (file.exists() && file.length() > 0) {
                    Message msg = Message.obtain();
                    msg.what = MSG_LOAD_FILE;
                    msg.obj = path;
                    // Both branches wait 500 ms after MSG_SHOW_LOADING, so the loading view is
                    // shown before any file work starts.
                    mHandler.sendMessageDelayed(msg, 500);
                } else {
                    Message msg = Message.obtain();
                    msg.what = MSG_DOWNLOAD;
                    msg.obj = tag;
                    mHandler.sendMessageDelayed(msg, 500);
                }
            }
        }
    }

    /**
     * 开启下载任务下载该章节
     */
    private void startDownloadTask(OnlineTag tag) {
        if (tag == null) {
            return;
        }
        // This activity is passed as the callback, so onChapterDownloaded or one of the failure
        // callbacks receives the result.
        OnlineChapterDownloadTask downloadTask = new OnlineChapterDownloadTask(tag, this);
        TaskScheduler.getInstance().addTask(downloadTask);
    }


    public CheckOriginalContentActivity() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 将UTF-8字节偏移换算为字符索引
     */
    private void computeHighLightOffsets() {
        // Walks the characters one by one while keeping a running UTF-8 byte count. A character
        // gets an index when the count before it equals startOffset or endOffset. For "a中b", the
        // counts are 0, 1 and 4, so startOffset 1 and endOffset 4 give highLightStart 1 and
        // highLightEnd 2.
        if (TextUtils.isEmpty(originalContent)) {
            return;
        }
        int offset = 0;
        boolean hitStart = false;
        for (int i = 0; i < originalContent.length(); i++) {
            if (offset == startOffset) {
                highLightStart = i;
                hitStart = true;
            }
            // If the count skips past startOffset without matching it, the offset falls inside a
            // multi-byte character, so the loop stops and highLightStart stays -1.
            if (offset > startOffset && !hitStart) {
                break;
            }
            if (offset == endOffset) {
                highLightEnd = i;
            }
            // Once past endOffset no later character can match, so scanning stops early. An
            // endOffset equal to the total byte length is never matched, because the loop ends
            // first.
            if (offset > endOffset) {
                break;
            }
            // One UTF-16 unit is measured at a time, so a surrogate pair is measured as two
            // separate units.
            String word = originalContent.substring(i, i + 1);
            offset += EncodingUtils.getBytes(word, "utf-8").length;
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onFilesReceived(List<ReadOnline.ReadOnlineFile> files) {

    }

    @Override
    public void onChapterChanged(OnlineTag tag) {

    }

    /**
     * Download success re-enters the same MSG_LOAD_FILE path used for a cached file, but without
     * the 500 ms delay.
     */
    @Override
    public void onChapterDownloaded(OnlineTag tag, OnlineChapterDownloadTask task) {
        if (tag != null) {
            String path = tag.getChapterPath();
            Message msg = Message.obtain();
            msg.what = MSG_LOAD_FILE;
            msg.obj = path;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onChapterDownloadFailed(OnlineTag onlineTag, ReadOnline.ReadOnlineResult result, OnlineChapterDownloadTask task) {
        // Only the listed return codes switch to the no-purchase view, and this list has two more
        // codes than onChapterRequestFailed. Any other code posts no message.
        int returnCode = result.getReturnCode();
        if (returnCode == -5 || returnCode == -6 || returnCode == -7 || returnCode == -9 || returnCode == -8
                || returnCode == -107 || returnCode == -108) {
            mHandler.sendEmptyMessage(MSG_SHOW_NO_PURCHASE);
        }

    }

    /**
     * showLoading and showLoadFailed each make exactly one of the four top-level views visible.
     */
    protected void showLoading() {
        loadFailedView.setVisibility(View.GONE);
        normalLayout.setVisibility(View.GONE);
        specialLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    protected void showLoadFailed() {
        normalLayout.setVisibility(View.GONE);
        specialLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadFailedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChapterRequestFailed(OnlineTag tag, ReadOnline.ReadOnlineResult result) {
        // These are the same codes as in onChapterDownloadFailed without -107 and -108. Any other
        // code posts no message.
        int returnCode = result.getReturnCode();
        if (returnCode == -5 || returnCode == -6 || returnCode == -7 || returnCode == -9 || returnCode == -8) {
            mHandler.sendEmptyMessage(MSG_SHOW_NO_PURCHASE);
        }
    }

    @Override
    public void onChapterResult(OnlineTag onlineTag, ReadOnline.ReadOnlineResult result) {

    }
}
