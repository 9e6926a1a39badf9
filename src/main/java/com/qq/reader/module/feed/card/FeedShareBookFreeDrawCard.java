/*
 * Renders a feed card for one free book draw entry, shown as a picture with title and intro beside
 * a row of book covers. parseItem turns each JSON item into a ShareBookItem, whose parseData reads
 * the display and stat fields and the book ids, then builds the view data. showItems and
 * itemsExposure use only the first parsed item. Before each click or exposure stat, they set the
 * shared stat info's class name to that item's positionId.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.widget.OneTextLeftThreeBooksRightView;
import com.qq.reader.module.feed.widget.OneTextThreeBooksCenterView;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 免费抽书Card
 */
public class FeedShareBookFreeDrawCard extends FeedCommonBaseCard {
    private static final String TAG = "FeedShareBookCard";

    public FeedShareBookFreeDrawCard(BaseNativePage baseNativePage, int statItemType,
                                     int statParentType) {
        super(baseNativePage, TAG, statItemType, statParentType);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_big_pic_2_text_left_3_books_right;
    }

    @Override
    protected void showItems(List<CardItem> itemList) {
        final OneTextLeftThreeBooksRightView view0 = (OneTextLeftThreeBooksRightView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.item_0);

        // Only index 0 is shown, matching the minimum show count of 1 returned below.
        final ShareBookItem item = (ShareBookItem) itemList.get(0);
        if (item != null) {
            // The view data is null when bookList was absent or empty, because it is built only
            // after book ids are read.
            view0.setViewData(item.getCenterViewData());
            view0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The URL is opened first. If that throws, the class name and click stat
                        // below are skipped, but StatProxy.onClick still runs because it sits
                        // outside the try.
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), item.url);
                        mCardStatInfo.setClassName(item.positionId);
                        statItemClick(item.dataType, item.origin, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatProxy.onClick(v);
                }
            });
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    protected boolean isRandomStartPos() {
        return false;
    }

    @Override
    protected String getListName() {
        return "activityList";
    }

    @Override
    protected int getMinShowItemCount() {
        return 1;
    }

    @Override
    protected void analysisStatData(JSONObject jsonObjDataTag) {
        // The class name starts empty. It is replaced with the item's positionId just before each
        // exposure or click stat is sent.
        mCardStatInfo = new ClassStatInfo("");
    }


    @Override
    protected void itemsExposure() {
        // As in showItems, only the first item is reported, always with position 0.
        ShareBookItem item = (ShareBookItem) getItemList().get(0);
        if (item != null) {
            mCardStatInfo.setClassName(item.positionId);

            statItemExposure(item.dataType, item.origin, 0);
        }
    }

    @Override
    protected CardItem parseItem(int index, JSONObject jsonObjItem) {
        ShareBookItem item = new ShareBookItem();
        item.parseData(jsonObjItem);
        return item;
    }

    /**
     * Missing string keys become empty strings through optString. dataType and origin stay null
     * when stat_params is absent.
     */
    public static class ShareBookItem extends CardItem {
        public String positionId;
        public String url;
        public String title;

        public String intro;
        public String imageUrl;

        public String origin;
        public String dataType;
        public ArrayList<String> bookIds;

        private OneTextThreeBooksCenterView.OneTextThreeBooksData centerViewData;

        public OneTextThreeBooksCenterView.OneTextThreeBooksData getCenterViewData() {
            return centerViewData;
        }

        /**
         * Runs after every field and bookIds are set, since it copies their current values into a
         * new data object.
         */
        private void buildCenterViewData() {
            centerViewData = new OneTextThreeBooksCenterView.OneTextThreeBooksData(origin, dataType);
            centerViewData.setImageUrl(imageUrl);
            centerViewData.setTitle(title);
            centerViewData.setIntro(intro);
            centerViewData.setBookCovers(bookIds);
            centerViewData.setClickTag(positionId);
        }

        @Override
        public void parseData(JSONObject object) {
            positionId = object.optString("positionId");

            url = object.optString("url");
            title = object.optString("title");
            intro = object.optString("intro");

            imageUrl = object.optString("imageUrl");

            JSONObject params = object.optJSONObject("stat_params");
            if (null != params) {
                dataType = params.optString("dataType");
                origin = params.optString("origin");
            }

            // Returning here leaves bookIds and centerViewData null, so the view receives null
            // data.
            JSONArray bookList = object.optJSONArray("bookList");
            if (bookList == null) {
                return;
            }

            int bookCount = bookList.length();
            if (bookCount > 0) {
                bookIds = new ArrayList<>(bookCount);
                JSONObject bookObj;
                for (int i = 0; i < bookCount; ++i) {
                    bookObj = bookList.optJSONObject(i);
                    // For example, a bookList of two objects with bid "a" and "b" gives bookIds
                    // ["a", "b"] in the same order.
                    bookIds.add(bookObj.optString("bid"));
                }
                buildCenterViewData();
            }
        }
    }
}
