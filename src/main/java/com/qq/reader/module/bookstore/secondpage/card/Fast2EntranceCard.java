/*
 * Shows a two-tile entrance card. Two parsed counts fill two labels, the first three cover ids
 * become cover images, and each tile opens its own address when tapped. parseData must accept the
 * data before attachView runs, because attachView parses cover ids 0 to 2 as longs with no guard
 * and relies on parseData having checked them. After binding, attachView reports one column
 * exposure plus one item exposure for each stored cover id.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fast2EntranceCard extends SecondPageBaseCard {

    /**
     * Counts are read from the payload. A missing key leaves 0, which still renders, as "共0期" or
     * "共0册".
     */
    private int totalFilms = 0;
    private int totalFilmBooks = 0;
    /**
     * Cover ids as strings, in payload order. The same list is reused across parses, so it is
     * cleared rather than replaced.
     */
    private List<String> bookCoverList;
    /**
     * Target of the left tile (click position 0), built from the H5 base address plus a fixed page
     * and query.
     */
    private String url = AppConfig3.H5_BASE_URL +"filmList.html?share=0&themeid=";
    /**
     * Target of the right tile (click position 1), a fixed native-page scheme link.
     */
    private String link_url = "uniteqqgreader://nativepage/category/list?actionId=13121&actionTag=,-1,-1,-1,-1,6&pagestamp=1";


    public Fast2EntranceCard(BaseNativePage nativePage, String eventCode) {
        super(nativePage, eventCode);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fast_2_entrance_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        this.totalFilms = jSONObject.optInt("totalFilms");
        this.totalFilmBooks = jSONObject.optInt("totalFilmBooks");
        // Clearing keeps ids from an earlier parse out of the list, so a shorter new array cannot
        // leave stale covers behind.
        if (this.bookCoverList == null)
            this.bookCoverList = new ArrayList<>();
        else
            this.bookCoverList.clear();
        JSONArray bookCoverListArray = jSONObject.optJSONArray("bookCoverList");
        for (int i = 0; i < bookCoverListArray.length(); i++) {
            this.bookCoverList.add(bookCoverListArray.getString(i));
        }
        // Fewer than three covers rejects the card, since attachView always fills three cover
        // slots.
        if (this.bookCoverList.size() < 3)
            return false;
        // Only the first three ids are checked as longs; later entries may be non-numeric and
        // still reach the exposure stats. For example, ["101","102","abc"] is rejected, while
        // ["101","102","103","x"] is accepted.
        for (int i = 0; i < 3; i++) {
            try {
                Long.parseLong(this.bookCoverList.get(i));
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void attachView() {
        mDis = System.currentTimeMillis();
        ImageView view1 = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.left_mast);
        ImageView view2 = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(),R.id.right_mast);
        TextView textView1 = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_original_count);
        TextView textView2 =(TextView) ViewHolderUtils.findCachedView(getCardRootView(),R.id.tv_library_count);
        // Each label shows its count; for example, totalFilms 12 gives "共12期".
        textView1.setText("共"+totalFilms+"期");
        textView2.setText("共"+totalFilmBooks+"册");
        ImageView band_1_icon = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.band_1_icon);
        ImageView band_2_icon =(ImageView) ViewHolderUtils.findCachedView(getCardRootView(),R.id.band_2_icon);
        ImageView band_3_icon = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.band_3_icon);
        // Each cover id becomes an image address through DisplayUtils. The parse cannot throw
        // here, because parseData already validated these three entries.
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(DisplayUtils.getBookCoverUrl(Long.parseLong(bookCoverList.get(0))),band_1_icon, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(DisplayUtils.getBookCoverUrl(Long.parseLong(bookCoverList.get(1))),band_2_icon, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(DisplayUtils.getBookCoverUrl(Long.parseLong(bookCoverList.get(2))),band_3_icon, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The stat is sent before the jump, so a click is logged even if opening the
                    // address throws. The exception is only printed, and StatProxy.onClick still
                    // runs.
                    statItemClick("jump", null, 0);
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatProxy.onClick(view);
            }
        });
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    statItemClick("jump", null, 1);
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), link_url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatProxy.onClick(view);
            }
        });
        exposure();
    }


    private void exposure() {
        statColumnExposure();
        // Every stored id is reported with its list index as the position, not just the three that
        // are shown.
        if (bookCoverList!=null&&bookCoverList.size()>0){
            for (int i = 0; i < bookCoverList.size(); i++) {
                statItemExposure("bid",bookCoverList.get(i),i);
            }
        }
    }
}
