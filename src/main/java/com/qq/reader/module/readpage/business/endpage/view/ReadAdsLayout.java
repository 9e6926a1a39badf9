/*
 * Shows one of three end-of-reading blocks: a book list, a reader comment, or a fans activity
 * rank. onDataReceived parses the server JSON into two show records and a set of rank fields, and
 * it must run before onComplete, which reads the book and both records. onComplete hides all three
 * blocks, then picks one from the records' state and binds it. Each bind method fills its views,
 * attaches click listeners that navigate and send RDM stats, and, for the book list and comment,
 * stores the shown id back in its record. Rank clicks pass through runAfterLogin and
 * performAction, and theme callbacks recolor text and reapply the night filter.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.config.ConfigCallbacks.ActionCallback;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ColorUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.readpage.ReaderThemeView;
import com.qq.reader.module.readpage.business.endpage.contract.EndPageContract;
import com.qq.reader.module.readpage.business.endpage.store.record.BookListShowRecord;
import com.qq.reader.module.readpage.business.endpage.store.record.CommentShowRecord;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.mask.MaskUtils;
import com.qq.reader.widget.UserCircleImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an EndPageCallback it receives data and completion, and as a ReaderThemeView it receives
 * color and night-mode changes; click handling for the rank block routes through this class's own
 * onClick.
 */
public class ReadAdsLayout extends HookRelativeLayout implements View.OnClickListener, EndPageContract.EndPageCallback, ReaderThemeView {

    private Context context;
    private Handler handler;

    View booklistLayout;
    TextView booklistName;
    TextView booklistIntro;
    View moreClick;
    TextView moreText;
    ImageView moreArrow;
    /**
     * Created once in onDataReceived for the book's net id, and reused on later calls. onComplete
     * sets it to null when both ids are empty, so the next onDataReceived builds a fresh record.
     */
    BookListShowRecord booklistData;

    View commentLayout;
    TextView commentTitle;
    ImageView commentImg;
    TextView commentContent;
    View authorTag;
    TextView imgMore;
    View stubView;
    ImageView avatarImgMask;
    UserCircleImageView avatarImg;
    TextView userName;
    CommentShowRecord commentData;

    RelativeLayout adsContainer;
    UserCircleImageView adsIcon;
    TextView adsName;
    TextView adsRank;
    ImageView adsLevel;
    TextView adsPoint;
    TextView adsActive;

    /**
     * Set only when the constructing context is a ReaderPageActivity; the rank path (image
     * loading, login, buy dialog, URL launches) uses it.
     */
    private ReaderPageActivity readerActivity;
    IBook book;
    String userNick;
    String userIcon;
    /**
     * Rank fields keep their last values when a response has no "rank" object; optInt yields 0 for
     * a missing "num", which hides the rank block.
     */
    int rankPos;
    int rankNum;
    int rankLevel;
    /**
     * Read only by openUserCenter, where the value 1 selects the author page and anything else,
     * including the default 0, the user center.
     */
    int userType;
    long userId;

    /**
     * Covers are filled in reverse: the first id goes to cover 3 and the third to cover 1.
     */
    QRImageView bookListCover1;
    QRImageView bookListCover2;
    QRImageView bookListCover3;

    public ReadAdsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (context instanceof ReaderPageActivity) {
            this.readerActivity = (ReaderPageActivity) context;
        }
        // The handler runs on the main looper, so actions posted from login callbacks
        // run on the UI thread.
        handler = new Handler(context.getMainLooper());
        // Views must be looked up before any callback binds data, since every bind method writes
        // to these fields.
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children here, so the findViewById
        // calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.reader_endpage_ads, this);
        booklistLayout = findViewById(R.id.booklist_layout);
        booklistIntro = (TextView) findViewById(R.id.booklist_intro);
        booklistName = (TextView) findViewById(R.id.booklist_name);
        moreClick = findViewById(R.id.more_click);
        moreArrow = (ImageView) findViewById(R.id.more_arrow);
        moreText = (TextView) findViewById(R.id.more_text);
        bookListCover1 = (QRImageView) findViewById(R.id.book_list_book1);
        bookListCover2 = (QRImageView) findViewById(R.id.book_list_book2);
        bookListCover3 = (QRImageView) findViewById(R.id.book_list_book3);

