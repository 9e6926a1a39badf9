/*
 * Shows a feedback panel for one recommended book. The panel holds up to six server-supplied
 * dislike reasons, two per row across three rows, plus an add-to-shelf action and a not-interested
 * action. bindBookAt must run before any click, because onClick reads the bookId, position,
 * bookData and reasonList it stores. A click notifies the DislikeListener. For dislike choices,
 * shouldRemove() decides whether supplyBook() asks the server for a replacement book. Every
 * handled click also sends a report through reportReason. A replacement book arrives
 * asynchronously and is handed to the listener on the main thread after a short delay.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.FeedRecommendReportReasonTask;
import com.qq.reader.common.readertask.protocol.FeedRecommendSupplyBookTask;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.module.feed.subtab.recommend.model.DislikeReason;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.mask.MaskUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedRecommendGuessLikeMoreContentView extends HookLinearLayout
        implements View.OnClickListener {

    private Context context;

    private RelativeLayout reasonLineOne;
    private RelativeLayout reasonLineTwo;
    private RelativeLayout reasonLineThree;

    private View dividerBottom;

    private TextView reasonItemOne;
    private TextView reasonItemTwo;
    private TextView reasonItemThree;
    private TextView reasonItemFour;

    private TextView reasonItemFive;
    private TextView reasonItemSix;

    private LinearLayout addShelfLayout;
    private TextView addShelfText;
    private LinearLayout notLikeLayout;

    /**
     * May be null. Every call site checks it before use, so clicks without a listener still send
     * their report.
     */
    private DislikeListener listener;

    /**
     * Reasons of the bound book, where index i feeds reason item i + 1 (index 0 to reasonItemOne,
     * index 5 to reasonItemSix). It starts empty and is replaced by bindBookAt, becoming null when
     * the bound data is null.
     */
    private ArrayList<DislikeReason> reasonList;
    /**
     * bindBookAt overwrites this only when the bound data is non-null, so binding null keeps the
     * previous id.
     */
    private String bookId;
    private ImageView nightMask;

    /**
     * Codes sent through reportReason for the two fixed actions. Clicks on server-supplied reasons
     * send that reason's getId() through the same parameter instead.
     */
    private final int addShelfType = 1;
    private final int notLikeType = 2;
    /**
     * List position given to bindBookAt, or -1 when bound through bindBook. supplyBook sends
     * position + 1.
     */
    private int position;
    private FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData;

    public FeedRecommendGuessLikeMoreContentView(Context context) {
        this(context, null);
    }

    public FeedRecommendGuessLikeMoreContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout with this view as the attached parent, then initViews looks up its
     * children. reasonList starts empty rather than null.
     */
    public FeedRecommendGuessLikeMoreContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        reasonList = new ArrayList<>();
        LayoutInflater.from(context)
                .inflate(R.layout.feed_recommend_guess_like_more_content_view_layout, this, true);
        initViews();
    }

    /**
     * All eight clickable children share this view as their listener, and onClick tells them apart
     * by view id.
     */
    private void initViews() {
        reasonLineOne = (RelativeLayout) findViewById(R.id.rl_dislike_reason_line_1);
        reasonLineTwo = (RelativeLayout) findViewById(R.id.rl_dislike_reason_line_2);
        reasonLineThree = (RelativeLayout) findViewById(R.id.rl_dislike_reason_line_3);

        dividerBottom = findViewById(R.id.divider_bottom);

        //第一行原因
        reasonItemOne = (TextView) findViewById(R.id.tv_dislike_reason_item_1);
        reasonItemTwo = (TextView) findViewById(R.id.tv_dislike_reason_item_2);
        //第二行原因
        reasonItemThree = (TextView) findViewById(R.id.tv_dislike_reason_item_3);
        reasonItemFour = (TextView) findViewById(R.id.tv_dislike_reason_item_4);

        //第三行原因
        reasonItemFive = (TextView) findViewById(R.id.tv_dislike_reason_item_5);
        reasonItemSix = (TextView) findViewById(R.id.tv_dislike_reason_item_6);

        addShelfLayout = (LinearLayout) findViewById(R.id.ll_add_shelf);
        addShelfText = (TextView) findViewById(R.id.tv_add_shelf);
        notLikeLayout = (LinearLayout) findViewById(R.id.ll_not_like);

        reasonItemOne.setOnClickListener(this);
        reasonItemTwo.setOnClickListener(this);
        reasonItemThree.setOnClickListener(this);
        reasonItemFour.setOnClickListener(this);
        reasonItemFive.setOnClickListener(this);
        reasonItemSix.setOnClickListener(this);
        addShelfLayout.setOnClickListener(this);
        notLikeLayout.setOnClickListener(this);

        nightMask = (ImageView) findViewById(R.id.iv_content_view_night_mask);
        // The theme flag is read only here, so the mask reflects the mode active when the view was
        // constructed.
        if (AppConfig.ThemeConfig.nightMode) {
            nightMask.setVisibility(View.VISIBLE);
            Drawable maskDrawable = MaskUtils
                    .createMaskDrawable(R.drawable.feed_recommend_popupwindow_background);
            // When no mask drawable is produced, the mask stays visible with the background the
            // layout gave it.
            if (maskDrawable != null) {
                nightMask.setBackgroundDrawable(maskDrawable);
            }
        } else {
            nightMask.setVisibility(View.GONE);
        }
    }

    public void setListener(DislikeListener listener) {
        this.listener = listener;
    }


    public void bindBook(FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData) {
        bindBookAt(bookData, -1);
    }

    /**
     * Stores the book, sets the shelf button from the local bookmark database and lays out the
     * reasons.
     */
    public void bindBookAt(FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData, int pos) {
        this.bookData = bookData;
        if (this.bookData != null) {
            bookId = this.bookData.getBookId();
        }
        this.position = pos;
        // A stored mark for this book id means the book is already on the shelf. The button then
        // becomes non-clickable, so its clicks no longer reach onClick.
        if (MarkDbHandler.getInstance().getMarkByBookId(bookId) != null) {
            addShelfText.setText("已在书架");
            addShelfLayout.setClickable(false);
        } else {
            addShelfText.setText("加入书架待会看");
            addShelfLayout.setClickable(true);
        }

        reasonList = bookData != null ? bookData.getRecommendList() : null;

        // With at least one reason, every row and item is hidden first and then revealed by count.
        // This stops a reused view from keeping rows left over from a book with more reasons.
        if (reasonList != null && reasonList.size() >= 1) {
            dividerBottom.setVisibility(VISIBLE);
            int dataSize = reasonList.size();
            reasonLineOne.setVisibility(GONE);
            reasonLineTwo.setVisibility(GONE);
            reasonLineThree.setVisibility(GONE);

            reasonItemOne.setVisibility(GONE);
            reasonItemTwo.setVisibility(GONE);
            reasonItemThree.setVisibility(GONE);
            reasonItemFour.setVisibility(GONE);
            reasonItemFive.setVisibility(GONE);
            reasonItemSix.setVisibility(GONE);
            // Each row is made visible together with its odd item, while the even items only
            // toggle themselves. With three reasons, row one shows items 1 and 2, row two shows
            // item 3 alone, and row three stays gone.
            if (dataSize > 0) {
                reasonLineOne.setVisibility(VISIBLE);
                reasonItemOne.setVisibility(VISIBLE);
                reasonItemOne.setText(reasonList.get(0).getText());
            }
            if (dataSize > 1) {
                reasonItemTwo.setVisibility(VISIBLE);
                reasonItemTwo.setText(reasonList.get(1).getText());
            }
            if (dataSize > 2) {
                reasonLineTwo.setVisibility(VISIBLE);
                reasonItemThree.setVisibility(VISIBLE);
                reasonItemThree.setText(reasonList.get(2).getText());
            }
            if (dataSize > 3) {
                reasonItemFour.setVisibility(VISIBLE);
                reasonItemFour.setText(reasonList.get(3).getText());
            }
            if (dataSize > 4) {
                reasonLineThree.setVisibility(VISIBLE);
                reasonItemFive.setVisibility(VISIBLE);
                reasonItemFive.setText(reasonList.get(4).getText());
            }
            if (dataSize > 5) {
                reasonItemSix.setVisibility(VISIBLE);
                reasonItemSix.setText(reasonList.get(5).getText());
            }
        } else {
            // With no reasons, only the rows and the bottom divider are hidden, leaving just the
            // shelf and not-interested actions. Hiding a row also hides its items.
            reasonLineOne.setVisibility(GONE);
            reasonLineTwo.setVisibility(GONE);
            reasonLineThree.setVisibility(GONE);
            dividerBottom.setVisibility(GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Uses onDislike rather than onDislikeReason, and never asks for a replacement book.
            // The book is added through JSAddToBookShelf and reported with code 1.
            case R.id.ll_add_shelf:
                if (listener != null) {
                    listener.onDislike(true, bookId, "加入书架待会看");
                }
                JSAddToBookShelf jsAddToBookShelf = new JSAddToBookShelf(context);
                jsAddToBookShelf.addById(bookId, "true");
                reportReason(addShelfType);
                break;
            // Sends fixed display text and ab text. A replacement is requested only if a listener
            // exists and its shouldRemove() returns true, while the report with code 2 is sent
            // either way.
            case R.id.ll_not_like:
                if (listener != null) {
                    listener.onDislikeReason(true, bookId, "不感兴趣，将减少类似内容推荐", "将减少此类推荐");
                    if (listener.shouldRemove()) {
                        supplyBook();
                    }
                }
                reportReason(notLikeType);
                break;
            // The shown text is read back from the TextView that bindBookAt filled. The ab text
            // and the reported id come from reasonList at the matching index. Item N is visible
            // only when reasonList had more than N − 1 entries at bind time.
            case R.id.tv_dislike_reason_item_1: {
                if (listener != null) {
                    listener.onDislikeReason(true, bookId, reasonItemOne.getText().toString(),
                            reasonList.get(0).getAbText());
                    if (listener.shouldRemove()) {
                        supplyBook();
                    }

                }
                reportReason(reasonList.get(0).getId());
            }
            break;
            case R.id.tv_dislike_reason_item_2: {
                if (listener != null) {
                    listener.onDislikeReason(true, bookId, reasonItemTwo.getText().toString(),
                            reasonList.get(1).getAbText());
                    if (listener.shouldRemove()) {
                        supplyBook();
                    }
                }
                reportReason(reasonList.get(1).getId());
            }
            break;
            case R.id.tv_dislike_reason_item_3: {
                if (listener != null) {
                    listener.onDislikeReason(true, bookId, reasonItemThree.getText().toString(),
                            reasonList.get(2).getAbText());
                    if (listener.shouldRemove()) {
                        supplyBook();
                    }
                }
                reportReason(reasonList.get(2).getId());
            }
            break;
            case R.id.tv_dislike_reason_item_4: {
                if (listener != null) {
                    listener.onDislikeReason(true, bookId, reasonItemFour.getText().toString(),
                            reasonList.get(3).getAbText());
                    if (listener.shouldRemove()) {
                        supplyBook();
                    }
                }
                reportReason(reasonList.get(3).getId());
            }
            break;
            case R.id.tv_dislike_reason_item_5: {
                if (listener != null) {
                    listener.onDislikeReason(true, bookId, reasonItemFive.getText().toString(),
                            reasonList.get(4).getAbText());
                    if (listener.shouldRemove()) {
                        supplyBook();
                    }
                }
                reportReason(reasonList.get(4).getId());
            }
            break;
            case R.id.tv_dislike_reason_item_6: {
                if (listener != null) {
                    listener.onDislikeReason(true, bookId, reasonItemSix.getText().toString(),
                            reasonList.get(5).getAbText());
                    if (listener.shouldRemove()) {
                        supplyBook();
                    }
                }
                reportReason(reasonList.get(5).getId());
            }
            break;
            default:
                break;
        }

        // Runs after the switch for every click, including ids handled by the default branch.
        StatProxy.onClick(v);

    }

    /**
     * Asks the server for one book to fill the slot after the removed one, and does nothing when
     * no book is bound. Bound at position 4, the request carries 5. Bound through bindBook, it
     * carries -1 + 1 = 0.
     */
    private void supplyBook() {
        if (bookData != null) {
            FeedRecommendSupplyBookTask supplyBookTask = new FeedRecommendSupplyBookTask(
                    new ReaderTaskCallback() {
                        @Override
                        public void onConnectionError(ReaderProtocolTask readerProtocolTask,
                                                      Exception exception) {

                        }

                        @Override
                        public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask,
                                                            String s, long l) {
                            // Only the response shape {"content":{"data":[...]}} yields a result,
                            // and only its first element is used. An empty response, missing keys,
                            // an empty array or a parse exception all end without calling the
                            // listener. Connection errors are ignored as well.
                            if (!TextUtils.isEmpty(s)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    JSONObject content = jsonObject.optJSONObject("content");
                                    if (content != null) {
                                        JSONArray data = content.optJSONArray("data");
                                        if (data != null && data.length() > 0) {
                                            JSONObject book = data
                                                    .optJSONObject(0);
                                            // Delivered on the main looper 300 ms later. The
                                            // listener field is read when the runnable runs, so a
                                            // listener set in the meantime receives the book.
                                            new Handler(Looper.getMainLooper())
                                                    .postDelayed(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (listener != null) {
                                                                        // book is null when the first array element is not a
                                                                        // JSON object.
                                                                        listener.onSupplyBook(
                                                                                book);
                                                                    }
                                                                }
                                                            }, 300);

                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    }, bookId, position + 1);
            TaskScheduler.getInstance().addTask(supplyBookTask);
        }
    }

    /**
     * Fire-and-forget report of the reason code for the bound book. Both callbacks are empty, so
     * the server's reply and any error are dropped.
     */
    private void reportReason(int reason) {
        FeedRecommendReportReasonTask reportReasonTask = new FeedRecommendReportReasonTask(
                new ReaderTaskCallback() {
                    @Override
                    public void onConnectionError(ReaderProtocolTask readerProtocolTask,
                                                  Exception exception) {

                    }

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask,
                                                        String s,
                                                        long l) {

                    }
                },
                bookId, reason);
        TaskScheduler.getInstance().addTask(reportReasonTask);
    }


    public interface DislikeListener {

        /**
         * Called only by the add-to-shelf action.
         */
        void onDislike(boolean dislike, String bookId, String showContent);

        /**
         * Called by the not-interested action and the six reason items, with the shown text and
         * its ab text. dislike is always true from this view.
         */
        void onDislikeReason(boolean dislike, String bookId, String showContent,
                             String abText);

        /**
         * Queried right after onDislikeReason. Returning true starts supplyBook.
         */
        boolean shouldRemove();

        /**
         * Receives the first element of the server's data array on the main thread. It can be
         * null.
         */
        void onSupplyBook(JSONObject book);

    }

}
