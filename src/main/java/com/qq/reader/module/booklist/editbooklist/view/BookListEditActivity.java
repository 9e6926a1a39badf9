/*
 * Runs the screen for creating a new book list or editing an existing one: a title, a description
 * and the books added to it, sent with the header's submit button. It is the view half of a
 * presenter pair, and the presenter is built first in onCreate. Text watchers and click handlers
 * push user input into the presenter, and the presenter answers through the
 * SearchContract.SearchViewCallback methods, most of which hop onto the UI thread. A global layout
 * listener measures the soft keyboard so an emoticon popup can take its place, and the switch
 * button toggles between the two. Books are picked in BookListAddBookActivity, started for a
 * result, and the returned list goes back to the presenter.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.emotion.Emoticon;
import com.qq.reader.common.emotion.EmoticonPanelListener;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.emotion.SystemEmoticonPanel;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.editbooklist.BookListAddBookActivity;
import com.qq.reader.module.booklist.editbooklist.contract.SearchContract;
import com.qq.reader.module.booklist.editbooklist.presenter.BookListEditPresenter;
import com.qq.reader.module.readpage.readerui.dialog.ReaderDialogFactory;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.mask.MaskUtils;

import java.util.ArrayList;

public class BookListEditActivity extends ReaderBaseActivity implements SearchContract.SearchViewCallback {

    private ListView bookListView;
    private View footerView;
    private EditText titleEdit;
    private EditText descEdit;
    private View addBookIcon;
    private View addBookView;
    private TextView addBookHint;
    private View loadingLayout;
    private View loadFailedLayout;
    private Button saveButton;
    private BaseAdapter adapter;
    private SearchContract.SearchModel presenter;
    private PopupWindow emoticonPopup;
    private Button switchButton;
    private View emotionPanel;
    private LoadingDialog loadingDialog;
    /**
     * Guards registerLayoutListener so the listener is added at most once, and tells onDestroy
     * whether there is one to remove.
     */
    private boolean layoutListenerAdded = false;
    private ViewGroup rootLayout;
    /**
     * Shared by the emoticon switch button and both text fields, so all three keep the popup, the
     * keyboard and the switch icon in step.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_switch:
                    if (emoticonPopup.isShowing()) {
                        // Closing the popup brings the keyboard back for the same view, so the
                        // input area never ends up empty.
                        showSoftInput2(v);
                        emoticonPopup.dismiss();
                        switchButton.setBackgroundResource(R.drawable.bookclub_emotion_gray);
                    } else {
                        // Shown at the bottom of the list's parent. Its height was last set by
                        // showEmotionPanel to the measured keyboard height, so it covers the same
                        // area the keyboard did.
                        emoticonPopup.showAtLocation(((View)bookListView.getParent()), Gravity.BOTTOM, 0, 0);
                        switchButton.setBackgroundResource(R.drawable.bookclub_emotion_green);
                    }
                    break;
                case R.id.book_list_edit_title:
                    // Tapping a field always returns from emoticons to the keyboard: it asks for
                    // the keyboard, closes the popup, greys the switch icon and focuses the tapped
                    // field.
                    showSoftInput2(v);
                    emoticonPopup.dismiss();
                    switchButton.setBackgroundResource(R.drawable.bookclub_emotion_gray);
                    v.requestFocus();
                    break;
                case R.id.book_list_edit_des:
                    showSoftInput2(v);
                    emoticonPopup.dismiss();
                    switchButton.setBackgroundResource(R.drawable.bookclub_emotion_gray);
                    v.requestFocus();
                    break;
                default:
                    break;
            }
            StatProxy.onClick(v);
        }
    };

    /**
     * Padding the panel by the keyboard height and giving the popup that height keeps the panel
     * and the popup the same size as the keyboard they stand in for.
     */
    protected void showEmotionPanel(int panelHeight) {
        emotionPanel.setPadding(0, 0, 0, panelHeight);
        emoticonPopup.setHeight(panelHeight);
        emotionPanel.setVisibility(View.VISIBLE);
    }

    protected void hideEmotionPanel() {
        emotionPanel.setVisibility(View.GONE);
        emoticonPopup.dismiss();
    }

    /**
     * Runs on every layout pass of the root. It compares the root view's height with the bottom of
     * the visible window frame to find out whether the keyboard is open and how tall it is.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int panelHeight;
            final Rect r = new Rect();
            View decorView = getWindow().getDecorView();
            decorView.getWindowVisibleDisplayFrame(r);
            int dh = decorView.getRootView().getHeight();
            // The keyboard height is what the visible frame leaves uncovered, minus the navigation bar if present
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ScreenModeUtils.checkDeviceHasNavigationBar(BookListEditActivity.this)) {
                panelHeight = dh - r.bottom - CommonConfig.lastTab;
            } else {
                panelHeight = dh - r.bottom;
            }
            // A gap of more than 100 px is taken as an open keyboard. For example, a root height
            // of 1920 and r.bottom of 1100 give 820, so the panel is sized to 820. With the
            // keyboard closed, r.bottom sits near 1920 and the gap drops below the threshold,
            // which hides the panel and closes the popup.
            if (panelHeight > 100) {
                showEmotionPanel(panelHeight);
            } else {
                hideEmotionPanel();
            }
        }
    };

    protected void registerLayoutListener() {
        if (!layoutListenerAdded) {
            rootLayout = (ViewGroup) findViewById(R.id.book_list_edit_root);
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            layoutListenerAdded = true;
        }
    }

    /**
     * Reads the launch extras, builds the views, then lets the presenter either load an existing
     * list or start a new one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list_edit);
        // The presenter must exist before initHeader, because the text watchers, the adapter and
        // the click handlers set up there all call into it.
        presenter = new BookListEditPresenter(this);
        int maxNum = getIntent().getIntExtra("bookListMaxNum", -1);
        BookList bookList = getIntent().getParcelableExtra("bookList");
        long bookListId = getIntent().getLongExtra("bookListId", -1);
        // Edit mode needs either a parcelled list or a positive id. With no "bookList" extra and
        // the default id of -1, the screen opens in create mode with the "bookListMaxNum" limit.
        boolean needEdit = bookList != null || bookListId > 0;
        boolean needJumpToBookList = getIntent().getBooleanExtra("needJumpBookList", false);
        // The views are built before the presenter is asked to load or create, so any callback it
        // makes finds them already set.
        initHeader(!needEdit);
        if (needEdit) {
            presenter.loadBookList(bookList, bookListId);
        } else {
            presenter.createBookList(maxNum, needJumpToBookList);
        }
        registerLayoutListener();
        RDM.stat("event_D271", null, ReaderApplication.getApplicationImp());
    }

    /**
     * Builds the header (submit button, help icon, title, back button), the list with its header
     * and footer views, the emoticon popup and the retry view. The create flag only chooses the
     * title text.
     */
    private void initHeader(boolean create) {
        // 保存按钮
        saveButton = (Button) findViewById(R.id.profile_header_right_button);
        saveButton.setText("提交");
        saveButton.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ReaderApplication.getApplicationImp().getResources()
                        .getDimensionPixelOffset(R.dimen.text_size_class_3));
        saveButton.setVisibility(View.VISIBLE);
        // Submit starts out disabled. Only onLoading(true) turns it on.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the presenter is asked to submit.
                DisplayUtils.KeyboardUtils.hideKeyboard(saveButton.getWindowToken(), BookListEditActivity.this);
                presenter.submit();
                StatProxy.onClick(v);
            }
        });
        final TextView titleView = (TextView) findViewById(R.id.profile_header_title);

        final ImageView tipSorts = (ImageView) findViewById(R.id.profile_header_title_sort);
        tipSorts.setVisibility(View.VISIBLE);
        tipSorts.setImageResource(R.drawable.reward_intro);

        tipSorts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds the help popup over a dimmed background. showDim is given the anchor's
                // window token before the content is set and shown.
                final DimBackgroundPopup bookPopupWindow = new DimBackgroundPopup(BookListEditActivity.this);

                final LayoutInflater inflater = LayoutInflater.from(BookListEditActivity.this);
                final View rootView = inflater.inflate(R.layout.booklist_edit_popupview_layout, null);
                MaskUtils.applyNightFilter((ImageView) rootView.findViewById(R.id.booklist_arrow));
                ImageView maskImg = (ImageView) rootView.findViewById(R.id.iv_tip_intro_mask);
                if (AppConfig.ThemeConfig.nightMode) {
                    maskImg.setVisibility(View.VISIBLE);
                    Drawable maskDrawable = MaskUtils.createMaskDrawable(R.drawable.feed_recommend_popupwindow_background);
                    if (maskDrawable != null) {
                        maskImg.setBackgroundDrawable(maskDrawable);
                    }
                } else {
                    maskImg.setVisibility(View.GONE);
                }
                bookPopupWindow.setDimView(new View(BookListEditActivity.this));
                bookPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                bookPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                bookPopupWindow.showDim(view.getWindowToken());
                bookPopupWindow.setContentView(rootView);
                bookPopupWindow.setOutsideTouchable(true);
                bookPopupWindow.setFocusable(true);
                // A non-null background is what lets outside touches dismiss the popup on older
                // platform versions.
                bookPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                // The popup is shifted left by half the icon's width plus 85dp and dropped 8dp
                // below the icon.
                bookPopupWindow.showAsDropDown(view, -view.getWidth() / 2 - DisplayUtils.dip2px(85.0F),
                        DisplayUtils.dip2px(8.0F));

                StatProxy.onClick(view);
            }
        });
        if (create) {
            titleView.setText("创建书单");
        } else {
            titleView.setText("编辑书单");
        }
        ((ImageView) findViewById(R.id.profile_header_left_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayUtils.KeyboardUtils.hideKeyboard(saveButton.getWindowToken(), BookListEditActivity.this);
                // Back in the header goes through the presenter, as the system back key does, so
                // the same exit checks apply.
                presenter.onBack();
                StatProxy.onClick(v);
            }
        });

        bookListView = (ListView) findViewById(R.id.book_list_edit_list);
        // Inflated against the ListView without attaching, so it gets list layout params before
        // addHeaderView adds it.
        View header = LayoutInflater.from(this).inflate(R.layout.book_list_edit_header, bookListView, false);
        titleEdit = ((EditText) header.findViewById(R.id.book_list_edit_title));
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including text set by onKeywordChanged, is pushed to the presenter
                // as the current title.
                presenter.setTitle(s.toString());
            }
        });
        titleEdit.setOnClickListener(clickListener);
        descEdit = (EditText) header.findViewById(R.id.book_list_edit_des);
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including text set by onTitleChanged, is pushed to the presenter as
                // the description.
                presenter.setDescription(s.toString());
            }
        });
        descEdit.setOnClickListener(clickListener);
        addBookIcon = header.findViewById(R.id.book_list_edit_add_book_icon);
        addBookView = header.findViewById(R.id.book_list_edit_add_book);
        addBookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.addBook();
                StatProxy.onClick(v);
            }
        });
        addBookHint = (TextView) header.findViewById(R.id.book_list_edit_add_book_hint);
        bookListView.addHeaderView(header);

        footerView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, bookListView, false);
        // The footer's progress bar is never used here. The footer stays INVISIBLE, keeping its
        // space, until the adapter sees at least one book.
        footerView.findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.GONE);
        footerView.setVisibility(View.INVISIBLE);
        bookListView.addFooterView(footerView);
        adapter = new BookListAdapter();
        bookListView.setAdapter(adapter);

        switchButton = (Button) findViewById(R.id.btn_switch);
        switchButton.setOnClickListener(clickListener);
        // Only the popup's starting height. showEmotionPanel replaces it with the measured
        // keyboard height.
        int keybroadHeight = (int) getResources().getDimension(R.dimen.keyboard_height);
        emoticonPopup = new PopupWindow(
                new SystemEmoticonPanel(BookListEditActivity.this, new EmoticonPanelListener() {
                    @Override
                    public void onEmoticonPreview(Emoticon emotion, Emoticon selectedEmotion, Drawable drawable) {
                    }

                    @Override
                    public void onDelete() {
                        // Deleting sends a DEL key down event to whichever field has focus. With
                        // neither field focused, it does nothing.
                        EditText editText = getFocusedEditText();
                        if (editText != null) {
                            editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        }
                    }

                    @Override
                    public void onEmoticonRelease(Emoticon emoticon) {

                    }

                    @Override
                    public void onEmoticonClick(Emoticon emoticon) {
                        EditText editText = getFocusedEditText();
                        // An emoticon goes in only when a field is focused and the presenter still
                        // allows input for that particular field: canInputTitle for the title,
                        // canInputDescription for the description.
                        if (editText != null && (editText != titleEdit || presenter.canInputTitle())
                                && (editText != descEdit || presenter.canInputDescription())) {
                            EmotionParser.insertEmoticon(BookListEditActivity.this, editText, emoticon);
                        }
                    }

                    @Override
                    public boolean onEmoticonLongClick(Emoticon emoticon) {
                        return false;
                    }
                }),
                ViewGroup.LayoutParams.MATCH_PARENT, keybroadHeight);
        emotionPanel = findViewById(R.id.ll_emotion_control_panel);
        loadingLayout = findViewById(R.id.loading_layout);
        loadFailedLayout = findViewById(R.id.loading_failed_layout);
        loadFailedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying loads by the intent's id only, with no parcelled list. A screen opened
                // with just a parcel passes -1 here.
                presenter.loadBookList(null, getIntent().getLongExtra("bookListId", -1));
                StatProxy.onClick(v);
            }
        });
        // The 100 ms delay lets the window come up before focus moves to the title and the
        // keyboard is requested.
        titleEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleEdit.requestFocus();
                DisplayUtils.KeyboardUtils.showKeyboard(titleEdit, BookListEditActivity.this);
            }
        }, 100);
    }

    /**
     * The title wins if both report focus. Returns null when neither has focus, and the emoticon
     * callbacks then skip their work.
     */
    private EditText getFocusedEditText() {
        return titleEdit.hasFocus() ? titleEdit : descEdit.hasFocus() ? descEdit : null;
    }

    private void showSoftInput2(View view) {
        InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.showSoftInput(view, 0);
    }

    /**
     * Sets result code 2 with the list under "bookList", but only for a non-null list. Otherwise
     * the result is left unchanged. It does not finish the activity itself.
     */
    private void finishWithResult(BookList bookList) {
        if (bookList != null) {
            Intent intent = new Intent();
            intent.putExtra("bookList", bookList);
            setResult(2, intent);
        }
    }

    /**
     * Opens the book picker with request code 1. It passes remainNum as the number of books that
     * may still be added, plus the presenter's current selection. The reply arrives in
     * onActivityResult.
     */
    @Override
    public void onCountChanged(int remainNum) {
        Intent intent = new Intent(this, BookListAddBookActivity.class);
        intent.putExtra("addBookNumLimitKey", remainNum);
        intent.putParcelableArrayListExtra("addedBookDataListKey", presenter.getAddedBooks());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onError(String message) {
        addBookHint.setText(message);
    }

    @Override
    public void onBookListAdded(BookList bookList, boolean needJumpBookList) {
        finishWithResult(bookList);
        finish();
        if (needJumpBookList) {
            JumpUtil.jumpToBookList(this, null);
        }
    }

    @Override
    public void onEmpty() {
        // Asks the factory for dialog type 100. The dialog is shown only if one comes back and the
        // activity is not already finishing. Only the positive button closes the screen; cancel
        // just dismisses the dialog.
        AlertDialog aler = (AlertDialog) ReaderDialogFactory.create(this, 100, null);
        if (aler != null && !isFinishing()) {
            aler.setMessage("退出此次编辑，修改内容将不会保存");
            aler.setPositiveButton(R.string.dialog_exit_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            aler.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            aler.show();
        }
    }

    @Override
    public void onEndReached(boolean visible) {
        if (visible) {
            showSubmitDialog();
        } else {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        }
    }

    @Override
    public void onRefreshing(final boolean visible) {
        // Presenter callbacks may come from any thread. On the main thread the view is changed at
        // once, and otherwise the change is posted with runOnUiThread. onVisibilityChanged and
        // onEnabledChanged follow the same pattern.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (visible) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onVisibilityChanged(final boolean visible) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (visible) {
                loadFailedLayout.setVisibility(View.VISIBLE);
            } else {
                loadFailedLayout.setVisibility(View.GONE);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        loadFailedLayout.setVisibility(View.VISIBLE);
                    } else {
                        loadFailedLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onEnabledChanged(final boolean enabled) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (enabled) {
                bookListView.setVisibility(View.VISIBLE);
            } else {
                bookListView.setVisibility(View.GONE);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enabled) {
                        bookListView.setVisibility(View.VISIBLE);
                    } else {
                        bookListView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onItemChanged(final int maxNum) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.AlertDialogBuilder(BookListEditActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("修改超限")
                        .setMessage("每个书单1天只能修改" + maxNum + "次\n本书单已经修改过，明天再来吧")
                        .setPositiveButton("我知道了", null).create().show();
            }
        });
    }

    /**
     * The dialog is made once and reused. The isShowing check keeps repeated calls from showing it
     * again.
     */
    private void showSubmitDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setMessage("正在提交...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes only request 1, result code 1 and a non-null intent, and reads the picked books
        // from "addBookDataListKey".
        if (requestCode == 1 && resultCode == 1 && data != null) {
            ArrayList newData = data.getParcelableArrayListExtra("addBookDataListKey");
            presenter.onBooksAdded(newData);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onKeywordChanged(String keywords) {
        final String text = keywords == null ? "" : keywords;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleEdit.setText(EmotionParser.parse(titleEdit.getContext(), text, titleEdit.getTextSize()));
                try {
                    titleEdit.setSelection(text.length());
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onTitleChanged(String title) {
        final String text = title == null ? "" : title;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                descEdit.setText(EmotionParser.parse(descEdit.getContext(), text, descEdit.getTextSize()));
                try {
                    descEdit.setSelection(text.length());
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onLoading(final boolean loading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveButton.setEnabled(loading);

                if (loading) {
                    saveButton.setAlpha(1.0F);
                } else {
                    saveButton.setAlpha(0.5F);
                }
            }
        });
    }

    @Override
    public void onSelectionChanged(boolean emptySelection) {
        addBookIcon.setEnabled(emptySelection);
    }

    @Override
    public void onSearchStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPageChanged(final int pageSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(BookListEditActivity.this, pageSize, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(BookListEditActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released, and the layout listener is removed only if
        // registerLayoutListener added it.
        presenter.destroy();
        if (layoutListenerAdded) {
            ViewTreeObserver observer = rootLayout.getViewTreeObserver();
            observer.removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    /**
     * super.onBackPressed is not called, so the back key never closes the screen directly. Whether
     * it closes is left to the presenter's reply.
     */
    @Override
    public void onBackPressed() {
        DisplayUtils.KeyboardUtils.hideKeyboard(saveButton.getWindowToken(), this);
        presenter.onBack();
    }

    /**
     * Holds no book data itself. The count and each row's content come from the presenter, and
     * getItem always returns null.
     */
    private class BookListAdapter extends BaseAdapter {
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (presenter != null && presenter.getBookCount() >= 1) {
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getCount() {
            return presenter.getBookCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookListEditBookView bookWriterContainer = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_list_edit_item, parent,
                        false);
                bookWriterContainer = new BookListEditBookView(convertView, presenter);
                convertView.setTag(bookWriterContainer);
            } else {
                bookWriterContainer = (BookListEditBookView) convertView.getTag();
            }
            presenter.bindView(position, bookWriterContainer);
            return convertView;
        }
    }
}
