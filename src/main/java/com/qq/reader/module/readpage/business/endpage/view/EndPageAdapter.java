/*
 * Backs the horizontal list of cards at the end of a book. It keeps its own copy of CardItem
 * models, and asks CardFactory for each item's view type through the item's accept call. The same
 * factory then builds the holder for that type and hands every holder one shared click listener.
 * On click, the listener reads the card's type, writes the jump URL into targetUrl, calls
 * showAction and reports a stat event. showAction casts the context to ReaderPageActivity and
 * reads the book name, so the context must be that activity and setBook must run before the first
 * click.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.config.ConfigCallbacks;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.readpage.business.endpage.view.model.CardItem;
import com.qq.reader.module.readpage.business.endpage.view.model.DiscountCard;
import com.qq.reader.module.readpage.business.endpage.view.model.ExclusiveCard;
import com.qq.reader.module.readpage.business.endpage.view.model.FlashSaleCard;
import com.qq.reader.module.readpage.business.endpage.view.model.GuessCard;
import com.qq.reader.module.readpage.business.endpage.view.card.CardFactory;
import com.qq.reader.module.readpage.business.endpage.view.card.EndPageCardHolder;
import com.qq.reader.readengine.model.IBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EndPageAdapter extends  RecyclerView.Adapter {
    private IBook book;
    /**
     * One factory serves two roles. It is the visitor that turns an item into its view type, and
     * it builds the holder for that type, so both sides must agree on the numbers.
     */
    private CardFactory viewHolderFactory = new CardFactory();
    /**
     * The adapter's own list. setItems copies entries into it and does not keep the caller's list
     * object.
     */
    private List<CardItem> items = new ArrayList<>();
    private Boolean initialized = false;
    private Context context;
    /**
     * Both fields are written by the click listener just before showAction. The action reads
     * targetUrl only when it executes, so a later click replaces the URL that a deferred action
     * will open.
     */
    String currentBookId;
    String targetUrl;

    private LayoutInflater inflater;
    private EndPageItemClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder here comes from createCardHolder, which returns an
        // EndPageCardHolder.
        bindCardHolder((EndPageCardHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent,viewType);
    }

    public EndPageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        clickListener = new EndPageItemClickListener() {
            @Override
            public void onItemClick(View view, int position, CardItem item) {
                // The view type decides which card class the item is cast to: 1 is flash sale, 2
                // discount, 3 guess and 4 exclusive. Any other type does nothing on click.
                int viewType = item.getType();
                Map<String,String> params = new HashMap<>();
                switch (viewType)
                {
                    case 2:
                        currentBookId = ((DiscountCard)item).getBookId();
                        // Example: book id 100 with category "x" gives
                        // ...detail?bid=100&stat_params=x. The URL must be set before showAction,
                        // because the action reads targetUrl.
                        targetUrl = "uniteqqgreader://nativepage/book/detail?bid=" + currentBookId + "&stat_params=" + ((DiscountCard) item).getCategory();
                        showAction();
                        params.clear();
                        params.put("bid",((DiscountCard)item).getBookId());
                        params.put("origin2",String.valueOf(((DiscountCard)item).getOrigin()));
                        RDM.stat("event_Z584",params,ReaderApplication.getApplicationImp());
                        break;
                    case 4:
                        currentBookId = ((ExclusiveCard)item).getBookId();
                        targetUrl = "uniteqqgreader://nativepage/book/detail?bid=" + currentBookId;
                        showAction();
                        params.clear();
                        params.put("bid",((ExclusiveCard)item).getBookId());
                        params.put("origin",String.valueOf(((ExclusiveCard)item).getOrigin()));
                        RDM.stat("event_Z582",params,ReaderApplication.getApplicationImp());
                        break;
                    case 3:
                        currentBookId = ((GuessCard)item).getBookId();
                        // The guess card puts its price text into stat_params, where the discount
                        // card uses its category.
                        targetUrl = "uniteqqgreader://nativepage/book/detail?bid=" + currentBookId + "&stat_params=" + ((GuessCard) item).getPriceText();
                        showAction();
                        params.clear();
                        params.put("bid",((GuessCard)item).getBookId());
                        params.put("origin2",String.valueOf(((GuessCard)item).getOrigin()));
                        RDM.stat("event_Z586",params,ReaderApplication.getApplicationImp());
                        break;
                    case 1:
                        // A flash-sale card's getBookId value is used as the whole target URL, and
                        // currentBookId keeps its previous value. The stat carries the activity id
                        // instead of a book id.
                        targetUrl = ((FlashSaleCard)item).getBookId();
                        showAction();
                        params.clear();
                        params.put("aid", ((FlashSaleCard)item).getActivityId());
                        params.put("origin",String.valueOf(((FlashSaleCard)item).getOrigin()));
                        RDM.stat("event_Z580", params, ReaderApplication.getApplicationImp());
                        break;
                }
            }
        };
    }

    public void setItems(List<CardItem> items) {
        this.items.clear();
        // Null or empty input leaves the adapter with no items.
        if (items != null && items.size() >0) {
            this.items.addAll(items);
        }
    }

    public List<CardItem> getItems() {
        return items;
    }

    public EndPageCardHolder createCardHolder(ViewGroup parent, int viewType) {
        // Every holder gets the same click listener, which switches on the clicked item's type.
        return viewHolderFactory.createCard(context,viewType,inflater,parent,clickListener);
    }

    public void bindCardHolder(EndPageCardHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Double dispatch: the item calls back into the factory, which returns the view type that
        // later reaches onCreateViewHolder as viewType.
        return items.get(position).accept(viewHolderFactory);
    }

    public void setItemState(int textColor)
    {
        // Sets the color on each model, then notifyDataSetChanged rebinds every row.
        for(int i = 0;i< items.size();i++)
        {
            items.get(i).setColor(textColor);
        }
        notifyDataSetChanged();
    }

    public static interface EndPageItemClickListener {
        public void onItemClick(View view, int position, CardItem item);
    }

    public IBook getBook() {
        return book;
    }

    public void setBook(IBook book) {
        this.book = book;
    }

    private void showAction() {
        // The jump is built as an action first, so the same code can either run now or be handed
        // to the activity.
        ConfigCallbacks.ActionCallback action = new ConfigCallbacks.ActionCallback() {

            @Override
            public void execute() {
                try {
                    // An empty targetUrl skips the jump. Any exception from the jump is caught and
                    // printed, so it does not propagate out of the click.
                    if(!TextUtils.isEmpty(targetUrl) )
                    {
                        URLCenter.excuteURL((Activity) context, targetUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        Bundle b = new Bundle();
        // Requires book to be set through setBook, since the dialog receives the book name.
        b.putString("name", book.getBookName());

        // If the activity reports that it showed its buy dialog, the jump is passed to its
        // onClose; otherwise it runs at once.
        if(((ReaderPageActivity)context).showOnlineBuyDialogWithArgs(b))
        {
            ((ReaderPageActivity)context).onClose(action);
        }else{
            action.execute();
        }
    }
}
