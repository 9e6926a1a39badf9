/*
 * Rank option driven by the page's extras rather than by saved config. The index is the position
 * of the "URL_BUILD_PERE_RANK" extra within values, and the action id is the "KEY_RANK_ID" extra.
 * Both setters ignore their input.
 */
package com.qq.reader.module.bookstore.qnative.format.rank;

import android.os.Bundle;

public class RankIdOption implements RankOption {

    private Bundle extras;
    private String[] values;

    public RankIdOption(Bundle bundle, String[] strArr) {
        if (bundle == null) {
            extras = new Bundle();
        } else {
            extras = bundle;
        }
        if (strArr != null) {
            values = strArr;
        } else {
            values = new String[0];
        }
    }

    @Override
    public int getIndex() {
        if (extras != null) {
            // A missing key becomes "", which matches nothing and so gives 0; an extra of "b" with
            // values {"a","b"} gives 1.
            String curRankPage = extras.getString("URL_BUILD_PERE_RANK", "");
            for (int i = 0; i < values.length; i++) {
                if (curRankPage.equals(values[i])) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public void setIndex(int index) {
    }

    @Override
    public int indexOfConfigValue() {
        return -1;
    }

    @Override
    public String getActionId() {
        return extras.getString("KEY_RANK_ID", "");
    }

    @Override
    public void setActionId(String s) {
    }

}
