/*
 * Binds a list of CardPair tags to TagItemView rows in a RecyclerView and turns each tap into a
 * deep link to a tag page. The adapter keeps its own copy of the tags, filled by the constructor
 * or replaced through updateData. It reports exposure on each bind and clicks to an optional
 * TagActionListener, and exceptions from that listener are caught so they cannot break binding or
 * navigation.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.card.model.CardPair;
import com.qq.reader.module.bookstore.qnative.card.tagview.TagItemView;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CardPair> tags;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTag((TagViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public TagAdapter(Context c, List<CardPair> t, TagActionListener l) {
        context = c;
        // Copies the caller's list, so later changes to it do not reach the adapter. The argument
        // t must not be null.
        tags = new ArrayList<>(t.size());
        tags.addAll(t);
        listener = l;
    }

    public void updateData(List<CardPair> list, TagActionListener l) {
        // Null or empty input is ignored, and the current tags and listener stay in place.
        // Otherwise the tag contents are replaced and the listener is swapped.
        if(list == null || list.size() <= 0){
            return;
        }
        if(tags == null){
            tags = new ArrayList<>(list.size());
            tags.addAll(list);
        }else {
            tags.clear();
            tags.addAll(list);
        }
        listener = l;
    }

    public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(context, R.layout.layout_reclyer_tag_item_view, null);
        TagViewHolder destVh = new TagViewHolder(itemView);
        return destVh;
    }

    public void bindTag(TagViewHolder holder, final int position) {
        final CardPair pair = tags.get(position);
        // A null entry is left unbound: it gets no data, no exposure report and no click handler.
        if(pair != null) {
            TagItemView tagItemView = (TagItemView) holder.itemView;
            tagItemView.setData(pair);
            try {
                if (listener != null) {
                    // Fires on every bind, so a tag that scrolls back into view is reported again.
                    listener.onTagExposed(pair, position);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The tag key and value are URL-encoded into the query, and the view's
                        // context must be an Activity. Any failure, including a failed cast, is
                        // only logged, and the listener and click statistics still run afterwards.
                        final String url = "uniteqqgreader://nativepage/feed/recommend_hotTag_secondPage?tagId=" + Uri.encode(String.valueOf(pair.getKey())) + "&tagName=" + Uri.encode(String.valueOf(pair.getValue()));
                        URLCenter.excuteURL((Activity) view.getContext(), url, null);
                    } catch (Exception e) {
                        Logger.e("Error", e.getMessage());
                    }
                    try{
                        if (listener != null) {
                            listener.onTagClick(pair, position);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    StatProxy.onClick(view);
                }
            });
        }
    }

    /**
     * May be null; both the exposure call and the click call check it first.
     */
    private TagActionListener listener;

    public interface TagActionListener {
        void onTagExposed(CardPair tag, int index);
        void onTagClick(CardPair tag, int index);
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        TagViewHolder(View v) {
            super(v);
        }
    }

}
