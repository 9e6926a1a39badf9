/*
 * Shows a row of entrance items parsed from the card JSON by Gson into CommentEntranceInfo.
 * attachView empties the container, then inflates one view per item and adds it with an equal
 * share of the row's width, hiding the divider after the last item. Each item view loads its icon
 * and text. Building an item view records an exposure stat for that item's type. Tapping an item
 * records a type-specific click stat and then runs the item's URL. The three type constants choose
 * both event keys. Other types get no stats, but they still navigate on tap.
 */
package com.qq.reader.module.sns.bookcomment.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.bookcomment.model.CommentEntranceInfo;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentSquareEntranceCard  extends BaseCard {
    public CommentSquareEntranceCard(BaseNativePage bindPage, String cardId) {
        super(bindPage, cardId);
    }


    /**
     * Matched against EntranceItem.getType() in both onItemClick and onShowState.
     */
    private static final int BOOK_HELP_ID = 1; //书籍讨论区
    private static final int ORIGIN_BBS_ID = 2;//原创书籍
    private static final int FAMOUS_SALON_ID = 3;//名人沙龙

    private CommentEntranceInfo mEntranceInfo;

    @Override
    public int getResLayoutId() {
        return R.layout.comment_square_head_entrance_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        mEntranceInfo=new Gson().fromJson(jsonObject.toString(),CommentEntranceInfo.class);
        // Succeeds only when Gson produced an object with a non-null item list. An empty list
        // still passes, and attachView then leaves the row empty.
        return mEntranceInfo!=null && mEntranceInfo.getEntranceItems()!=null;
    }

    @Override
    public void attachView() {
        LinearLayout cardView = (LinearLayout) getCardRootView();
        if(mEntranceInfo == null || cardView == null)
            return;
        LinearLayout sEntranceLayout = (LinearLayout) ViewHolderUtils.findCachedView(cardView,R.id.entrance);
        // Clears views from an earlier bind, so binding again does not duplicate the entrances.
        if(sEntranceLayout.getChildCount() != 0) {
            sEntranceLayout.removeAllViews();
        }
        if(mEntranceInfo.getEntranceItems()==null || mEntranceInfo.getEntranceItems().isEmpty()) {
                return;
        }
        for(int i=0;i<mEntranceInfo.getEntranceItems().size();i++) {
            View entranceItemView=addEntranceItemView(sEntranceLayout,mEntranceInfo.getEntranceItems().get(i));
            // Only the last item's divider is hidden, so dividers appear between items but not
            // after the final one.
            if((i) == mEntranceInfo.getEntranceItems().size() - 1) {
                entranceItemView.findViewById(R.id.item_vertical_divider).setVisibility(View.GONE);
            }
            // A zero width with weight 1 splits the row equally among the items; setting weight
            // again repeats the constructor's value.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.weight=1;
            sEntranceLayout.addView(entranceItemView,params);
        }
    }

    private View addEntranceItemView(LinearLayout container,final CommentEntranceInfo.EntranceItem item) {
        Context context=container.getContext();
        // Inflated without a parent; the layout params are supplied later by addView in
        // attachView.
        View view=LayoutInflater.from(context).inflate(R.layout.commment_square_head_entrance_item_view,null);
        ImageView itemIconImageView=(ImageView)ViewHolderUtils.findCachedView(view,R.id.entrance_icon);
        TextView itemTextView=(TextView)ViewHolderUtils.findCachedView(view,R.id.entrance_text);
        // An empty icon URL or text leaves whatever the item layout shows by default.
        if (!TextUtils.isEmpty(item.getIconUrl())) {
            ImageLoader.getInstance(context).displayImage(item.getIconUrl(),itemIconImageView,ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }
        if(!TextUtils.isEmpty(item.getText())) {
            itemTextView.setText(item.getText());
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
                StatProxy.onClick(v);
            }
        });
        // Runs each time an item view is built, so every attachView records one exposure per item
        // of a known type.
        onShowState(item);
        return view;
    }

    private void onItemClick(CommentEntranceInfo.EntranceItem clickedItem) {
        try {
            if(clickedItem!=null) {
                // Stays empty for an unknown type, which skips the stat but still runs the URL
                // below.
                String eventKey="";
                switch (clickedItem.getType()) {
                    case BOOK_HELP_ID:
                        eventKey="event_Z177";
                        break;
                    case ORIGIN_BBS_ID:
                        eventKey="event_Z178";
                        break;
                    case FAMOUS_SALON_ID:
                        eventKey="event_Z179";
                        break;
                    default:
                        break;
                }
                if(!TextUtils.isEmpty(eventKey)) {
                    RDM.stat(eventKey,null, ReaderApplication.getApplicationImp());
                }
                // Any exception while recording the stat or running the URL is caught and printed,
                // and the tap then does nothing more.
                URLCenter.excuteURL(getEvnetListener().getFromActivity(),clickedItem.getUrl());
            }


        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onShowState(CommentEntranceInfo.EntranceItem item) {
        if(item!=null) {
            String value="";
            switch (item.getType()) {
                case BOOK_HELP_ID:
                    // The stat values are zero-based: type 1 reports "0", type 2 reports "1" and
                    // type 3 reports "2".
                    value="0";
                    break;
                case ORIGIN_BBS_ID:
                    value="1";
                    break;
                case FAMOUS_SALON_ID:
                    value="2";
                    break;
                default:

            }
            if(!TextUtils.isEmpty(value)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("type", value);
                RDM.stat("event_Z176", data, ReaderApplication.getApplicationImp());
            }
        }
    }
 }
