/*
 * Evicts cached cover images for the books listed in a push's comma-separated "bookids" string,
 * building each cover URL from the parsed id.
 */
package com.qq.reader.common.push.pushAction;

import android.content.Context;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.DisplayUtils;

import org.json.JSONObject;

public class BookIdsPushAction extends BasePushAction {
    public BookIdsPushAction(Context context) {
        super(context);
    }

    @Override
    public void handle(JSONObject obj) {
        if (obj != null) {
            try {
                String bookIds = obj.optString("bookids");
                if (bookIds == null || bookIds.length() == 0) {
                    return;
                }
                // Ids are handled in order and one parse failure ends the loop, so "12,x,34"
                // clears only the cover of 12 before the exception is logged; a zero id is
                // skipped.
                for (String bookIdStr : bookIds.split(",")) {
                    long bookId = Long.valueOf(bookIdStr).longValue();
                    if (bookId != 0) {
                        ImageLoader.clearCache(DisplayUtils.getCoverUrl(bookId));
                    }
                }
            } catch (Exception e) {
                Logger.d(BasePushAction.TAG, e.toString());
            }
        }
    }
}
