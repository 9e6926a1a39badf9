/*
 * A bottom dialog filled from a SearchColumnParam whose open button runs the column's qurl and
 * then closes the dialog.
 */
package com.qq.reader.module.bookstore.search;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.search.card.SearchColumnParam;
import com.qq.reader.view.BaseDialog;

/**
 * Shows the column that the server recommends for a searched word; its button opens the column.
 */
public class SearchColumnDialog extends BaseDialog {

    private final TextView title;

    public SearchColumnDialog(final Activity activity, final SearchColumnParam param) {
        initDialog(activity, null, R.layout.search_column_dialog, TYPE_BOTTOM, true);
        title = (TextView) findViewById(R.id.search_column_title);
        title.setText(param.title);
        ((TextView) findViewById(R.id.search_column_intro)).setText(param.intro);
        findViewById(R.id.search_column_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A qurl that fails to run is only logged; the dialog is dismissed either way.
                    URLCenter.excuteURL(activity, param.qurl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });
    }

    /**
     * The searched word stands before the column's title.
     */
    public void setKeyword(String keyword) {
        // Prepends to what the title shows now, so a second call adds the word again; 'Fantasy'
        // with title 'Top list' gives 'Fantasy · Top list'.
        title.setText(keyword + " · " + title.getText());
    }
}
