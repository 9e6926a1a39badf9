/*
 * A book item for a recommendation list that inflates cover, name, author and tag views and fills
 * them from a GuessLikeBookData in setViewData. It then binds the data as the statistics item tag.
 * The cover URL is built from the card id read as a long. GuessLikeBookData is an ExtendedCard
 * holding book fields. Its item id and card id stay in step through the constructor and setItemId.
 * BookClickListener declares a callback that takes one of these data objects.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.feed.subtab.recommend.model.DislikeReason;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.ViewDataBinder;

import java.util.ArrayList;

import org.json.JSONObject;

public class FeedRecommendGuessLikeBookItemView extends HookRelativeLayout implements ViewDataBinder<FeedRecommendGuessLikeBookItemView.GuessLikeBookData> {

    private QRImageView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView tagView;
    private Context context;

    @Override
    public void setViewData(GuessLikeBookData data) {
        // Null data binds a null tag and leaves every view as it was.
        if(data==null){
            StatProxy.bindItemTag(this,data);
            return;
        }

        // The card id must be a decimal number: "12345" gives getBookCoverUrl(12345), while null
        // or a non-numeric id makes Long.valueOf throw NumberFormatException.
        setBookCover(DisplayUtils.getBookCoverUrl(Long.valueOf(data.getCardId()).longValue()));
        setBookName(data.getBookName());
        setBookAuthor(data.getBookAuthor());
        // An empty tag makes setBookTag return early, so tagView keeps whatever it showed before.
        setBookTag("");
        StatProxy.bindItemTag(this,data);
    }

    public FeedRecommendGuessLikeBookItemView(Context context) {
        this(context, null);
    }

    public FeedRecommendGuessLikeBookItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedRecommendGuessLikeBookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept for the ImageLoader call in setBookCover.
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.feed_recommend_guess_like_book_item, this, true);

        initViews();
    }

    private void initViews() {
        coverView = (QRImageView) findViewById(R.id.iv_book_cover);
        nameView = (TextView) findViewById(R.id.tv_book_name);
        authorView = (TextView) findViewById(R.id.tv_book_author);
        tagView = (TextView) findViewById(R.id.tv_book_tag);
    }

    private void setBookCover(String url) {
        // Each setter does nothing if its view was not found after inflation.
        if (coverView == null) {
            return;
        }
        ImageLoader.getInstance(context).displayImage(url, coverView,
                ImageOptionsProvider.getInstance().getImageLoadingOptions());
    }

    private void setBookName(String name) {
        if (nameView == null) {
            return;
        }

        nameView.setText(name);
    }

    private void setBookAuthor(String author) {
        if (authorView == null) {
            return;
        }

        authorView.setText(author);
    }

    private void setBookTag(String tag) {
        final int TAG_FINISH = 13;
        final int TAG_VIP = 14;
        final int TAG_FREE = 10;
        final int TAG_DISCOUNT = 11;

        // Null or empty leaves tagView unchanged and TagDrawer is not called.
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        // A string that matches none of the four, such as "new", keeps 0, and 0 is still passed to
        // TagDrawer.
        int tagIconRes = 0;

        if (tag.equals("finish")) {
            tagIconRes = TAG_FINISH;
        } else if (tag.equals("free")) {
            tagIconRes = TAG_FREE;
        } else if (tag.equals("vip")) {
            tagIconRes = TAG_VIP;
        } else if (tag.equals("discount")) {
            tagIconRes = TAG_DISCOUNT;
        }

        DisplayUtils.TagDrawer.apply(tagView, tagIconRes);
    }

    public static interface BookClickListener {

        public void onBookClick(final GuessLikeBookData data);

    }

    /**
     * Data for one item. The item id doubles as card id and book id, and setViewData uses it to
     * build the cover URL.
     */
    public static class GuessLikeBookData extends ExtendedCard {
        private String description3;
        private JSONObject extraJson;
        private String subtitle;
        private String author;
        private String tagText;
        private ArrayList<DislikeReason> recommendList;
        public String bookName;
        private String itemId;
        private String authorName;
        private String intro;
        private String origin;
        private String category;

        public JSONObject getExtraJson() {
            return extraJson;
        }

        public void setExtraJson(JSONObject json) {
            this.extraJson = json;
        }

        public void setDescription(String description3) {
            this.description3 = description3;
        }

        /**
         * The book's name.
         */
        public void setCardName(String cardName) {
            // getBookName reads the same field, so this setter or the public field are the two
            // ways to set the name.
            this.bookName = cardName;
        }

        public String getBookName() {
            return bookName;
        }

        public String getItemId() {
            return itemId;
        }

        /** the item's id is the book's, and so the card's */
        public void setItemId(String itemId) {
            this.itemId = itemId;
            // Changing the item id also changes the card id that setViewData turns into a cover
            // URL.
            setCardId(itemId);
        }

        /** the book id is the item's id */
        public String getBookId() {
            return itemId;
        }

        public void setCover(String cover) {
            // coverUrl is inherited from ExtendedCard. setViewData does not read it, since it
            // builds the URL from the card id.
            this.coverUrl = cover;
        }

        public String getBookAuthor() {
            // Returns authorName from setAuthorName, not the author field set by setAuthor.
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getOrigin() {
            return origin;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public String getCategory() {
            return category;
        }

        public String getTagText() {
            return tagText;
        }

        public void setTagText(String tagText) {
            this.tagText = tagText;
        }

        public ArrayList<DislikeReason> getRecommendList() {
            return recommendList;
        }

        public void setRecommendList(ArrayList<DislikeReason> recommendList) {
            this.recommendList = recommendList;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(final String subtitle) {
            this.subtitle = subtitle;
        }

        public void setAuthor(final String author) {
            this.author = author;
        }

        public GuessLikeBookData(String cardId) {
            // The card id goes to super and into itemId, so getBookId and the card id start the
            // same.
            super(cardId);
            this.itemId = cardId;
        }

        public GuessLikeBookData() {
            // Both ids start null, so setViewData throws in Long.valueOf until setItemId gives a
            // numeric id.
            this(null);
        }
    }
}
