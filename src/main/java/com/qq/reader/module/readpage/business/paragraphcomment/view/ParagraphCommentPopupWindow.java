/*
 * Loads and shows the comments on one paragraph inside the popup frame that BasePopupWindow
 * provides. The constructor builds a ParagraphCommentPage from request arguments. prepareShow then
 * shows a guide text, builds the page in the background from notes given through setNotes, or
 * requests it through NativePageLoader, which reports to messageHandler. messageHandler copies
 * each loaded page into commentPage or nextPage and calls onLoadResult, which fills the list,
 * shows the window and, after a 500001 result, starts the next page. loadState is 1 while a load
 * is in flight and 0 when idle, and loadNextPage only starts from 0.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.readpage.business.paragraphcomment.ParagraphCommentUtils;
import com.qq.reader.module.readpage.business.paragraphcomment.card.ParagraphCommentCard;
import com.qq.reader.module.readpage.business.paragraphcomment.callback.ParagraphCommentCallback;
import com.qq.reader.module.readpage.business.paragraphcomment.callback.ParagraphCommentViewCallback;
import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;
import com.qq.reader.module.readpage.business.paragraphcomment.page.ParagraphCommentPage;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.readengine.model.ReaderNote;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements EventListener so that pages created with this instance can reach doFunction and
 * getFromActivity.
 */
public class ParagraphCommentPopupWindow extends BasePopupWindow implements EventListener {
    protected int loadState = 0;
    protected Bundle requestArgs = null;
    /**
     * Copied from requestArgs on the first next-page request and reused afterwards, so each later
     * page overwrites the paging keys in the same bundle.
     */
    protected Bundle nextPageArgs = null;
    /**
     * Non-null only while a next-page load is pending; messageHandler and onLoadResult use it to
     * tell a paging result from the first load.
     */
    public BaseNativePage nextPage = null;
    private ParagraphCommentCallback commentListener;
    private BookStoreListAdapter adapter;
    /**
     * Private copy of the caller's notes; setNotes replaces the contents, never the list object.
     */
    private List<ReaderNote> notes = new ArrayList<ReaderNote>();
    /**
     * Stays true when the constructor gets bookId 0; prepareShow then builds the page from notes
     * instead of requesting it.
     */
    private boolean loadOnShow = true;
    private IBook book;
    private boolean showGuide = false;
    private boolean importedBook = false;
    private ParagraphCommentMenu commentHelper;
    private boolean authorWordsMode = false;
    private String preloadUrl;

    public ParagraphCommentPopupWindow(Activity context, View anchor) {
        this(context, anchor, 0, 0, 0, 0, false);
    }

    /**
     * With bookId 0, as in the two-argument form, no paragraph keys are stored. A nonzero bookId
     * stores the book, note, chapter, end offset and author-words flag, and switches prepareShow
     * to a loader request. The page name key is stored in both cases before the factory call, and
     * the result is cast to ParagraphCommentPage.
     */
    public ParagraphCommentPopupWindow(Activity context, View anchor, long bookId, long noteId, int chapterId, int endOffset, boolean authorwords) {
        super(context, anchor);
        getParent();
        requestArgs = new Bundle();
        if (bookId != 0) {
            requestArgs.putLong("bookrealid", bookId);
            requestArgs.putLong("note_uuid", noteId);
            requestArgs.putInt("end_offset", endOffset);
            requestArgs.putInt("cid", chapterId);
            requestArgs.putBoolean("note_from_authorwords", authorwords);
            authorWordsMode = authorwords;
            loadOnShow = false;
        }
        requestArgs.putString("KEY_JUMP_PAGENAME", "page_name_section_comment");
        commentPage = (ParagraphCommentPage) NativePageFactory.getInstance().createPage(requestArgs, this);
        commentPage.setListener(this);
    }

