/*
 * Shared base for the fans-club pages that parse book comments. The constructor reads the parent
 * book id and comment type from the argument bundle. parseData takes the "book" object before
 * handing the JSON to the superclass. Subclasses build cards from server JSON and pass them to
 * addCard, which keeps a card only when it accepts its data and then registers it in both the
 * ordered card list and the type-keyed map.
 */
package com.qq.reader.module.sns.fansclub.page;

import android.os.Bundle;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.RebindNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import org.json.JSONObject;

public abstract class FansClubBasePage extends RebindNativePage
{
    /**
     * Holds the server's "book" object from parseData, or the one copied over in applyPage; null
     * when the response has no such object.
     */
    public JSONObject bookInfo;
    protected long parentBookId = 0;
    /**
     * Bundle.getInt gives 0 for a missing key, so the constructor always replaces this -1 start
     * value.
     */
    protected int commentType = -1;
    public FansClubBasePage(Bundle args)
    {
        super(args);
        // getLong gives 0 when the bundle lacks the key.
        this.parentBookId = args.getLong("URL_BUILD_PERE_BOOK_ID");
        commentType = args.getInt("CTYPE");
    }

    @Override
    public void applyPage(NativePageBase current, boolean isAppend)
    {
        // Only a full copy (true) takes the book info of the loaded page; a page appended to this
        // one leaves it as it is.
        if (isAppend)
        {
            this.bookInfo = ((FansClubBasePage)current).bookInfo;
        }
    }

    @Override
    public void parseData(JSONObject json)
    {
        try
        {
            // optJSONObject yields null when "book" is absent or not an object. A null json throws
            // here, gets logged, and still reaches the superclass call below.
            bookInfo = json.optJSONObject("book");
        }catch (Exception e){
            Logger.e(tag,e.getMessage());
        }

        // Runs after bookInfo is assigned, so bookInfo is already set while the superclass parses
        // the rest of the response.
        super.parseData(json);
    }

    @Override
    public boolean isRefreshable()
    {
        return true;
    }

    /**
     * A null card, or one whose fillData returns false, is dropped without notice. Since cardMap
     * is keyed by card type, a second card of the same type replaces the first in the map while
     * both stay in cards.
     */
    protected void addCard(BaseCommentCard card, Object json, long fromBid)
    {
        if(card != null)
        {
            boolean dataOK = card.fillData(json);
            if(dataOK)
            {
                card.setEventListener(getEventListener());
                card.mFromBid = fromBid;
                cards.add(card);
                cardMap.put(card.getType(), card);
            }
        }

    }

    public int getCommentType(){
        return commentType;
    }
}
