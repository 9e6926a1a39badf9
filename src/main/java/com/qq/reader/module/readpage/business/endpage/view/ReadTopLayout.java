/*
 * Builds the end-of-book panel in the reader, with a title, read time, heart counter, rating stars
 * and share or circle buttons. onDataReceived parses a JSON card into fields on this view, and
 * onComplete, which has to run after it because it reads book, lays out either the finished or the
 * unfinished state from those fields. Each user action goes through handleButtonClick as an
 * integer code. That method asks for login first when needed, then posts the work to the
 * main-looper handler: 1 and 6 share a rendered image, 3 uploads the rating, and the rest go to
 * handleAction. setTextColor reapplies theme colours and resets both star bars to zero.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.config.ConfigCallbacks;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.LoginNextTask;
import com.qq.reader.common.login.LoginBlacklistChecker;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.UploadBookUserScoreTask;
import com.qq.reader.common.utils.Callback2;
import com.qq.reader.common.utils.ColorUtils;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.widget.ImageUtil;
import com.qq.reader.common.widget.RatingBarView;
import com.qq.reader.liveshow.utils.DensityUtil;
import com.qq.reader.module.medal.SaveImageCallBack;
import com.qq.reader.module.readpage.ReaderThemeView;
import com.qq.reader.module.readpage.business.endpage.contract.EndPageContract;
import com.qq.reader.module.readpage.business.redheart.model.RedHeartData;
import com.qq.reader.module.readpage.business.redheart.view.EndPageRedHeartLayout;
import com.qq.reader.module.readpage.business.redheart.view.RedHeartLayout;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.share.card.ImageShare;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.ShareDialog;
import com.qq.reader.view.CustomToast;
import com.qq.reader.widget.UserCircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for the end-page contract, which delivers data and completion, and as a
 * themed reader view, which receives colour changes. All parsed state lives in package or private
 * fields shared across these callbacks.
 */
public class ReadTopLayout extends HookRelativeLayout implements EndPageContract.EndPageCallback, ReaderThemeView {

    private Context context;
    /**
     * Stays null unless the inflating context is a ReaderPageActivity. Later code such as
     * sendHandlerMessage, handleButtonClick and handleAction calls it without a check, so this
     * view expects that host.
     */
    private ReaderPageActivity activity;

    private Handler handler;
    private EndPageRedHeartLayout redHeartLayout;
    private TextView titleText;
    private TextView readTimeView;
    LinearLayout titleLayout;
    RelativeLayout ratingLayout;
    RatingBarView ratingBar;
    RatingBarView smallRatingBar;
    TextView goCommentText;
    View starLayout;
    TextView ratingText;
    TextView circleText;
    TextView bigButton;
    TextView shareText;
    LinearLayout buttonLayout;

    /**
     * Filled by parse in onDataReceived only when the card has a "beats" object; otherwise it
     * keeps its defaults. setupRedHeart reads it to label the heart button.
     */
    private RedHeartData redHeartData = new RedHeartData();

    /**
     * Set on each onDataReceived. bookNetId is cached from it for statistics, links and the score
     * upload.
     */
    IBook book;
    long bookNetId;
    String userUin;

    /**
     * For a finished book this is true when the read-time text exists. For an unfinished one it
     * needs at least 30 minutes and a logged-in user. It feeds the "origin2" statistic.
     */
    boolean hasReadTime;
    boolean scored;
    /**
     * Server-side score, shown on the stars only when scored is true.
     */
    int score;
    /**
     * optLong gives 0 for a missing key, so after a successful parse this is never null. The share
     * image prints it directly.
     */
    Long readTime;
    /**
     * Only assigned when readTime reaches 30, and never cleared here. An empty value hides the
     * read-time view.
     */
    String readTimeText;
    String userIcon;
    String commentContent;
    boolean hasComment;
    String bubble;
    String userNick;
    /**
     * Starts true. setupShareButton turns it off, and the share dialog's go-to-share callback sets
     * it to whether the action was 6.
     */
    private boolean shareAvailable = true;
    int userType;
    /**
     * The star count picked by the user. uploadScore sends this value, not score.
     */
    float userRating;


