/*
 * Builds a card listing the hot comics of a category. parseData keeps each entry of the JSON
 * "data" array that has a non-empty "cid", storing it as {cid, title, author}. It reports whether
 * any entry was kept. attachView then writes the heading and shows or hides the divider from the
 * constructor flag. It rebuilds one TextView row per kept comic, and tapping a row opens that
 * comic's detail by its cid and logs the click.
 */
package com.qq.reader.module.comic.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot comics of a category: a title and a row for each comic (title and author), which opens
 * the comic's detail. A divider follows unless the card is the page's last.
 */
public class ComicDetailClassifyHotCard extends BaseCard {

    /**
     * Fixed when the card is created; attachView only reads it to set the divider to VISIBLE or
     * GONE.
     */
    private final boolean showDivider;
    private String title;
    /**
     * Each entry holds exactly three strings: index 0 is the cid, 1 the title and 2 the author.
     * optString gives "" for a missing key, so none of them is null.
     */
    private final List<String[]> comics = new ArrayList<String[]>();

    public ComicDetailClassifyHotCard(BaseNativePage page, String type, boolean showDivider) {
        super(page, type);
        this.showDivider = showDivider;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_detail_classify_hot_card;
    }

    /**
     * Needs at least one comic with an id in "data".
     */
    @Override
    protected boolean parseData(JSONObject json) {
        title = json.optString("title");
        // Cleared first so that parsing again replaces the list instead of appending to rows from
        // an earlier response.
        comics.clear();
        JSONArray data = json.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject comic = data.optJSONObject(i);
            // Entries that are not objects, or whose cid is missing or empty, are skipped, since a
            // row without a cid would have nothing to open.
            if (comic != null && comic.optString("cid").length() > 0) {
                comics.add(new String[]{comic.optString("cid"), comic.optString("title"), comic.optString("author")});
            }
        }
        // A "data" array that is absent, empty or holds no usable cid gives false.
        return !comics.isEmpty();
    }

    @Override
    public void attachView() {
        View root = getCardRootView();
        ((TextView) ViewHolderUtils.findCachedView(root, R.id.comic_classify_hot_title)).setText(title);
        ViewHolderUtils.findCachedView(root, R.id.comic_classify_hot_divider).setVisibility(showDivider ? View.VISIBLE : View.GONE);
        LinearLayout list = (LinearLayout) ViewHolderUtils.findCachedView(root, R.id.comic_classify_hot_list);
        // Rows are created fresh on every attach, so old rows are removed first; without this,
        // each attach would add another copy of the list.
        list.removeAllViews();
        for (final String[] comic : comics) {
            TextView row = new TextView(root.getContext());
            // For example, title "A" and author "B" give "A · B", while an empty author gives just
            // "A".
            row.setText(comic[2].length() > 0 ? comic[1] + " · " + comic[2] : comic[1]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // comic[0] is the cid kept by parseData; the final loop variable lets each
                    // row's listener capture its own comic.
                    JumpUtil.goComicDetail(getEvnetListener().getFromActivity(), comic[0], null, null);
                    StatProxy.onClick(v);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
