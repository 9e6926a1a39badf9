package com.qq.reader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.statistics.StatProxy;

/**
 * A screen of the user centre that shows a title and rows of text (the account, the settings, the
 * reading history, the messages); a row may do something when tapped.
 */
public abstract class ProfileRowsActivity extends ReaderBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_rows_activity);
        ((TextView) findViewById(R.id.profile_header_title)).setText(getScreenTitle());
        findViewById(R.id.profile_header_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                StatProxy.onClick(v);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((LinearLayout) findViewById(R.id.profile_rows)).removeAllViews();
        addRows();
    }

    protected abstract String getScreenTitle();

    /**
     * Adds the screen's rows, each time the screen shows.
     */
    protected abstract void addRows();

    protected TextView addRow(String text, View.OnClickListener listener) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(0xff333333);
        row.setPadding(0, 24, 0, 24);
        if (listener != null) {
            row.setOnClickListener(listener);
        }
        ((LinearLayout) findViewById(R.id.profile_rows)).addView(row);
        return row;
    }
}
