/*
 * Card that recommends a single comic under a column heading. parseData takes the column title and
 * subtitle from the top-level object and the comic's fields from the first element of the "data"
 * array. attachView delegates to attachView(View), which fills the cover, title, intro and
 * optional author, category and desc rows, hiding any optional row whose text is empty. It also
 * wires a tap on the whole item to the comic detail page. Every bind logs exposure event Z102, and
 * every tap logs Z103.
 */
package com.qq.reader.module.comic.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class ComicReadEndSingleBookCard extends BaseCard {

    private String desc;
    private String category;
    private String author;
    private String intro;
    private String title;
    /**
     * Kept as a string here, but attachView parses it as a long to build the cover URL, so it must
     * hold a numeric id.
     */
    private String comicId;
    private String columnTitle;
    private String columnSubTitle;

    public ComicReadEndSingleBookCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_read_end_single_book_item;
    }

    @Override
    public boolean parseData(JSONObject jSONObject) {
        // The column heading is read from the card's top level, not from the comic entry.
        columnTitle = jSONObject.optString("title");
        columnSubTitle = jSONObject.optString("subTitle");

        // Only the first comic in the array is used, and any further entries are ignored.
        JSONObject optJSONObject = jSONObject.optJSONArray("data").optJSONObject(0);
        // optString returns an empty string for a missing key, so after parsing, these fields are
        // non-null.
        comicId = optJSONObject.optString("cid");
        title = optJSONObject.optString("title");
        intro = optJSONObject.optString("intro");
        author = optJSONObject.optString("author");
        category = optJSONObject.optString("category");
        desc = optJSONObject.optString("desc");
        return true;
    }

    /**
     * All binding happens in attachView(View), on the card's row.
     */
    @Override
    public void attachView() {
        attachView(getCardRootView());
    }

    /**
     * Public so that binding can target any view inflated from this layout, not only the card
     * root.
     */
    public void attachView(View view) {
        TextView columnTitleView = (TextView) ViewHolderUtils.findCachedView(view, R.id.tv_comic_four_card_title_name);
        TextView columnSubTitleView = (TextView) ViewHolderUtils.findCachedView(view, R.id.tv_comic_four_card_title_face);
        // String.valueOf keeps setText from ever receiving a null reference.
        columnTitleView.setText(String.valueOf(columnTitle));
        columnSubTitleView.setText(String.valueOf(columnSubTitle));

        ImageView coverView = (ImageView) ViewHolderUtils.findCachedView(view, R.id.concept_cover_img);


        // The cover URL is derived from the numeric comic id. Long.parseLong throws on an empty or
        // non-numeric cid, such as the empty string produced when the key is missing.
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(DisplayUtils.getCoverUrl(Long.parseLong(comicId)), coverView, ImageOptionsProvider.getInstance().getImageLoadingOptions());

        //书名
        TextView titleView = ((TextView) ViewHolderUtils.findCachedView(view, R.id.concept_title));
        titleView.setText(title);

        //简介
        TextView introView = (TextView) ViewHolderUtils.findCachedView(view, R.id.concept_content);
        // Unlike the author, category and desc rows, the intro view is never hidden. When intro is
        // empty, the view keeps whatever text it already had.
        if(!TextUtils.isEmpty(intro)){
            introView.setText(intro);
        }

        //作者
        TextView authorView = (TextView) ViewHolderUtils.findCachedView(view, R.id.concept_author);
        if (!TextUtils.isEmpty(author)) {
            authorView.setVisibility(View.VISIBLE);
            authorView.setText(author);
        } else {
            authorView.setVisibility(View.GONE);
        }
        //分类
        TextView categoryView = (TextView) ViewHolderUtils.findCachedView(view, R.id.concept_category);
        TextView categoryLine = (TextView) ViewHolderUtils.findCachedView(view, R.id.concept_second_category);
        // The category and its companion line are shown or hidden together, so neither appears
        // without the other.
        if (!TextUtils.isEmpty(category)) {
            categoryView.setVisibility(View.VISIBLE);
            categoryLine.setVisibility(View.VISIBLE);
            categoryView.setText(category);
        } else {
            categoryView.setVisibility(View.GONE);
            categoryLine.setVisibility(View.GONE);
        }
        TextView descView = (TextView) ViewHolderUtils.findCachedView(view, R.id.concept_order);
        // Same rule as author: the row appears only when desc has text.
        if (!TextUtils.isEmpty(desc)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        } else {
            descView.setVisibility(View.GONE);
        }

        //整体点击区域
        View viewGroup = ViewHolderUtils.findCachedView(view, R.id.rl_single_book_item);
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // comicId is already a String, so String.valueOf passes it through unchanged. "7"
                // is a fixed argument handed to the detail jump.
                JumpUtil.goComicDetail(getEvnetListener().getFromActivity(), String.valueOf(comicId), "7", null);
                RDM.stat("event_Z103", null, ReaderApplication.getApplicationImp());
                StatProxy.onClick(view);
            }
        });
        // Logged on every bind, so re-attaching the same card counts as another exposure.
        RDM.stat("event_Z102", null, ReaderApplication.getApplicationImp());
    }

}
