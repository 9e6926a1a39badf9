/*
 * Turns a JSON array of entries into a row of equal-width text buttons, one per entry, each
 * opening that entry's qurl when tapped. parseData fills the entries list and attachView rebuilds
 * the buttons from it, so parseData has to run before attachView. A tap first reports a "jump"
 * stat with the qurl and the button's index, then hands the qurl to URLCenter.
 */
package com.qq.reader.module.audio.card;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The audio home page's quick entries ("quickEntry"): one button a entry, each opening its qurl.
 */
public class AudioZoneEntranceCard extends BaseCard {

    /**
     * Each element is a two-item array: index 0 is the title shown on the button, index 1 the qurl
     * it opens; list order is button order.
     */
    private final List<String[]> entries = new ArrayList<>();

    public AudioZoneEntranceCard(BaseNativePage bindPage, String cardType) {
        super(bindPage, cardType);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_zone_entrance_card;
    }

    /** the entries come as an array, which fillData hands on under "data" */
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Cleared first so that parsing again replaces the entries instead of adding to them.
        entries.clear();
        JSONArray array = jsonObject.optJSONArray("data");
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                entries.add(new String[]{item.optString("title"), item.optString("qurl")});
            }
        }
        // No "data" array, or an array with no object items, gives false; an item missing its
        // title or qurl key still makes an entry, with an empty string there.
        return !entries.isEmpty();
    }

    @Override
    public void attachView() {
        LinearLayout container = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.audio_entrance_container);
        // The root view is cached and can be bound again, so old buttons are dropped before new
        // ones are added.
        container.removeAllViews();
        for (int i = 0; i < entries.size(); i++) {
            final String[] entry = entries.get(i);
            final int position = i;
            TextView button = new TextView(container.getContext());
            button.setText(entry[0]);
            button.setPadding(16, 16, 16, 16);
            // Width 0 with weight 1 splits the row evenly: with three entries, each button takes a
            // third.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statItemClick("jump", entry[1], position);
                    // A failing jump is only printed; the stat has already been sent by then.
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), entry[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            container.addView(button);
        }
    }
}
