/*
 * Looks up the views of one shelf row once in the constructor and keeps them, so the adapter can
 * refill a recycled row through setters that each set one view's text or visibility. Each flag
 * maps to VISIBLE or GONE, so a hidden badge gives up its space.
 */
package com.qq.reader.module.bookshelf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;

/**
 * The views of one shelf row (R.layout.bookshelf_onlinebook_item).
 */
public class BookViewHolder {
    public ImageView coverImage;
    private final TextView textCover;
    private final TextView bookName;
    private final TextView subText;
    private final View lastRead;
    private final View unread;
    private final View newContent;
    private final TextView downloadState;
    private final TextView downloadProgress;
    private final View abnormal;

    /**
     * The layout must contain each id with the cast type: a wrong type throws ClassCastException
     * here, and a missing id leaves a null field that fails when its setter runs.
     */
    public BookViewHolder(View view, Context context) {
        coverImage = (ImageView) view.findViewById(R.id.bookshelf_book_cover);
        textCover = (TextView) view.findViewById(R.id.bookshelf_book_text_cover);
        bookName = (TextView) view.findViewById(R.id.bookshelf_book_name);
        subText = (TextView) view.findViewById(R.id.bookshelf_book_subtext);
        lastRead = view.findViewById(R.id.bookshelf_book_last_read);
        unread = view.findViewById(R.id.bookshelf_book_unread);
        newContent = view.findViewById(R.id.bookshelf_book_new_content);
        downloadState = (TextView) view.findViewById(R.id.bookshelf_book_download_state);
        downloadProgress = (TextView) view.findViewById(R.id.bookshelf_book_download_progress);
        abnormal = view.findViewById(R.id.bookshelf_book_abnormal);
    }

    public void setBookName(String name) {
        bookName.setText(name);
    }

    public void setSubText(String text) {
        subText.setText(text);
    }

    public void setLastRead(boolean last) {
        lastRead.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    public void setReadFlag(boolean read) {
        // The flag is inverted: read hides the unread marker, and unread shows it.
        unread.setVisibility(read ? View.GONE : View.VISIBLE);
    }

    public void setNewContent(boolean hasNew) {
        newContent.setVisibility(hasNew ? View.VISIBLE : View.GONE);
    }

    /**
     * state is the download's state text, null when the book is not downloading; onlyIcon shows
     * the state without its text.
     */
    public void setDownloadState(String state, boolean onlyIcon, boolean abnormalBook) {
        // Hidden when there is no state or the book is abnormal, so an abnormal row shows only its
        // abnormal marker; onlyIcon keeps the view but clears its text.
        downloadState.setVisibility(state == null || abnormalBook ? View.GONE : View.VISIBLE);
        downloadState.setText(onlyIcon ? null : state);
    }

    public void setDownloadProgress(boolean show, int progress, boolean onlyIcon) {
        downloadProgress.setVisibility(show && !onlyIcon ? View.VISIBLE : View.GONE);
        // The text is set even while hidden, so the view already reads, say, 42% when a later call
        // shows it.
        downloadProgress.setText(progress + "%");
    }

    public void setAbnormal(boolean isAbnormal) {
        abnormal.setVisibility(isAbnormal ? View.VISIBLE : View.GONE);
    }

    /**
     * The book's name stands in for a cover that failed to load.
     */
    public void showTextCover(String name) {
        // This class only ever shows the text cover and never hides it, so a recycled row keeps it
        // once it has been shown.
        textCover.setText(name);
        textCover.setVisibility(View.VISIBLE);
    }
}
