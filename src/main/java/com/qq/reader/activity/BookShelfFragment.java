package com.qq.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookshelf.BookShelfListPage;
import com.qq.reader.module.bookshelf.BookShelfListeners;
import com.qq.reader.module.bookshelf.BookshelfAdapter;
import com.qq.reader.view.linearmenu.BaseLinearMenu;
import com.qq.reader.view.linearmenu.BookstandMenu;

/**
 * The bookshelf tab of the home screen: the books of the mark database in a BookShelfListPage.
 * What the page can't do itself comes back as messages on mHandler; the rest go to the page.
 */
public class BookShelfFragment extends ReaderBaseFragment {

    private BookshelfAdapter adapter;
    private BookShelfListPage shelfPage;
    private BookShelfListeners.AdapterChangedListener adapterChangedListener;
    private BookShelfListeners.OnResumeListener onResumeListener;

    private final BroadcastReceiver loginOkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("loginSuccess", false) && shelfPage != null) {
                shelfPage.refreshAfterLogin();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new BookshelfAdapter(getActivity(), false);
        shelfPage = new BookShelfListPage(0, this, getActivity(), mHandler,
                DisplayUtils.getStatusBarHeight(getActivity()),
                getResources().getDimensionPixelSize(R.dimen.main_tab_height), adapter, R.layout.bookshelf_list_page);
        getActivity().registerReceiver(loginOkReceiver, new IntentFilter("com.qq.reader.loginok"));
        return shelfPage.getRootView();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(loginOkReceiver);
        super.onDestroyView();
    }

    public void setAdapterChangedListener(BookShelfListeners.AdapterChangedListener listener) {
        adapterChangedListener = listener;
    }

    public void setOnResumeListener(BookShelfListeners.OnResumeListener listener) {
        onResumeListener = listener;
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        refreshBookShelf();
        if (onResumeListener != null) {
            onResumeListener.onResume();
        }
    }

    /**
     * Reads the shelf's books from the mark database again; the page stops loading (10006).
     */
    public void refreshBookShelf() {
        adapter.clearMarks();
        adapter.addMarks(MarkDbHandler.getInstance().getAllMarks());
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            shelfPage.showFooter();
        } else {
            shelfPage.hideFooter();
        }
        if (adapterChangedListener != null) {
            adapterChangedListener.onAdapterChanged();
        }
        mHandler.sendEmptyMessage(10006);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case 10016:
                ((MainActivity) getActivity()).switchTab("bookstore_tab");
                return true;
            case 300004:
                shelfPage.finishRefresh();
                return true;
            case 300005:
                // A tapped book (adapter index in arg1) opens on the reading screen: a local file at
                // its mark's place, an online book (type 4) by its id (its tag, or a new one), a comic
                // (type 9) on the comic reader.
                Mark mark = (Mark) adapter.getItem(msg.arg1);
                if (mark != null && (mark.getType() == 9 || mark.getType() == 4)) {
                    JumpUtil.openBook(getActivity(), mark.getBookId(), mark.getBookName(), mark.getType(), false, 0, null);
                } else if (mark != null) {
                    Intent intent = new Intent(getActivity(), ReaderPageActivity.class);
                    intent.putExtra("filepath", mark.getBookPath());
                    startActivity(intent);
                }
                return true;
            case 300006:
                // A long-pressed book (adapter index in arg1) shows the shelf's menu with the book
                // in its header; its delete takes the book off the shelf, with the files the app
                // downloaded for a store book (one with a book id); the reader's own file stays.
                final Mark pressed = (Mark) adapter.getItem(msg.arg1);
                if (pressed != null) {
                    BookstandMenu menu = new BookstandMenu(getActivity());
                    menu.setBookName(pressed.getBookName());
                    menu.setAuthor(pressed.getAuthor() == null ? "" : pressed.getAuthor());
                    menu.setMarkType(pressed.getType());
                    menu.loadCoverImage(pressed.getImageURI(), pressed.getBookPath());
                    menu.addItem(0, getString(R.string.bookshelf_delete), null);
                    menu.setItemClickListener(new BaseLinearMenu.ItemClickListener() {
                        @Override
                        public boolean onItemClick(int id, Bundle extras) {
                            new MarkDeleter(new MarkDeleter.DeleteCallback() {
                                @Override
                                public void onResult(int errorCode, Object message) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshBookShelf();
                                        }
                                    });
                                }
                            }).deleteMark(pressed, pressed.getBookId() > 0L);
                            return true;
                        }
                    });
                    menu.show();
                }
                return true;
            default:
                shelfPage.handleMessage(msg);
                return true;
        }
    }
}
