package com.qq.reader.common.emotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;

/**
 * A page of the default emoticons in a grid, the delete key in its last cell. A tap hands the
 * emoticon (or the delete key) to the panel's listener.
 */
public class EmoticonGridPage extends EmoticonPage {

    /** emoticons on a page; the page's cells are these and the delete key */
    public static final int PAGE_SIZE = 20;

    private final GridView grid;

    /**
     * page: which page of the default set (its first emoticon is page * PAGE_SIZE + 1).
     */
    public EmoticonGridPage(Context context, final EmoticonPanelListener listener, final int page) {
        super(context);
        grid = new GridView(context);
        grid.setId(R.id.emotion_grid);
        grid.setNumColumns(7);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return PAGE_SIZE + 1;
            }

            @Override
            public Object getItem(int position) {
                return position == PAGE_SIZE ? null : new TextEmoticon(page * PAGE_SIZE + position + 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                int size = DisplayUtils.dp2px(36);
                view.setLayoutParams(new GridView.LayoutParams(size, size));
                // each cell shows its emoticon's picture; the cells share one id
                view.setId(R.id.emotion_cell);
                view.setImageResource(position == PAGE_SIZE ? R.drawable.emotion_delete
                        : TextEmoticon.picture(String.valueOf(page * PAGE_SIZE + position + 1)));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) {
                    return;
                }
                Object item = parent.getItemAtPosition(position);
                if (item == null) {
                    listener.onDelete();
                } else {
                    listener.onEmoticonClick((Emoticon) item);
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                return listener != null && item != null && listener.onEmoticonLongClick((Emoticon) item);
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setNightMode() {
        grid.setBackgroundColor(getResources().getColor(R.color.emoticon_panel_bk_night));
    }
}
