/*
 * Report menu whose list has a title header and one button per reason. It replaces the base list
 * setup with its own adapter, so each row draws a button labelled from reasons. A tap on that
 * button passes the matching entry of reasonCodes to itemClickListener with a null bundle.
 */
package com.qq.reader.view.linearmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.statistics.StatProxy;

public class CommentReportMenu extends BaseLinearMenu {
    private View headerView;
    private TextView headerTitle;

    public CommentReportMenu(Activity context) {
        super(context);
        headerView = LayoutInflater.from(this.context).inflate(R.layout.comment_report_linearmenu_header_ui, null);
        headerTitle = (TextView) headerView.findViewById(R.id.textView9);
        // Added before setupListView calls setAdapter, an order that older ListView versions
        // require for headers.
        listView.addHeaderView(headerView);
        setupListView();
    }

    public void setHeaderText(int strId) {
        headerTitle.setText(strId);
    }

    @Override
    public void setupListView() {
        adapter = new ReportItemAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row gets id -1 from the ListView's header wrapper adapter, so tapping
                // it neither fires the listener nor closes the menu.
                if (id >= 0) {
                    if (itemClickListener != null) {
                        // The row's tag is passed on as the Bundle, and the menu closes only after
                        // a real item was tapped.
                        itemClickListener.onItemClick((int) id, (Bundle) view.getTag());
                    }
                    cancel();
                }
                StatProxy.onItemClick(this, parent, view, position, id);
            }
        });
    }

    private class ReportItemAdapter extends BaseMenuAdapter {

        public ReportItemAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (null == view) {
                view = View.inflate(CommentReportMenu.this.getContext(), R.layout.comment_report_listview_item_ui, null);
            }
            // A position past the end of the reason list returns the row without binding a label
            // or listener.
            if (reasons == null || position >= reasons.size()) {
                return view;
            }
            Button reportBtn = (Button) view.findViewById(R.id.btn_report);
            // The listener is replaced on every bind, so a recycled row reports its current
            // position; this path does not cancel the menu.
            reportBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null && reasonCodes != null
                            && position < reasonCodes.size()) {
                        itemClickListener.onItemClick(reasonCodes.get(position), null);
                    }
                    StatProxy.onClick(v);
                }
            });
            reportBtn.setText(reasons.get(position));

            return view;
        }
    }

}
