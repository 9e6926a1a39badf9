/*
 * Hot tab of the fans club. It differs from the feed page only in requesting tab=1 and showing its
 * own fragment, and it inherits all card parsing and local topic handling.
 */
package com.qq.reader.module.sns.fansclub.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansClubTabHot;

public class FansHotPage extends FansFeedPage {

    public FansHotPage(Bundle args) {
        super(args);
    }

    @Override
    public String buildUrl(Bundle args) {
        String query;
        String query_params = "comment/bookcomments?tab=1";
        // Stores the book id used as fromBid by the inherited card parsing, as the feed page does.
        bookId = args.getLong("URL_BUILD_PERE_BOOK_ID");
        int ctype = args.getInt("CTYPE");
        boolean isNeedHeader = args.getBoolean("fansclub_need_header",
                true);
        if (isNeedHeader) {
            query_params += "&book=1";
        } else {
            query_params += "&book=0";
        }
        // Example: header flag false and CTYPE 3 give "comment/bookcomments?tab=1&book=0&ctype=3".
        query_params += "&ctype="
                        + ctype;
   
        NativeUrlBuilder b = new NativeUrlBuilder(args);
        query = b.build(AppConfig3.SERVER_URL, query_params);
        return query;
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansClubTabHot.class;
    }
}
