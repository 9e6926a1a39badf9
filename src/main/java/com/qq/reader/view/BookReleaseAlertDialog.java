package com.qq.reader.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.qq.reader.R;

/**
 * 上架提醒: asks for the name and author of a book that search did not find, to be told when it
 * comes out. What confirm and cancel do is the caller's.
 */
public class BookReleaseAlertDialog extends BaseDialog {

    private final EditText bookName;
    private final EditText authorName;

    public BookReleaseAlertDialog(Activity activity, String name) {
        initDialog(activity, null, R.layout.book_release_alert_dialog, TYPE_CENTER, true);
        bookName = (EditText) findViewById(R.id.release_alert_bookname);
        authorName = (EditText) findViewById(R.id.release_alert_authorname);
        bookName.setText(name);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        findViewById(R.id.release_alert_confirm).setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        findViewById(R.id.release_alert_cancel).setOnClickListener(listener);
    }

    public String getBookName() {
        return bookName.getText().toString().trim();
    }

    public String getAuthorName() {
        return authorName.getText().toString().trim();
    }
}
