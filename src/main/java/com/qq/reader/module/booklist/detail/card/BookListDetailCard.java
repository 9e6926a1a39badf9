/*
 * Fills the page's shared BookList with a book list's id, name, intro, counts and edit limits, and
 * shows its title, book count with creation text, description and honor tags. parseData splits
 * "honors" into one highlighted tag, kept in firstHonor, and ordinary tags stored on the BookList.
 * attachView rebuilds the tag row from both each time it runs, with the highlighted tag first.
 */
package com.qq.reader.module.booklist.detail.card;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.detail.activity.BookListDetailActivity;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.view.TagContainerLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListDetailCard extends BaseCard {
    private BookListDetailPage page;
    private BookList bookList;
    /**
     * Title of the honor with type 2; it is kept on this card, not on the BookList.
     */
    private String firstHonor;

    public BookListDetailCard(BaseNativePage bindPage, String cardId) {
        super(bindPage, cardId);
        // The cast throws if the card is bound to another page type; the BookList is the same
        // object AuthorInfoCard writes into.
        this.page = (BookListDetailPage) bindPage;
        bookList = page.bookList;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_booklist_detail_info;
    }

    @Override
    protected boolean parseData(JSONObject json) {
        // Missing keys read as 0 or ""; json is dereferenced directly, so it must be non-null.
        long bsid = json.optLong("bsid");
        String bsName = json.optString("bsName");
        String bsIntro = json.optString("bsIntro");
        int bsStatus = json.optInt("bsStatus");
        int booksCount = json.optInt("booksCount");
        String timeIntro = json.optString("timeIntro");
        int commentCount = json.optInt("commentCount");
        int focusedCount = json.optInt("focusedCount");
        int chickens = json.optInt("chickens");
        int focused = json.optInt("focused");
        int editLimit = json.optInt("maxAddBooksNum");
        int maxEditLimit = json.optInt("maxEditLimit");
        int editedCount = json.optInt("editedCount");
        JSONArray honors = json.optJSONArray("honors");
        // An honor of type 2 becomes firstHonor, a later one replacing an earlier one; the others
        // become tags in order. Example: types 1 "A", 2 "B", 3 "C" give firstHonor "B" and tags
        // ["A","C"]. With no honors, the BookList's tags and firstHonor keep any earlier values.
        if (honors != null && honors.length() > 0) {
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < honors.length(); i++) {
                JSONObject tagJson = honors.optJSONObject(i);
                if (tagJson.optInt("type") == 2) {
                    firstHonor = tagJson.optString("title");
                } else {
                    tags.add(tagJson.optString("title"));
                }
            }
            bookList.setTags(tags);
        }
        bookList.setBookListId(bsid);
        bookList.setTitle(bsName);
        bookList.setDesc(bsIntro);
        bookList.setBsStatus(bsStatus);
        bookList.setBookListCount(booksCount);
        bookList.setCreateTime(timeIntro);
        bookList.setCommentCount(commentCount);
        // focusedCount is stored as text in summary; focused goes to favCount, maxAddBooksNum to
        // maxBookNum and chickens to rank.
        bookList.setSummary(focusedCount + "");
        bookList.setFavCount(focused);
        bookList.setMaxBookNum(editLimit);
        bookList.setMaxEditLimit(maxEditLimit);
        bookList.setEditedNum(editedCount);
        bookList.setRank(chickens);
        return true;
    }

    @Override
    public void attachView() {
        TextView titleTv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_title_booklist_detail);
        TextView timeTv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_time_booklist_detail);
        TextView descTv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_desc_booklist_detail);

        // Emoticon codes in the title and description are parsed by EmotionParser and sized to the
        // description's text size.
        titleTv.setText(EmotionParser.parse(getEvnetListener().getFromActivity(), bookList.getTitle().trim(), descTv.getTextSize()));
        StringBuilder builder = new StringBuilder();
        // Example: 12 books and time intro t give "共12本，创建于t".
        builder.append("共").append(bookList.getBookListCount()).append("本，创建于").append(bookList.getCreateTime());
        timeTv.setText(builder.toString().trim());

        descTv.setText(EmotionParser.parse(getEvnetListener().getFromActivity(), bookList.getDesc().trim(), descTv.getTextSize()));

        TagContainerLayout tagContainerLayout = (TagContainerLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tag_container_layout);
        // Clearing first keeps repeated attachView calls from stacking duplicate tags.
        tagContainerLayout.removeAllTags();
        List<String> tags = bookList.getTags();
        // Null tags hide the whole row, the highlighted tag included. A non-null empty list, as
        // when the only honor has type 2, still shows the row with just that tag.
        if (tags != null) {
            tagContainerLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(firstHonor)){
                View head = getFirstTag(firstHonor);
                // Only the highlighted tag gets a fixed id and, when hosted by
                // BookListDetailActivity, that activity as its click listener; ordinary tags get
                // neither.
                head.setId(R.id.booklist_detail_tag);
                Activity context = getEvnetListener().getFromActivity();
                if(context!=null && context instanceof BookListDetailActivity){
                    //设置回点监听
                    head.setOnClickListener((BookListDetailActivity) context);
                }
                tagContainerLayout.addView(head, 0);
                //上报
                RDM.stat("event_Z163", null,  getEvnetListener().getFromActivity());
            }
            for (int i = 0; i < tags.size(); i++) {
                tagContainerLayout.addView(getCommonTag(tags.get(i)));
            }
        } else {
            tagContainerLayout.setVisibility(View.GONE);
        }



    }

    /**
     * Differs from getCommonTag only in its red background. Both use the text_size_class_1 pixel
     * size, color c104, 4dp horizontal and 2dp vertical padding, and centered text, and both need
     * a non-null activity.
     */
    private View getFirstTag(String name) {
        Activity act = getEvnetListener().getFromActivity();
        TextView tag = new TextView(act);

        tag.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.shape_rectangle_red_2radio));
        tag.setText(name);
        tag.setIncludeFontPadding(false);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, act.getResources()
                .getDimensionPixelSize(R.dimen.text_size_class_1));
        tag.setTextColor(act.getResources().getColor(
                R.color.text_color_c104));
        tag.setPadding(DisplayUtils.dpToPx(4f), DisplayUtils.dpToPx(2f),
                DisplayUtils.dpToPx(4f), DisplayUtils.dpToPx(2f));
        tag.setGravity(Gravity.CENTER);

        return tag;
    }

    /**
     * Plain tag with the neutral booklist tag background; it is returned without an id or click
     * listener.
     */
    private TextView getCommonTag(String name) {
        Activity act = getEvnetListener().getFromActivity();
        TextView tag = new TextView(act);

        tag.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.shape_rectangle_booklist_tag));
        tag.setText(name);
        tag.setIncludeFontPadding(false);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, act.getResources()
                .getDimensionPixelSize(R.dimen.text_size_class_1));
        tag.setTextColor(act.getResources().getColor(
                R.color.text_color_c104));
        tag.setPadding(DisplayUtils.dpToPx(4f), DisplayUtils.dpToPx(2f),
                DisplayUtils.dpToPx(4f), DisplayUtils.dpToPx(2f));
        tag.setGravity(Gravity.CENTER);

        return tag;
    }
}