        commentLayout = findViewById(R.id.comment_layout);
        userName = (TextView) findViewById(R.id.user_name);
        commentTitle = (TextView) findViewById(R.id.comment_title);
        commentContent = (TextView) findViewById(R.id.comment_content);
        authorTag = findViewById(R.id.author_tag);
        commentImg = (ImageView) findViewById(R.id.comment_img);
        imgMore = (TextView) findViewById(R.id.img_more);
        stubView = findViewById(R.id.stub_view);
        avatarImgMask = (ImageView) findViewById(R.id.avatar_img_mask);
        avatarImg = (UserCircleImageView) findViewById(R.id.avatar_img);

        adsContainer = (RelativeLayout) findViewById(R.id.rl_container_ads);
        adsIcon = (UserCircleImageView) findViewById(R.id.iv_icon_ads);
        adsName = (TextView) findViewById(R.id.tv_name_ads);
        adsRank = (TextView) findViewById(R.id.tv_rank_ads);
        adsLevel = (ImageView) findViewById(R.id.iv_level_ads);
        adsPoint = (TextView) findViewById(R.id.tv_point_ads);
        adsActive = (TextView) findViewById(R.id.tv_active_ads);
    }

    @Override
    public void onDataReceived(String busiJson, IBook book) {
        this.book = book;
        // The records are keyed by the first book's net id; a later call with a different book
        // reuses the same records unless onComplete nulled them.
        if (booklistData == null) {
            booklistData = new BookListShowRecord(book.getBookNetId());
        }
        if (commentData == null) {
            commentData = new CommentShowRecord(book.getBookNetId());
        }
        MonitorLog.d("ReadAdsStrJson", busiJson);
        try {
            JSONObject jsonObject = new JSONObject(busiJson);
            JSONObject booklist = jsonObject.optJSONObject("booksheetInfos");
            if (booklist != null) {
                booklistData.parseFromJson(booklist);
            }
            if (book.isFinish()) return;
            JSONArray comment = jsonObject.optJSONArray("commentlist");
            if (comment != null) {
                commentData.parseFromJson(comment);
            }
            JSONObject rank = jsonObject.optJSONObject("rank");
            if (rank != null) {
                rankPos = rank.optInt("pos");
                rankLevel = rank.optInt("titlepos");
                rankNum = rank.optInt("num");
                userIcon = rank.optString("icon");
                userNick = rank.optString("nick");
                userId = rank.optLong("uid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
        booklistLayout.setVisibility(GONE);
        commentLayout.setVisibility(GONE);
        adsContainer.setVisibility(GONE);
        HashMap<String, String> map = new HashMap<>();
        map.put("pn", "pn_readerendpage");
        map.put("pdid", String.valueOf(book.getBookNetId()));
        map.put("uiname", "jump");
        // Shows either the book list, the comment or the fans rank, using the show records to pick one
        if (commentData.hasCurrentId() || TextUtils.isEmpty(booklistData.getSheetId()) ||
                (!booklistData.hasCurrentId() && !TextUtils.isEmpty(commentData.getCommentId()) && (!commentData.isPageBoundary() && booklistData.isPageBoundary() || commentData.isPageBoundary() && booklistData.getPageCount() > commentData.getPageCount()))) {
            // The inner test is narrower than the outer. Example: sheet "12", comment "5", neither
            // current, comment not at a page boundary, book list at one, book-list page count 1
            // and comment page count 3. The outer passes on the first boundary clause, but the
            // inner fails because 1 > 3 is false, so the rank is shown.
            if (!booklistData.hasCurrentId() && !TextUtils.isEmpty(commentData.getCommentId()) && (commentData.hasCurrentId() || TextUtils.isEmpty(booklistData.getSheetId()) || (booklistData.isPageBoundary() && booklistData.getPageCount() > commentData.getPageCount()))) {
                bindComment();
                map.put("dt", "comment_id");
                map.put("did", commentData.getCommentId());
                RDM.stat("event_Z725", map, ReaderApplication.getApplicationImp());
            } else {
                // With both ids empty, the stored entries for this book are removed from both
                // records and the fields cleared. The rank may still show, provided rankNum is
                // above zero.
                if (TextUtils.isEmpty(booklistData.getSheetId()) && TextUtils.isEmpty(commentData.getCommentId())) {
                    booklistData.removeByBookId(book.getBookNetId());
                    commentData.removeByBookId(book.getBookNetId());
                    booklistData = null;
                    commentData = null;
                }
                bindRank();
            }
        } else {
            bindBooklist();
            map.put("dt", "booklist_id");
            map.put("did", booklistData.getSheetId());
            RDM.stat("event_Z722", map, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Fills the book-list block, wires the "more" and detail clicks, and then records the sheet as
     * shown.
     */
    private void bindBooklist() {
        booklistLayout.setVisibility(VISIBLE);
        booklistIntro.setText(booklistData.getSheetIntro());
        booklistName.setText(booklistData.getSheetName());
        String[] pics = booklistData.getBookIds();
        // Covers are set only with at least three ids; with fewer, the image views keep whatever
        // they showed before. The ids are passed straight to the loader as image addresses.
        if (pics != null && pics.length >= 3) {
            ImageLoader.getInstance(getContext()).displayImage(pics[0], bookListCover3, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            ImageLoader.getInstance(getContext()).displayImage(pics[1], bookListCover2, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            ImageLoader.getInstance(getContext()).displayImage(pics[2], bookListCover1, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            // The night filter is applied right after the loads are requested; onModeChanged
            // reapplies it when the mode changes.
            MaskUtils.applyNightFilter(bookListCover1);
            MaskUtils.applyNightFilter(bookListCover2);
            MaskUtils.applyNightFilter(bookListCover3);
        }
        if (booklistData.hasMore()) {
            moreClick.setVisibility(VISIBLE);
            moreClick.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The cast requires the hosting context to be an Activity; any exception
                        // is logged and the stat below is still sent.
                        URLCenter.excuteURL((Activity) getContext(), booklistData.getMoreUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("pn", "pn_readerendpage");
                    map2.put("pdid", String.valueOf(book.getBookNetId()));
                    map2.put("uiname", "更多");
                    RDM.stat("event_Z724", map2, ReaderApplication.getApplicationImp());
                    StatProxy.onClick(v);
                }
            });
        } else {
            moreClick.setVisibility(GONE);
        }
        booklistLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Long.valueOf throws NumberFormatException for a non-numeric sheet id; it is
                    // caught, so the click still records event_Z723.
                    JumpUtil.goBookListDetail((Activity) getContext(), Long.valueOf(booklistData.getSheetId()), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("pn", "pn_readerendpage");
                map.put("pdid", String.valueOf(book.getBookNetId()));
                map.put("uiname", "jump");
                map.put("dt", "booklist_id");
                map.put("did", booklistData.getSheetId());
                RDM.stat("event_Z723", map, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
        // Storing the sheet id against the book feeds the record's state that the next onComplete
        // tests.
        booklistData.addShowedId(book.getBookNetId(), booklistData.getSheetId());
    }

    /**
     * Fills the comment block, including the author tag, avatar, and image preview, then records
     * the comment as shown.
     */
    private void bindComment() {
        commentLayout.setVisibility(VISIBLE);
        userName.setText(commentData.getNickname());
        commentTitle.setText(commentData.getTitle());
        commentContent.setText(commentData.getContent());
        authorTag.setVisibility(commentData.isAuthor() ? VISIBLE : GONE);
        ImageLoader.getInstance(getContext()).displayImage(commentData.getIcon(), avatarImg, ImageOptionsProvider.getInstance().getDefaultAvatarOptions());
        // The avatar click is attached only when the comment's uid differs from the logged-in
        // user's id, so one's own comment opens no profile from here.
        if (!commentData.getUid().equals(LoginManager.getLoginUser().getUserId())) {
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentData.isAuthor()) {
                        JumpUtil.goToAuthorPage((Activity) getContext(), commentData.getCenterAuthorId(), commentData.getNickname(), commentData.getIcon(), null);
                    } else {
                        JumpUtil.goUserCenter((Activity) getContext(), commentData.getUid(), commentData.getNickname(), commentData.getIcon(), null);
                    }
                    StatProxy.onClick(v);
                }
            };
            avatarImgMask.setOnClickListener(onClickListener);
        }
        // The preview needs both a positive image count and a non-empty URL; otherwise the stub
        // view takes its place.
        if (commentData.getImageCount() > 0 && !TextUtils.isEmpty(commentData.getImageUrl())) {
            commentImg.setVisibility(VISIBLE);
            ImageLoader.getInstance(getContext()).displayImage(commentData.getImageUrl(), commentImg, ImageOptionsProvider.getInstance().getDrawableOptions(R.drawable.comment_pic_default_bg));
            if (commentData.getImageCount() > 1) {
                // The badge counts the images beyond the first: 4 images give "+3". With exactly
                // one image the badge's visibility is left untouched.
                String more = "+" + (commentData.getImageCount() - 1);
                imgMore.setText(more);
                imgMore.setVisibility(VISIBLE);
            }
            stubView.setVisibility(GONE);
        } else {
            stubView.setVisibility(VISIBLE);
            commentImg.setVisibility(GONE);
            imgMore.setVisibility(GONE);
        }

        commentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the comment detail for this book and comment, passing the comment's
                    // type and uid along with fixed arguments.
                    JumpUtil.openCommentDetail((Activity) getContext(), book.getBookNetId(), commentData.getCommentId(), commentData.getType(), commentData.getUid(), 2, 20, false, 1, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("pn", "pn_readerendpage");
                map.put("pdid", String.valueOf(book.getBookNetId()));
                map.put("uiname", "jump");
                map.put("dt", "comment_id");
                map.put("did", commentData.getCommentId());
                RDM.stat("event_Z726", map, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
        // Like the book list, the shown comment id is stored per book so the next selection can
        // see it.
        commentData.addShowedId(book.getBookNetId(), commentData.getCommentId());
    }

    private void bindRank() {
        // The rank block appears only for a positive count; missing or zero data hides it.
        if (rankNum > 0) {
            adsContainer.setVisibility(VISIBLE);
            adsIcon.setBorderWidth(0);
            // An empty icon or nickname leaves the view's previous content in place rather than
            // clearing it.
            if (!TextUtils.isEmpty(userIcon))
                ImageLoader.getInstance(readerActivity).displayImage(userIcon, adsIcon, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            if (!TextUtils.isEmpty(userNick)) adsName.setText(userNick);
            adsRank.setText("活跃度周排名：" + rankPos);
            setLevel(rankLevel);
            // The empty-string concatenation turns the int into text; passing the int alone to
            // setText would be read as a string resource id.
            adsPoint.setText("" + rankNum);

            // All three views use this class as their listener, and onClick tells them apart by
            // view id.
            adsIcon.setOnClickListener(this);
            adsName.setOnClickListener(this);
            adsContainer.setOnClickListener(this);
        } else {
            adsContainer.setVisibility(GONE);
        }
    }

    private void setLevel(int pos) {
        // Levels 2 through 10 pick their own tag; any other value, such as 0, 1, 11, or a
        // negative, falls back to tag 1.
        int drawable = R.drawable.bookclub_user_activity_tag_1;
        switch (pos) {
            case 2:
                drawable = R.drawable.bookclub_user_activity_tag_2;
                break;
            case 3:
                drawable = R.drawable.bookclub_user_activity_tag_3;
                break;
            case 4:
                drawable = R.drawable.bookclub_user_activity_tag_4;
                break;
            case 5:
                drawable = R.drawable.bookclub_user_activity_tag_5;
                break;
            case 6:
                drawable = R.drawable.bookclub_user_activity_tag_6;
                break;
            case 7:
                drawable = R.drawable.bookclub_user_activity_tag_7;
                break;
            case 8:
                drawable = R.drawable.bookclub_user_activity_tag_8;
                break;
            case 9:
                drawable = R.drawable.bookclub_user_activity_tag_9;
                break;
            case 10:
                drawable = R.drawable.bookclub_user_activity_tag_10;
                break;
        }
        adsLevel.setImageResource(drawable);
    }

    @Override
    public void setLoading(boolean show) {

    }

    @Override
    public void setError(boolean show) {

    }

    @Override
    public void onClick(View v) {
        // A container tap opens the rank list directly, without login, and sends event_Z594 with
        // an empty map. Icon and name taps open the user page only after login.
        switch (v.getId()) {
            case R.id.rl_container_ads:
                performAction(2);
                HashMap<String, String> map = new HashMap<>();
                RDM.stat("event_Z594", map, ReaderApplication.getApplicationImp());
                break;
            case R.id.iv_icon_ads:
                runAfterLogin(1);
                break;
            case R.id.tv_name_ads:
                runAfterLogin(1);
                break;
            default:
                break;
        }
        // Click stats are reported for every view routed here, including ids matched by no case.
        StatProxy.onClick(v);
    }

    private void runAfterLogin(final int action) {
        // When logged out, the follow-up is registered on the activity before login starts. Only
        // result code 1 runs the action; other codes drop it.
        if (!LoginManager.isLoggedIn()) {
            readerActivity.setLoginNextTask(new LoginCallback2() {
                @Override
                public void onLoginResult(int resultCode) {
                    switch (resultCode) {
                        case 1:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    performAction(action);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            });
            readerActivity.startLogin();
        } else {
            // Even when logged in, the action is posted to the main-looper handler instead of run
            // inline, so it runs after the current click handling returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performAction(action);
                }
            });
        }
    }

    private void openUserCenter() {
        String url;
        if (userType == 1) {
            // userId is a long formatted through %s, and the null arguments are rendered by
            // String.format as the text "null" in the name and icon parameters.
            url = String.format("uniteqqgreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", userId, null, null);
        } else {
            url = String.format("uniteqqgreader://nativepage/client/usercenterpage?userId=%s&userNickName=%s&userIconUrl=%s", userId, null, null);
        }
        try {
            URLCenter.excuteURL(readerActivity, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void openRankList() {
        // Builds the fans rank list address from the book's net id, with ranktype fixed at 0.
        String url = "uniteqqgreader://nativepage/fansclub/fansRankList?bid=" + book.getBookNetId() + "&ranktype=0";
        try {
            URLCenter.excuteURL(readerActivity, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void performAction(final int action) {
        // Action 1 opens the user page and action 2 the rank list; other values do nothing.
        ActionCallback actionCallback = new ActionCallback() {
            @Override
            public void execute() {
                switch (action) {
                    case 1:
                        openUserCenter();
                        break;
                    case 2:
                        openRankList();
                        break;
                    default:
                        break;
                }
            }
        };
        Bundle data = new Bundle();
        data.putString("name", book.getBookName());
        // If the buy dialog is shown for this book name, the callback goes to the activity's
        // onClose instead of running here; otherwise navigation runs at once.
        if (readerActivity.showOnlineBuyDialogWithArgs(data)) {
            readerActivity.onClose(actionCallback);
        } else {
            actionCallback.execute();
        }
    }

    @Override
    public void onModeChanged(boolean visible) {
        // The night filter is reapplied on each night-mode change, but only while the book list is
        // shown. The comment and rank images are not filtered.
        if (booklistLayout != null && booklistLayout.getVisibility() == VISIBLE) {
            MaskUtils.applyNightFilter(bookListCover1);
            MaskUtils.applyNightFilter(bookListCover2);
            MaskUtils.applyNightFilter(bookListCover3);
        }
    }

    @Override
    public void setTextColor(int color) {
        // Secondary text uses a 0.5-alpha version of the color, main text the full color, so the
        // blocks follow the reader theme.
        int halfColor = ColorUtils.applyAlpha(color, 0.5f);
        booklistIntro.setTextColor(halfColor);
        booklistName.setTextColor(color);
        moreText.setTextColor(halfColor);
        // The arrow is tinted to match the half-alpha "more" text.
        setTintedImage(moreArrow, R.drawable.icon_look_more_arrow, halfColor);
        commentTitle.setTextColor(color);
        commentContent.setTextColor(halfColor);
        adsName.setTextColor(color);
        adsRank.setTextColor(halfColor);
        adsActive.setTextColor(halfColor);
        userName.setTextColor(color);
    }

    @Override
    public void setTitleColor(int color) {

    }

    @Override
    public void setPageHeaderColor(int color) {

    }

    private void setTintedImage(ImageView imageView, int resourceId, int color) {
        // The drawable is loaded again on each call and then tinted, so repeated theme changes
        // never tint an already tinted copy.
        imageView.setImageDrawable(tintDrawable(context.getResources().getDrawable(resourceId), ColorStateList.valueOf(color)));
    }

    private Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // mutate gives the wrapped drawable its own state, so the tint does not spread to other
        // users of the same resource.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }
}