    /**
     * Called from the base constructor before this class's field initializers run. adapter has no
     * initializer, so the value assigned here survives.
     */
    @Override
    protected void setupListeners() {
        commentList.setPullLoadEnable(true);
        commentList.setShowFooter(true);
        commentList.setXListViewListener(new ParagraphCommentXListView.ParagraphCommentXListViewListener() {

            @Override
            public void onLoad() {
                // Fired at the list end; loadNextPage ignores it while loadState is 1.
                loadNextPage();
            }

            @Override
            public void onFooterClick() {
                // This click only arrives after ParagraphCommentXListView wires the footer, which
                // it does when the footer switches to no-more.
                dismissPopup();

            }
        });

        // Does nothing unless a commentListener is set. Event Z64 is skipped for imported books,
        // and Z94 is sent only when showGuide was requested.
        inputHint.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (commentListener != null) {
                    commentListener.onReset();
                    if (!importedBook) {
                        RDM.stat("event_Z64", null, activity);
                    }
                    if (showGuide) {
                        RDM.stat("event_Z94", null, activity);
                    }
                }
            }
        });

        // Consumes taps on the loading area so they do not reach the base root listener that
        // closes the popup.
        loadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatProxy.onClick(view);
            }
        });

        if (activity != null) {
            adapter = new BookStoreListAdapter(activity);
            commentList.setAdapter(adapter);
        }
    }

    /**
     * Routes the refresh through messageHandler as 500007, so the adapter is touched on the thread
     * that created the handler.
     */
    private void notifyAdapter() {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(500007);
        }
    }

    /**
     * A null argument leaves the current notes unchanged, and an empty list clears them.
     */
    public void setNotes(List<ReaderNote> notes) {
        if (notes != null) {
            this.notes.clear();
            this.notes.addAll(notes);
        }
    }

    public void setPreloadUrl(String url) {
        this.preloadUrl = url;
    }

    /**
     * Hides the loading view and list and shows one guide string. In author-words mode that is the
     * fixed author-words text; otherwise nextInt picks one entry from the array, so four entries
     * give an index from 0 to 3. showPopup then does nothing if the popup was already dismissed.
     */
    public void showGuideView() {
        loadContainer.setVisibility(View.GONE);
        commentList.setVisibility(View.GONE);
        guideText.setVisibility(View.VISIBLE);

        if (authorWordsMode) {
            guideText.setText(R.string.note_activie_authorwords);
        } else {
            String[] texts = activity.getResources().getStringArray(R.array.section_comment_guide_text);
            guideText.setText(texts[new Random().nextInt(texts.length)]);
        }

        showPopup();
        RDM.stat("event_Z91", null, activity);
    }

    /**
     * Must follow setBaseRect. A requested guide returns after showing it and loads nothing.
     * Without a target paragraph, the page is built in the background from notes. With a target,
     * the popup shows the loading view at once only when no cache file exists; with a cache it
     * first appears when onLoadResult handles the result.
     */
    @Override
    public void prepareShow() {
        super.prepareShow();
        ReaderTextPageView.popupState = 2;
        if (authorWordsMode) {
            RDM.stat("event_z436", null, activity);
        }
        if (showGuide) {
            showGuideView();
            return;
        }

        if (loadOnShow) {
            loadCommentsInBackground();
        } else {// 设置了指定的段落id、cid参数
            File file = NativePageLoader.getInstance().getCacheFile(commentPage.getCacheKey());
            if (file != null && file.exists()) {// 有缓存
                loadCommentData(true);
            } else {
                if (commentList != null) {

                }

                showPopup();
                loadCommentData(true);
            }
        }
        // The guide path returns early, so it never reaches this stat.
        if (!importedBook) {
            Map<String, String> param = new HashMap<>();
            if (book != null) {
                param.put("form", String.valueOf(book.getBookForm()));
                param.put("sex", String.valueOf(book.getBookSex()));
            }
            RDM.stat("event_Z60", param, activity);
        }
    }

    /**
     * Appends notes on a scheduler thread, then posts 31000000 so that onLoadResult(0) runs on the
     * handler's thread. A result of 0 never starts the next page and leaves loadState at 0.
     */
    private void loadCommentsInBackground() {
        TaskScheduler.getInstance().addTask(new ReaderShortTask() {
            @Override
            public void run() {
                if (commentPage != null) {
                    commentPage.appendNotes(notes);
                }
                Message msg = new Message();
                msg.obj = commentPage;
                msg.what = 31000000;
                if (messageHandler != null) {
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Shows the loading view and hands any notes to the page. When isCidInRange accepts preloadUrl
     * for the page's cid, it also sets preloadUrl as the filter key, then requests the page with
     * results going to messageHandler. loadState becomes 1, which keeps loadNextPage idle until a
     * result or failure arrives.
     */
    private void loadCommentData(boolean useCache) {

        showLoading();

        if (notes.size() > 0) {
            commentPage.setPendingNotes(notes);
        }
        if (commentPage instanceof ParagraphCommentPage) {
            if (ParagraphCommentUtils.isCidInRange(preloadUrl, commentPage.getCid())) {
                commentPage.setFilterKey(preloadUrl);
            }
        }
        NativePageLoader loader = NativePageLoader.getInstance();
        loader.loadPage(activity.getApplicationContext(), commentPage, messageHandler, useCache);

        loadState = 1;
    }

    /**
     * Created during field initialization on the constructing thread, and it handles loader
     * results and refresh messages on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both codes deliver a page. A load-more page is copied into nextPage only while
                // that load is pending and is dropped otherwise; any other page overwrites
                // commentPage. Only 500001 can send Z577, and only when the page is not empty.
                case 500000:
                case 500001: {
                    if (msg.obj != null) {
                        Object obj = msg.obj;
                        if (obj instanceof ParagraphCommentPage) {
                            ParagraphCommentPage page = (ParagraphCommentPage) obj;
                            // 加载下一页
                            if (page.isLoadMorePage()) {
                                if (nextPage == null || loadState != 1) {
                                    break;
                                }
                                nextPage.copyFrom(page);
                            } else {
                                commentPage.copyFrom(page);
                            }
                            if (msg.what == 500001 && !page.isEmptyPage()) {
                                RDM.stat("event_Z577", null, getContext());
                            }
                            onLoadResult(msg.what);
                        }
                    }
                }
                break;
                // Handled as a failed load. During paging it clears nextPage and marks the footer
                // failed; otherwise showLoadError runs. In both cases loadState returns to 0, so
                // paging can be retried.
                case 500004: {
                    if (nextPage != null) {
                        nextPage = null;
                        commentList.setFooterFailed();
                    } else {
                        // 加载出错
                        showLoadError();
                    }
                    loadState = 0;
                }
                break;
                // Refreshes in place when the adapter needs no reset and is attached; otherwise it
                // reattaches the adapter to rebuild the list.
                case 500007: {
                    if (!adapter.needReset() && commentList.getAdapter() != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        commentList.setAdapter(adapter);
                    }
                }
                break;
                case 31000000: {
                    onLoadResult(0);
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs only from idle. When the page reports more, the request is a copy of requestArgs plus
     * the current version as KEY_PAGEINDEX and the header flags; a version of 2, for example,
     * stores KEY_PAGEINDEX 2. A version of 0 adds no paging keys. The load uses useCache false.
     * Without more data, the footer switches to no-more, which also wires its click.
     */
    private void loadNextPage() {
        if (loadState == 0) {
            if (commentPage.hasUpdate()) {
                if (nextPageArgs == null) {
                    nextPageArgs = new Bundle(requestArgs);
                }
                long pageIndex = commentPage.getVersion();
                if (pageIndex != 0) {
                    nextPageArgs.putLong("KEY_PAGEINDEX", pageIndex);
                    nextPageArgs.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
                    nextPageArgs.putBoolean("hasHotHeader", commentPage.isHotHeaderShown());
                    nextPageArgs.putBoolean("hasNormalHeader", commentPage.isNormalHeaderShown());
                }
                nextPage = NativePageFactory.getInstance().createPage(nextPageArgs, this);
                loadState = 1;
                nextPage.setLoadType(1001);
                NativePageLoader loader = NativePageLoader.getInstance();
                loader.loadPage(activity.getApplicationContext(), nextPage, messageHandler, false);

            } else {
                if (commentList != null) {
                    commentList.setFooterNoMore();
                }
            }
        }
    }

    /**
     * A missing _key reads 0 and does nothing. Action 1 casts the activity to ReaderBaseActivity,
     * so it needs that type. It opens the editor when logged in or when paragraph_key_private is
     * true; otherwise it starts login, and a result of 1 reruns prepareShow rather than opening
     * the editor.
     */
    @Override
    public void doFunction(Bundle bundle) {
        int actoinId = bundle.getInt("_key", 0);
        if (actoinId == 1) {// 动作1是打开编辑
            ReaderBaseActivity activity = (ReaderBaseActivity) getFromActivity();

            boolean isNoteOnly = bundle.getBoolean("paragraph_key_private", false);
            boolean isLogin = LoginManager.isLoggedIn();
            if (isLogin || isNoteOnly) {
                openCommentEditor(bundle);
            } else {
                // 登陆
                activity.startLogin();
                activity.setLoginNextTask(new LoginCallback2() {
                    @Override
                    public void onLoginResult(int result) {
                        if (result == 1) {
                            prepareShow();
                        }
                    }
                });
            }
        } else if (actoinId == 2) {// 动作2是改动列表高度
            // Adds the delta to the current list height. Example: 600 + 200 on a 1920-pixel screen
            // sets 800, while 1800 + 200 exceeds 1920 and becomes MATCH_PARENT.
            int height = commentList.getHeight() + bundle.getInt("height");
            if (height <= DisplayUtils.Screen.getHeight(ReaderApplication.getApplicationImp())) {
                commentList.getLayoutParams().height = height;
            } else {
                commentList.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            commentList.requestLayout();
        } else if (actoinId == 3) {// 动作3是dismiss popupwindow
            dismissPopup();
        }
    }

    public void setIBook(IBook book) {
        this.book = book;
    }

    // 打开段评编辑菜单
    private void openCommentEditor(Bundle bundle) {
        if (commentHelper == null) {
            commentHelper = new ParagraphCommentMenu(activity);
            commentHelper.setCommentListener(new ParagraphCommentViewCallback() {
                @Override
                public void onViewCommentInserted(ParagraphComment comment) {
                    commentPage.addTopComment(comment);
                    adapter.setPage(commentPage);
                    notifyAdapter();
                    showPopup();
                    if (commentListener != null) {
                        commentListener.onCommentAdded(comment);
                    }
                }

                @Override
                public void onViewReset() {
                }
            });
            commentHelper.setNoteListener(new ParagraphCommentCallback() {
                @Override
                public void onReset() {

                }

                @Override
                public void onNoteUpdated(ReaderNote note) {
                    commentListener.onNoteUpdated(note);
                }

                // Removes the first card whose id equals comment.id; the outer listener is told
                // only when the comment carries a note.
                @Override
                public void onCommentAdded(ParagraphComment comment) {
                    if (comment.mNote != null && commentListener != null) {// 通过笔记本添加的评论
                        commentListener.onCommentAdded(comment);
                    }
                    String id = comment.id;
                    List<BaseCard> cards = commentPage.getCards();
                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).getCardId().equals(id)) {
                            ParagraphCommentCard deleteCard = (ParagraphCommentCard) commentPage.getCards().get(i);
                            // 删的是置顶评论，且下面紧接着还有一条的话，需要把置顶信息在这里传递给下一条
                            if (deleteCard.isToping() && (i + 1 < commentPage.getCards().size())) {
                                // Example: with cards [A pinned, B], deleting A pins B and gives
                                // it A's header title and padding; if B is already pinned, nothing
                                // is copied.
                                ParagraphCommentCard nextCard = (ParagraphCommentCard) commentPage.getCards()
                                        .get(i +
                                                1);
                                if (!nextCard.isToping()) {
                                    nextCard.setToping(true);
                                    nextCard.setHeaderTitle(deleteCard.getHeaderTitle());
                                    nextCard.setHeaderpaddingTop(deleteCard.getHeaderPaddingTop());
                                }
                            }

                            commentPage.getCards().remove(i);
                            adapter.setPage(commentPage);
                            notifyAdapter();
                            break;
                        }
                    }

                    // Once no cards remain, the popup closes.
                    if (commentPage.getCards().size() == 0) {
                        dismissPopup();
                    }

                }
            });
        }
        bundle.putInt("key_view_height", viewHeight);
        commentHelper.initMenu(bundle);
    }

    @Override
    public Activity getFromActivity() {
        return activity;
    }

    /**
     * While a next-page load is pending, it merges the result (an empty one marks the footer
     * no-more), clears nextPage and returns to idle. Otherwise it handles the first page: an empty
     * page with result 500001 is ignored while the list is visible, and any other empty page shows
     * the guide. A non-empty page shows the list and the popup.
     */
    public void onLoadResult(int result) {
        if (nextPage != null && loadState == 1) {
            if (nextPage.getCards().size() <= 0) {
                commentList.setFooterNoMore();
            } else {
                commentPage.addMore(nextPage);
                commentList.setFooterLoading();
                adapter.setPage(commentPage);
                notifyAdapter();
                if (!commentPage.hasUpdate()) {
                    commentList.setFooterNoMore();
                }
            }

            nextPage = null;
            loadState = 0;
        } else if (commentPage != null) {
            if (commentPage.getCards().size() == 0) {
                if (result == 500001 &&
                        commentList.getVisibility() == View.VISIBLE) {
                    return;
                }
                showGuideView();
            } else {
                guideText.setVisibility(View.GONE);
                if (!commentPage.hasUpdate()) {
                    commentList.getXListFooter().setState(3);
                }
                adapter.setPage(commentPage);
                notifyAdapter();
                hideLoading();
                showPopup();
                // Reset first because loadCommentData left loadState at 1, and loadNextPage runs
                // only from 0.
                if (result == 500001) {
                    loadState = 0;
                    loadNextPage();// 加载下一页
                }
            }
        }
    }

    private void showLoading() {
        loadContainer.setVisibility(View.VISIBLE);
        commentList.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadContainer.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        commentList.setVisibility(View.VISIBLE);
    }

    /**
     * Returns while the list is visible, so a failed refresh keeps the comments already shown;
     * otherwise it shows a toast and closes the popup.
     */
    private void showLoadError() {
        if (commentList != null && commentList.getVisibility() == View.VISIBLE) {
            return;
        }

        loadContainer.setVisibility(View.VISIBLE);

        commentList.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        CustomToast.makeToast(getContext(), "出错啦，请稍后重试", 2000).show();
        loadContainer.getLayoutParams().height = maxHeight - inputHeight;

        dismissPopup();
    }

    public void setParagraphCommentListener(ParagraphCommentCallback commentListener) {
        this.commentListener = commentListener;
    }

    /**
     * Read by prepareShow, so it must be set before that call to replace loading with the guide.
     */
    public void setShowGuideText(boolean show) {
        showGuide = show;

    }

    /**
     * Also stored in requestArgs, so next-page requests built after this call carry it. The flag
     * suppresses the Z60 and Z64 stats.
     */
    public void setIsImportBook(boolean b) {
        importedBook = b;
        requestArgs.putBoolean("paragraph_key_import", b);

    }
}
