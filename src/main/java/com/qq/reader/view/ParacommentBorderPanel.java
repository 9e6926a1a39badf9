/*
 * Builds a full-size ViewPager backed by a ParagraphCommentPagerAdapter and, in the constructor,
 * queues a DecoListTask whose response text is posted to the main thread and parsed into
 * ParagraphCommentBorder items. The parsed list replaces the adapter's data, and the id of the
 * entry flagged as in use becomes the adapter's keyword. setNightMode changes the background
 * colour and sets the adapter's highlighted flag. Both updates end with notifyDataSetChanged so
 * the pager picks up the change.
 */
package com.qq.reader.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.qq.reader.R;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolCallback;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.DecoListTask;
import com.qq.reader.module.paragraphcomment.ParagraphCommentBorder;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The border picker under RemarkDialog's editor: the reader's paragraph comment borders (the
 * dress list 204, as ParagraphCommentBorderFragment loads it) in pages of ParagraphCommentBordeList;
 * the one in use is marked.
 */
public class ParacommentBorderPanel extends HookRelativeLayout {

    private final ViewPager viewPager;
    private final ParagraphCommentPagerAdapter adapter;

    public ParacommentBorderPanel(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        adapter = new ParagraphCommentPagerAdapter(context);
        viewPager.setAdapter(adapter);
        // The handler is bound to the main looper so that setBorders, which changes the adapter,
        // runs on the UI thread whatever thread delivers the response.
        final Handler handler = new Handler(Looper.getMainLooper());
        TaskScheduler.getInstance().addTask(new DecoListTask(204, new ReaderProtocolCallback() {
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, final String str, long time) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBorders(str);
                    }
                });
            }
        }));
    }

    /**
     * Reads {"dressVipList": [...]}; an entry with isUsing 1 is the border in use.
     */
    private void setBorders(String str) {
        List<ParagraphCommentBorder> borders = new ArrayList<ParagraphCommentBorder>();
        JSONArray list = null;
        try {
            // Text that is not a JSON object, or that lacks the array, leaves list null; the loop
            // below then adds nothing and the adapter is given an empty list.
            list = new JSONObject(str).optJSONArray("dressVipList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; list != null && i < list.length(); i++) {
            ParagraphCommentBorder border = new ParagraphCommentBorder();
            border.updateFromJson(list.optJSONObject(i));
            borders.add(border);
            // If several entries have isUsing 1, each later one overwrites the keyword, so the
            // last one wins; an entry without isUsing reads as 0 and is not marked.
            if (list.optJSONObject(i).optInt("isUsing") == 1) {
                adapter.setKeyword(border.getId());
            }
        }
        adapter.setParagraphs(borders);
        adapter.notifyDataSetChanged();
    }

    public void setNightMode() {
        setBackgroundColor(getResources().getColor(R.color.emoticon_panel_bk_night));
        adapter.setHighlighted(true);
        adapter.notifyDataSetChanged();
    }
}
