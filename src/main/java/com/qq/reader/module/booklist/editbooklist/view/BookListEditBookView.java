/*
 * Binds one book row in the book-list editor: cover, title, author, recommendation reason and a
 * type badge, filled in by onBookChosen. Tapping the row opens the book's qurl. The remove button
 * asks for confirmation before calling presenter.removeBook. The reason area opens a
 * BookListCommentDialog limited to 1000 units by EmotionParser.getTextLength. Saving goes through
 * presenter.containsBook, and the dialog closes and the row updates only when that returns true.
 * Cancel or Back discard edits at once when the text is unchanged and ask for confirmation
 * otherwise. The click handlers read the book field, so onBookChosen must run first.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.contract.SearchContract;
import com.qq.reader.module.readpage.readerui.dialog.ReaderDialogFactory;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.RoundTagView;

public class BookListEditBookView implements SearchContract.SearchResultListener {

    private View rootView;

    private ImageView coverView;//封面
    private TextView titleView;//书名
    private TextView descView;//作者

    private ImageView removeButton;//删除按钮
    private TextView recommendReasonView;//推荐理由

    private RoundTagView typeTag;//类型角标

    /**
     * Null until onBookChosen runs; the remove, reason and row click handlers all dereference it.
     */
    private BookListBook book;

    private SearchContract.SearchModel presenter;
    private View recommendReasonContainer;//推荐理由可点击区域

    public BookListEditBookView(View view , SearchContract.SearchModel presenter) {

        this.rootView = view;
        this.presenter = presenter;

        recommendReasonView = (TextView) view.findViewById(R.id.book_list_edit_recommend_reason);

        titleView = (TextView)view.findViewById(R.id.book_list_edit_book_title);

        descView = (TextView)view.findViewById(R.id.book_list_edit_book_des);

        removeButton = (ImageView)view.findViewById(R.id.book_list_edit_book_remove_btn);

        typeTag = (RoundTagView)view.findViewById(R.id.book_list_edit_book_type);

        coverView = (ImageView) view.findViewById(R.id.book_list_edit_book_cover);

        recommendReasonContainer = view.findViewById(R.id.book_list_edit_recommend_reason_container);
        // Opens the reason editor and records the event statistics.
        recommendReasonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 添加推荐理由
                 */
                showReasonEditDialog();
                RDM.stat("event_D277",null, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBook();
                RDM.stat("event_D278",null, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
    }

    @Override
    public void onBookChosen(BookListBook book) {

        // Loads the cover asynchronously with the shared loading options.
        ImageLoader.getInstance(rootView.getContext()).displayImage(book.getCoverUrl(),
                coverView, ImageOptionsProvider.getInstance().getImageLoadingOptions());

        titleView.setText(book.getBookName());

        descView.setText(book.getBookAuthor());

        //推荐理由
        if (!TextUtils.isEmpty(book.getRecommendReason()))
            recommendReasonView.setText(EmotionParser.parse(rootView.getContext(),
                    book.getRecommendReason(), recommendReasonView.getTextSize()));
        else
            recommendReasonView.setText("推荐理由（必填，10-1000字）");
        this.book = book;//用于编辑推荐理由时获取原始文字

        // Type 2 shows the listening badge and type 3 the comic badge; any other type hides the
        // badge.
        int bookType = book.getBookType();

        switch (bookType){
            case 2://听书类型角标
                typeTag.setVisibility(View.VISIBLE);
                typeTag.setImageResId(R.drawable.ic_commn_ting_tag);
                break;
            case 3://漫画类型角标
                typeTag.setVisibility(View.VISIBLE);
                typeTag.setImageResId(R.drawable.ic_common_comic_tag);
                break;
            default:
                typeTag.setVisibility(View.GONE);
                break;
        }

        // The listener reads this.book when clicked, so it always opens the most recently bound
        // book. Any exception from the cast or the URL call is caught and printed, and the click
        // statistic is still recorded.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    URLCenter.excuteURL(((Activity)rootView.getContext()), BookListEditBookView.this.book.getQurl(), null);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatProxy.onClick(v);
            }
        });
    }

    /**
     * Updates only the row's text, not the book object. Empty input shows the placeholder, and
     * both branches go through EmotionParser.
     */
    public void setRecommendReason(String rec){
        if (!TextUtils.isEmpty(rec)) {
            recommendReasonView.setText(EmotionParser.parse(rootView.getContext(),
                    rec, recommendReasonView.getTextSize()));
        } else {
            recommendReasonView.setText(EmotionParser.parse(rootView.getContext(),
                    "推荐理由（必填，10-1000字）", recommendReasonView.getTextSize()));
        }
    }

    private void removeBook() {
        // Does nothing while the host activity is finishing; a context that is not an Activity
        // skips this check.
        if(rootView.getContext() instanceof Activity && ((Activity)rootView.getContext()).isFinishing())
            return;
        // Confirm removes the book through the presenter by id; cancel only closes the prompt.
        final AlertDialog deleteDialog = (AlertDialog) ReaderDialogFactory.create(rootView.getContext(),
                100, null);
        String content="从书单删除本书？";

        deleteDialog.setMessage(content);
        deleteDialog.setPositiveButton(R.string.delete_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        /**
                         * 删除图书
                         */
                        presenter.removeBook(BookListEditBookView.this.book.getBookId());
                    }
                });
        deleteDialog.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        deleteDialog.show();
    }

    private void showReasonEditDialog(){

        // Returns early when the context is null or the activity is finishing, so no dialog is
        // attached to a dying window.
        if(rootView.getContext() == null || ((Activity)rootView.getContext()).isFinishing())
            return;
        final BookListCommentDialog commentDialog = new BookListCommentDialog(
                (Activity)rootView.getContext(), book);
        commentDialog.setTitle(book.getBookName());
        // Loads the current reason before the validator is set, so the loaded text is counted but
        // not trimmed.
        commentDialog.setCommentText(book.getRecommendReason());
        commentDialog.setValidator(new BookListCommentDialog.CommentInputValidator() {
            @Override
            public boolean isValid(String inputText) {
                // Refuses further emoticons once the text reaches 1000 units and shows a toast. At
                // 999 an insert is still allowed; if it pushes the text past the limit, the
                // watcher then trims it.
                if(!TextUtils.isEmpty(inputText) && EmotionParser.getTextLength(inputText) >= 1000) {
                    CustomToast.makeToast(rootView.getContext(),
                            "推荐语最多1000字", 0).show();
                    return false;
                }
                else
                    return true;
            }
            @Override
            public int getOverflowCount(String inputText){
                // Returns the units above 1000. For example, 1003 gives 3 and a toast, while 800
                // gives -200, which the watcher ignores. Empty input gives 0.
                int overflowCount = 0;
                if(!TextUtils.isEmpty(inputText)){
                    overflowCount = EmotionParser.getTextLength(inputText) - 1000;
                    if (overflowCount > 0) {
                        CustomToast.makeToast(rootView.getContext(),
                                "推荐语最多1000字", 0).show();
                    }
                }
                return overflowCount;
            }
        });

        commentDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = commentDialog.getInputText();
                // The dialog closes and the row shows the new text only when the presenter accepts
                // it; otherwise the dialog stays open with the edit.
                if(presenter.containsBook(book.getBookId(),text)){
                    DisplayUtils.KeyboardUtils.hideKeyboard(
                            commentDialog.getContentContainer().getWindowToken(),
                            rootView.getContext());
                    commentDialog.dismiss();
                    setRecommendReason(text);
                }
            }
        });
        // Cancel uses the same discard check as Back.
        commentDialog.setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeCommentDialog(commentDialog);
            }
        });

        // Only the key-up of Back is acted on, so one press runs the discard check once instead of
        // on both down and up.
        if(commentDialog.getDialogInstance() != null){
            commentDialog.getDialogInstance().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes Back so the dialog does not close on its own, and
                    // unsaved edits go through the discard check instead.
                    if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
                        closeCommentDialog(commentDialog);
                        return true;
                    }
                    return false;
                }
            });
        }
        commentDialog.getDialogWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // This call replaces the mode set just before it. The keyboard opens with the dialog and
        // the window resizes around it.
        commentDialog.getDialogWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        commentDialog.show();
    }

    private void closeCommentDialog(BookListCommentDialog commentDialog) {

        // Hides the keyboard first, then compares the edit with the original. If the book had no
        // reason, the original is "", so an untouched empty input closes at once.
        DisplayUtils.KeyboardUtils.hideKeyboard(commentDialog.getContentContainer().getWindowToken(), rootView.getContext());

        if (commentDialog.getOriginalText().equals(commentDialog.getInputText())) {

            commentDialog.dismiss();

        } else {

            showCommitConfirm(commentDialog);
        }
    }

    private void showCommitConfirm(final BookListCommentDialog dialog) {

        // Same finishing-activity guard as the remove prompt.
        if(rootView.getContext() instanceof Activity && ((Activity)rootView.getContext()).isFinishing())
            return;

        // Confirming closes this prompt and then the comment dialog if it is still open, dropping
        // the edit. Cancel leaves the comment dialog open with the edit kept.
        final AlertDialog confirmDialog = (AlertDialog) ReaderDialogFactory.create(
                rootView.getContext(), 911, null);
        confirmDialog.setPositiveButton(R.string.booklist_recommit_dialog_pos
                ,new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        confirmDialog.dismiss();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
        confirmDialog.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                    }
                });
        // The prompt is shown only while the comment dialog is still on screen.
        if (dialog != null && dialog.isShowing()) {
            confirmDialog.show();
        }
    }

}