    public ReadTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (context instanceof ReaderPageActivity) {
            activity = (ReaderPageActivity) context;
        }
        // Posted work (login follow-ups, upload results) runs on the main looper, so it
        // is free to touch views.
        handler = new Handler(context.getMainLooper());
        initViews();
    }

    private void initViews() {
        // Inflated with this view as the root, so the layout's children are attached here and the
        // lookups below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.reader_endpage_achievement, this);
        redHeartLayout = findViewById(R.id.endpage_red_heart_layout);
        titleLayout = findViewById(R.id.ll_title_endpage);
        titleText = findViewById(R.id.tv_complete_achievement);
        readTimeView = findViewById(R.id.tv_readtime_achievement);

        ratingLayout = findViewById(R.id.rl_rating_endpage);
        ratingBar = findViewById(R.id.ratingbar_rating);
        goCommentText = findViewById(R.id.tv_gocomment_rating);

        starLayout = findViewById(R.id.star_layout);
        smallRatingBar = findViewById(R.id.star_btn);
        ratingText = findViewById(R.id.rating_text);

        bigButton = findViewById(R.id.tv_big_button);
        circleText = findViewById(R.id.tv_circle_endpage);
        shareText = findViewById(R.id.tv_share_endpage);
        buttonLayout = findViewById(R.id.ll_button_endpage);
    }

    // Forwards the heart counts to the reader page handler as message 1283.
    private void sendHandlerMessage(int heartCount, int userHeartCount) {
        // The Message is only borrowed from this view's handler pool. sendMessage on the activity
        // handler retargets it, so the activity handles it, not this view.
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 1283;
            msg.arg1 = heartCount;
            msg.arg2 = userHeartCount;
            if (activity.getHandler() != null) {
                activity.getHandler().sendMessage(msg);
            }
        }
    }

    @Override
    public void onDataReceived(final String cardRoot, IBook book) {
        this.book = book;
        bookNetId = book.getBookNetId();
        JSONObject topJson = null;
        try {
            topJson = new JSONObject(cardRoot);
            JSONObject userinfoJson = topJson.optJSONObject("userinfo");
            if (userinfoJson != null) {
                userNick = userinfoJson.optString("nick");
                userIcon = userinfoJson.optString("icon");
                userUin = userinfoJson.optString("uin");
            } else {
                userNick = "";
                userIcon = "";
                userUin = "";
            }
        } catch (JSONException e) {
            userNick = "";
            userIcon = "";
            userUin = "";
        }
        try {
            // Reuses the object from the first block when it parsed. It only parses again when the
            // first attempt failed.
            topJson = topJson == null ? new JSONObject(cardRoot) : topJson;
            JSONObject beatsJson = topJson.optJSONObject("beats");
            if (beatsJson != null) {
                redHeartData.parse(beatsJson);
            }
            readTime = topJson.optLong("readtime");
            // Example: a readtime of 45 yields the text with 45 minutes. A readtime of 29 or a
            // missing key (0) leaves readTimeText untouched.
            if (readTime >= 30) {
                readTimeText = "累计阅读" + readTime + "分钟";
            }
            bubble = topJson.optString("bubble");

            scored = topJson.optBoolean("isScore");
            // A missing or unparsable score gives 0 and the hasReadTime/hasComment logic below
            // still runs. The cast truncates, so "4.6" becomes 4.
            score = (int) topJson.optDouble("score", 0);

            // Only finished books read the "comment" object. commentContent later becomes the
            // quote on the share image, and a missing comment falls back to a default line there.
            if (book.isFinish()) {
                JSONObject commentJson = topJson.optJSONObject("comment");
                if (commentJson != null) {
                    commentContent = commentJson.optString("content");
                }
                if (!TextUtils.isEmpty(readTimeText)) {
                    hasReadTime = true;
                } else {
                    hasReadTime = false;
                }
                if (!TextUtils.isEmpty(commentContent)) {
                    hasComment = true;
                } else {
                    hasComment = false;
                }
            } else {
                // The unfinished case tests the raw minutes and login state instead of the text,
                // so a value left over in readTimeText does not count here.
                if (readTime >= 30 && LoginManager.isLogin()) {
                    hasReadTime = true;
                } else {
                    hasReadTime = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            score = 0;
        }
    }

    @Override
    public void onComplete() {
        if (getResources().getDisplayMetrics().heightPixels < 1000) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dip2px(activity, 55f);
            titleText.setLayoutParams(layoutParams);
        }

        updateReadTimeView();

        if (book.isFinish()) {
            showFinishedState();
        } else {
            showUnfinishedState();
        }
    }

    /**
     * When isRinghtIcon is true, the count replaces the heart label. The per-user limit is always
     * updated.
     */
    public void setRedHeartNum(boolean isRinghtIcon, int limitnum, int heartCount) {
        if (isRinghtIcon) {
            redHeartLayout.setRedHeartText(heartCount + "");
        }
        redHeartLayout.setRedHeartLimitCount(limitnum);
    }

    public void setRedHeartState(int state) {
        redHeartLayout.addRedHeartCount(state);
    }

    /**
     * Both star bars share one listener, so a tap on either records userRating and triggers action
     * 3. The rating row is shown and the big button hidden whether or not the user is logged in.
     * Only a logged-in user with an earlier score sees it filled in, and only a logged-out user
     * logs event_Z595.
     */
    private void showFinishedState() {
        titleText.setText("全书完");
        userRating = 0;
        RatingBarView.OnRatingListener onRatingListener = new RatingBarView.OnRatingListener() {
            @Override
            public void onRating(Object view, int rating) {
                // Stored before handleButtonClick so that uploadScore, which may run after login,
                // sends the star count just chosen.
                userRating = rating;
                handleButtonClick(3);
                setRattingText(rating);
                RDM.stat("event_Z596", new HashMap<String, String>(), ReaderApplication.getApplicationImp());
            }
        };
        ratingBar.setOnRatingListener(onRatingListener);
        smallRatingBar.setOnRatingListener(onRatingListener);

        if (LoginManager.isLogin()) {
            ratingLayout.setVisibility(VISIBLE);
            bigButton.setVisibility(GONE);
            if (scored) {
                ratingBar.setStar(score, false);
                setRattingText(score);
            }
        } else {
            ratingLayout.setVisibility(VISIBLE);
            bigButton.setVisibility(GONE);
            RDM.stat("event_Z595", new HashMap<String, String>(), ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Same listener wiring as the finished state. The title differs, and the saved score appears
     * only when the user is logged in and has scored.
     */
    private void showUnfinishedState() {
        titleText.setText("作者努力码字中");
        userRating = 0;
        RatingBarView.OnRatingListener onRatingListener = new RatingBarView.OnRatingListener() {
            @Override
            public void onRating(Object view, int rating) {
                userRating = rating;
                handleButtonClick(3);
                setRattingText(rating);
                RDM.stat("event_Z596", new HashMap<String, String>(), ReaderApplication.getApplicationImp());
            }
        };
        ratingBar.setOnRatingListener(onRatingListener);
        smallRatingBar.setOnRatingListener(onRatingListener);

        ratingLayout.setVisibility(VISIBLE);
        bigButton.setVisibility(GONE);
        if (LoginManager.isLogin() && scored) {
            ratingBar.setStar(score, false);
            setRattingText(score);
        }
    }

    /**
     * Swaps the rating row for a single wide button. Codes 2 and 3 set its label and log their own
     * events. Any other code keeps the current text but still wires the click and logs event_Z591.
     */
    private void setBigButton(final int action) {
        bigButton.setVisibility(VISIBLE);
        ratingLayout.setVisibility(GONE);
        switch (action) {
            case 2:
                bigButton.setText("去书友圈逛逛");
                Map<String, String> fansClubMap = new HashMap<>();
                fansClubMap.put("bid", bookNetId + "");
                fansClubMap.put("origin", book.isFinish() ? "2" : "1");
                fansClubMap.put("origin2", hasReadTime ? "1" : "0");
                RDM.stat("event_Z599", fansClubMap, ReaderApplication.getApplicationImp());
                break;
            case 3:
                bigButton.setText("评价一下本书");
                RDM.stat("event_Z597", new HashMap<String, String>(), ReaderApplication.getApplicationImp());
                break;
        }

        bigButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(action);
                StatProxy.onClick(v);
            }
        });

        RDM.stat("event_Z591", new HashMap<String, String>(), ReaderApplication.getApplicationImp());
    }

    /**
     * Compact variant: hides the big button, star layout and rating row, and shows circleText
     * labelled for code 2 or 3. Clicks replay the same code through handleButtonClick.
     */
    private void setSmallButton(final int action) {
        bigButton.setVisibility(GONE);
        circleText.setVisibility(VISIBLE);
        starLayout.setVisibility(GONE);
        ratingLayout.setVisibility(GONE);
        switch (action) {
            case 2:
                circleText.setText("书友圈");
                Map<String, String> fansClubMap = new HashMap<>();
                fansClubMap.put("bid", bookNetId + "");
                fansClubMap.put("origin", book.isFinish() ? "2" : "1");
                fansClubMap.put("origin2", hasReadTime ? "1" : "0");
                RDM.stat("event_Z599", fansClubMap, ReaderApplication.getApplicationImp());
                break;
            case 3:
                circleText.setText("评价本书");
                break;
        }
        circleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(action);
                StatProxy.onClick(v);
            }
        });
    }

    /**
     * isShown is checked after the visibility change. It needs this view and all its ancestors
     * visible, so event_Z601 is only logged when the read time can actually appear.
     */
    private void updateReadTimeView() {
        if (!TextUtils.isEmpty(readTimeText)) {
            readTimeView.setText(readTimeText);
            readTimeView.setVisibility(VISIBLE);
        } else {
            readTimeView.setVisibility(GONE);
        }

        setupRedHeart();

        if (readTimeView.isShown()) {
            Map<String, String> readTimeMap = new HashMap<>();
            readTimeMap.put("bid", bookNetId + "");
            readTimeMap.put("origin", book.isFinish() ? "2" : "1");
            RDM.stat("event_Z601", readTimeMap, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Shows the book's heart count when it is positive. Example: 12 gives the label "12", while 0
     * or less gives the prompt text instead. The user count becomes the per-user limit.
     */
    private void setupRedHeart() {
        String countText = redHeartData.getBookCount() > 0
                ? (redHeartData.getBookCount() + "") : "送心跳";
        redHeartLayout.setRedHeartLimitCount(redHeartData.getUserCount());
        redHeartLayout.setTip(redHeartData.getHelp());
        redHeartLayout.setRedHeartText(countText);
        // The first button beside the hearts shares with code 1, the same path as the share text.
        redHeartLayout.setFirstBtn(R.drawable.endpage_ic_share, "分享", new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(1);
                StatProxy.onClick(v);
            }
        });
        redHeartLayout.setRedHeartBtnListener(new RedHeartLayout.OnRedHeartListener() {
            @Override
            public void onHeartCountChanged(int newCount) {
            }

            @Override
            public void onHeartCountUpdated(int bookCount, int userCount) {
                // Only the updated counts are forwarded to the activity, through
                // sendHandlerMessage. Count changes and the limit being reached are ignored here.
                sendHandlerMessage(bookCount, userCount);
            }

            @Override
            public void onLimitReached() {
            }
        });
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void setError(boolean error) {
    }

    // Actions 1 and 6 share an image, 3 uploads the rating, others go through handleAction.
    private void handleButtonClick(final int action) {
        // When logged out, the action is stored in a LoginNextTask on the activity before
        // startLogin is called, so it can run once login ends. The statistics block at the bottom
        // runs at once in either case.
        if (!LoginManager.isLogin()) {
            activity.setLoginNextTask(new LoginNextTask() {
                @Override
                public void onLoginResult(int loginState) {
                    // 1 runs the pending action; 2 and 3 reset the rating stars.
                    switch (loginState) {
                        case 1:
                            // Login success replays the same dispatch as the logged-in branch,
                            // posted to the main looper.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    switch (action) {
                                        case 1:
                                        case 6:
                                            saveAndShareImage(action);
                                            break;
                                        case 3:
                                            uploadScore();
                                            break;
                                        default:
                                            handleAction(action);
                                            break;
                                    }
                                }
                            });
                            break;
                        case 2:
                        case 3:
                            // Login results 2 and 3 undo a pending rating by clearing both bars
                            // and the label. Any other pending action is simply dropped.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    switch (action) {
                                        case 3:
                                            ratingBar.setStar(0, false);
                                            smallRatingBar.setStar(0, false);
                                            setRattingText(0);
                                            break;
                                    }
                                }
                            });
                            break;
                    }
                }
            });

            activity.startLogin();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (action) {
                        case 1:
                        case 6:
                            saveAndShareImage(action);
                            break;
                        case 3:
                            uploadScore();
                            break;
                        default:
                            handleAction(action);
                            break;
                    }
                }
            });
        }

        // event_Z600 marks the tap on code 2 itself, whatever the login result turns out to be.
        if (action == 2) {
            Map<String, String> fansClubMap = new HashMap<>();
            fansClubMap.put("bid", bookNetId + "");
            fansClubMap.put("origin", book.isFinish() ? "2" : "1");
            fansClubMap.put("origin2", hasReadTime ? "1" : "0");
            RDM.stat("event_Z600", fansClubMap, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Renders the share card and, once saving succeeds, opens a ShareDialog on that image. The
     * go-to-share callback leaves shareAvailable true only for code 6; code 1 turns it off. A
     * failed save only shows a toast.
     */
    private void saveAndShareImage(final int action) {
        generateShareImage(false, new SaveImageCallBack() {
            @Override
            public void saveImageSuccess(String path) {
                ShareDialog dialog = new ShareDialog(activity, new ImageShare().setImagePath(path), null, true);
                dialog.show(true);
                dialog.setGotoShareListener(new Callback2() {
                    @Override
                    public void call() {
                        shareAvailable = action == 6;
                    }
                });
                // The after-share hook is set only when the context is a ReaderBaseActivity.
                if (context instanceof ReaderBaseActivity) {
                    ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) context;
                    readerBaseActivity.setDoAfterShareFinish(2);
                }
            }

            @Override
            public void saveImageFail() {
                Toast.makeText(context, "保存图片失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The card is inflated with no parent and filled on the calling thread. An IO task then
     * captures it at 393 by 560 dp and saves it, so the callback comes from that task. save2Album
     * is passed straight to saveBitmap, and saveAndShareImage always passes false.
     */
    private void generateShareImage(boolean save2Album, final SaveImageCallBack saveImageCallBack) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View saveView = inflater.inflate(R.layout.share_endpage, null);
        fillShareView(saveView);

        ReaderIOTask saveTask = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                Bitmap bitmap = ImageUtil.captureView(saveView,
                        DensityUtil.dip2px(activity, 393f),
                        DensityUtil.dip2px(activity, 560f));
                try {
                    ImageUtil.saveBitmap(activity, bitmap, save2Album, saveImageCallBack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        TaskScheduler.getInstance().addTask(saveTask);
    }

    private void fillShareView(View saveView) {
        UserCircleImageView iconIv = saveView.findViewById(R.id.icon_iv);
        TextView descTv = saveView.findViewById(R.id.desc_tv);
        ImageView qrCodeIv = saveView.findViewById(R.id.QRCode_iv);
        TextView recommendTv = saveView.findViewById(R.id.recommend_tv);
        QRImageView coverIv = saveView.findViewById(R.id.cover_iv);
        TextView titleTv = saveView.findViewById(R.id.title_tv);
        TextView authorTv = saveView.findViewById(R.id.author_tv);

        // The QR code encodes the H5 book-detail share page for this bookNetId.
        String qrCodeStr = AppConfig3.h5BaseUrl + "common/common/bookDetailShare.html?tf=1&bid=" + bookNetId;

        // Fills in a missing nick or icon from the logged-in user. The fallback is written back to
        // the fields, so later renders reuse it.
        if (TextUtils.isEmpty(userNick)) {
            if (LoginManager.isLogin() && LoginManager.getLoginUser() != null) {
                userNick = LoginManager.getLoginUser().getNickName();
            }
        }

        if (TextUtils.isEmpty(userIcon)) {
            if (LoginManager.isLogin() && LoginManager.getLoginUser() != null) {
                userIcon = LoginManager.getLoginUser().getAvatarUrl();
            }
        }

        ImageLoader.getInstance(activity)
                .displayImage(userIcon, iconIv, ImageOptionsProvider.getInstance().getImageLoadingOptions());

        // The description differs for finished and unfinished books. Both include readTime in
        // minutes.
        if (book.isFinish()) {
            descTv.setText(userNick + ",用时" + Long.toString(readTime) + "分钟读完这本书");
        } else {
            descTv.setText(userNick + ",用时" + Long.toString(readTime) + "分钟读至最新章节");
        }

        if (commentContent != null) {
            recommendTv.setText(commentContent);
        } else {
            recommendTv.setText("好书与你一起读!");
        }

        Typeface typeface = DisplayUtils.getTypeface("99", true);
        if (typeface != null) {
            recommendTv.setTypeface(typeface);
        }

        String title = book.getBookName();
        // Drops a trailing ".qteb" from local titles, so "Book.qteb" is shown as "Book".
        if (title.endsWith(".qteb")) {
            titleTv.setText(title.substring(0, title.length() - ".qteb".length()));
        } else {
            titleTv.setText(title);
        }

        authorTv.setText(book.getAuthor());

        String url = DisplayUtils.getCoverUrl(bookNetId);
        ImageLoader.getInstance(activity)
                .displayImage(url, coverIv, ImageOptionsProvider.getInstance().getImageLoadingOptions());

        // Draws a 60 dp QR code in white into qrCodeIv. A failure here is logged, and the image is
        // still captured without it.
        try {
            ImageUtil.showQrCode(activity, activity.getResources().getColor(R.color.white),
                    DisplayUtils.dip2px(60f), qrCodeIv, qrCodeStr, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFansClub() {
        // Opens the fans-club native page on tab 0. The book name and author are appended as they
        // are.
        String fansClub = "uniteqqgreader://nativepage/fansclub/main?" +
                "bid=" + bookNetId +
                "&tab=" + 0 +
                "&title=" + book.getBookName() +
                "&author=" + book.getAuthor() +
                "&ctype=0" +
                "&isFrom=5";
        try {
            URLCenter.excuteURL(activity, fansClub);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A userType of 1 opens the author main page; any other value opens the user-center page. Both
     * are keyed by userUin.
     */
    private void openUserCenter() {
        String url = "";
        if (userType == 1) {
            url = String.format("uniteqqgreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",
                    userUin, null, null);
        } else {
            url = String.format("uniteqqgreader://nativepage/client/usercenterpage?userId=%s&userNickName=%s&userIconUrl=%s",
                    userUin, null, null);
        }
        try {
            URLCenter.excuteURL(activity, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives a pill-shaped background (corner radius 80) to parent. The colour variants use alpha
     * factors 0.08 (normal background), 0.04 (pressed background) and 0.5 (pressed text). Down
     * swaps in the pressed pair, and up or cancel restores the normal pair.
     */
    private void applyPressStyle(final View parent, final TextView child, final int pressColor) {
        int itemNormalPressColor = ColorUtils.getAlphaColor(pressColor, 0.08f);
        int itemPressPressColor = ColorUtils.getAlphaColor(pressColor, 0.04f);
        int pressedTextColor = ColorUtils.getAlphaColor(pressColor, 0.5f);
        final Drawable normalDrawable = new ColorUtils.DrawableBuilder().setCornerRadius(80)
                .setColor(itemNormalPressColor).build();
        final Drawable pressedDrawable = new ColorUtils.DrawableBuilder().setCornerRadius(80)
                .setColor(itemPressPressColor).build();

        child.setTextColor(pressColor);
        parent.setBackground(normalDrawable);
        parent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    parent.setBackground(pressedDrawable);
                    child.setTextColor(pressedTextColor);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    child.setTextColor(pressColor);
                    parent.setBackground(normalDrawable);
                }
                // Returning false leaves the event unconsumed, so click listeners on the view
                // still fire.
                return false;
            }
        });
    }

    /**
     * Same press effect as applyPressStyle, for a TextView that is both background and label.
     */
    private void applyTextPressStyle(final TextView parent, final int pressColor) {
        int itemNormalPressColor = ColorUtils.getAlphaColor(pressColor, 0.08f);
        int itemPressPressColor = ColorUtils.getAlphaColor(pressColor, 0.04f);
        int pressedTextColor = ColorUtils.getAlphaColor(pressColor, 0.5f);
        final Drawable normalDrawable = new ColorUtils.DrawableBuilder().setCornerRadius(80)
                .setColor(itemNormalPressColor).build();
        final Drawable pressedDrawable = new ColorUtils.DrawableBuilder().setCornerRadius(80)
                .setColor(itemPressPressColor).build();

        parent.setTextColor(pressColor);
        parent.setBackground(normalDrawable);
        parent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    parent.setBackground(pressedDrawable);
                    parent.setTextColor(pressedTextColor);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    parent.setTextColor(pressColor);
                    parent.setBackground(normalDrawable);
                }
                return false;
            }
        });
    }

    /**
     * mutate gives the wrapped drawable its own state, so the tint does not carry over to other
     * users of the same resource.
     */
    private Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * If showOnlineBuyDialogWithArgs returns true, the action waits and runs through
     * activity.onClose. Otherwise it runs at once. Codes 2, 3 and 5 each map to a method; other
     * codes do nothing.
     */
    private void handleAction(final int action) {
        ConfigCallbacks.ActionCallback callback = new ConfigCallbacks.ActionCallback() {
            @Override
            public void execute() {
                switch (action) {
                    case 2:
                        openFansClub();
                        break;
                    case 3:
                        uploadScore();
                        break;
                    case 5:
                        openUserCenter();
                        break;
                }
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("name", book.getBookName());
        boolean online = activity.showOnlineBuyDialogWithArgs(bundle);
        if (online) {
            activity.onClose(callback);
        } else {
            callback.execute();
        }
    }

    @Override
    public void onModeChanged(boolean isEnable) {

    }

    @Override
    public void setTextColor(int color) {
        // The secondary colour is the theme colour at factor 0.5, used for the read-time line.
        int sub3Color = ColorUtils.getAlphaColor(color, 0.5f);
        redHeartLayout.setTextColor(color);
        titleText.setTextColor(color);
        readTimeView.setTextColor(sub3Color);
        goCommentText.setTextColor(color);

        applyTextPressStyle(bigButton, color);
        applyTextPressStyle(circleText, color);
        applyTextPressStyle(shareText, color);
        applyPressStyle(starLayout, ratingText, color);

        // The large bar's empty and filled stars are the same unselected drawable tinted
        // differently: factor 0.2 for empty and full colour for filled.
        int smallEmptyStarColor = ColorUtils.getAlphaColor(color, 0.2f);
        Drawable tEmptyDrawable = tintDrawable(context.getResources().getDrawable(R.drawable.ratingbar_big_unselect), ColorStateList.valueOf(smallEmptyStarColor));
        Drawable tFillDrawable = tintDrawable(context.getResources().getDrawable(R.drawable.ratingbar_big_unselect), ColorStateList.valueOf(color));
        ratingBar.setStarEmptyDrawable(tEmptyDrawable);
        ratingBar.setStarFillDrawable(tFillDrawable);
        // Resets both bars and the label to zero, so a theme change clears any rating on screen,
        // including a restored score.
        ratingBar.setStar(0, true);
        setRattingText(0);

        smallRatingBar.setStarEmptyDrawable(context.getResources().getDrawable(R.drawable.ratingbar_small_unselect));
        smallRatingBar.setStarFillDrawable(context.getResources().getDrawable(R.drawable.ratingbar_small_select));
        smallRatingBar.setStar(0, true);
    }

    @Override
    public void setTitleColor(int color) {
    }

    @Override
    public void setPageHeaderColor(int color) {

    }

    public boolean isShareAvailable() {
        return shareAvailable;
    }

    /**
     * Logs the exposure event, then wires the share text to code 1 with its own click event. It
     * also clears bubble and sets shareAvailable to false. The "origin" entry is only added when
     * book has been set.
     */
    public void setupShareButton() {
        shareText.setText("分享");
        Map<String, String> shareMap = new HashMap<>();
        shareMap.put("bid", bookNetId + "");
        if (book != null) {
            shareMap.put("origin", book.isFinish() ? "2" : "1");
        }
        shareMap.put("origin2", "2");
        RDM.stat("event_Z699", shareMap, ReaderApplication.getApplicationImp());

        shareText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(1);
                Map<String, String> shareMap = new HashMap<>();
                shareMap.put("bid", bookNetId + "");
                if (book != null) {
                    shareMap.put("origin", book.isFinish() ? "2" : "1");
                }
                shareMap.put("origin2", "2");
                RDM.stat("event_Z602", shareMap, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
        bubble = "";

        shareAvailable = false;
    }

    private void uploadScore() {
        // Sends bookNetId and userRating through the task scheduler. On a response, the JSON goes
        // to the blacklist check and its "msg" is shown as a toast on the main looper. A parse
        // failure is silently ignored.
        TaskScheduler.getInstance().addTask(new UploadBookUserScoreTask(bookNetId, userRating,
                new ReaderTaskCallback() {
                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task,
                                                        String result, long bookId) {
                        try {
                            JSONObject root = new JSONObject(result);
                            LoginBlacklistChecker.checkBlackList(root);
                            final String message = root.optString("msg");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CustomToast.makeToast(context, message, 0).show();
                                }
                            });
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask task,
                                                  final Exception e) {
                        // On a connection error only the large bar and the label go back to zero,
                        // followed by a network-error toast.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ratingBar.setStar(0, false);
                                setRattingText(0);
                                Toast.makeText(context, ReaderApplication.getApplicationImp().getResources().getString(R.string.login_net_exception),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }));
    }

    /**
     * Maps 0 to the prompt label and 1 to 5 to one label per star count. Any other value leaves
     * the current text unchanged.
     */
    private void setRattingText(int rattingText) {
        if (goCommentText != null) {
            switch (rattingText) {
                case 0:
                    goCommentText.setText("喜欢就给五星好评");
                    break;
                case 1:
                    goCommentText.setText("不好");
                    break;
                case 2:
                    goCommentText.setText("一般");
                    break;
                case 3:
                    goCommentText.setText("还行");
                    break;
                case 4:
                    goCommentText.setText("很好");
                    break;
                case 5:
                    goCommentText.setText("力荐");
                    break;
            }
        }
    }
}
