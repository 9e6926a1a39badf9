/*
 * Base for native pages that move incoming data into themselves and rebind the incoming cards to
 * this page. Both appending (addMore) and replacing (copyFrom) first call the subclass's
 * applyPage, with copy false or true, then point every card of the incoming page at this page, and
 * then run the parent's own step. Caching is switched off for all such pages.
 */
package com.qq.reader.module.bookstore.qnative.page;

import android.os.Bundle;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.NativePageData;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import java.util.List;

public abstract class RebindNativePage extends NativePageBase{
    public RebindNativePage(Bundle arguments) {
        super(arguments);
    }
    /**
     * Used as the log tag.
     */
    public String tag = getClass().getSimpleName();
    @Override
    public boolean addMore(NativePageData page) {
        try{
            // Other page types are skipped here but still passed to the parent's addMore, whose
            // result is returned.
            if(page instanceof NativePageBase) {
                NativePageBase nativePageBase = (NativePageBase) page;
                applyPage(nativePageBase, false);
                rebindCards(nativePageBase);
            }
        }catch(Exception e){
            Logger.e(tag, e.getMessage());
        }
        return super.addMore(page);
    }
    @Override
    public void copyFrom(BaseNativePage page){
        try{
            // A failed cast or applyPage is only logged, and the parent copyFrom below still runs;
            // cards are rebound before that copy takes them over.
            NativePageBase nativePageBase=(NativePageBase)page;
            applyPage(nativePageBase, true);
            rebindCards(nativePageBase);
        }catch(Exception e){
            Logger.e(tag, e.getMessage());
        }
        super.copyFrom(page);
    }

    /**
     *
     * @param page nativePage
     * @param copy true if copy or false if addMore
     */
    public abstract void applyPage(NativePageBase page, boolean copy);
    private void rebindCards(NativePageBase page){
        List<BaseCard>cards=page.getCards();
        // A page with a null card list leaves nothing to rebind.
        if(cards!=null){
            for(BaseCard card:cards){
                card.rebindPage(this);
            }
        }
    }
    @Override
    public final boolean isCacheEnabled(){
        return false;
    }
}
