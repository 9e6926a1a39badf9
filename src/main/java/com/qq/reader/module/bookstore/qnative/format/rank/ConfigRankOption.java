/*
 * Rank option whose selected index lives in app config. A saved index wins; otherwise the stored
 * rank preference is matched against values, and the result is clamped to a valid position. The
 * action id comes from the "KEY_ACTIONID" extra when it is non-empty and from config otherwise.
 * Both setters write only to config.
 */
package com.qq.reader.module.bookstore.qnative.format.rank;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;

public class ConfigRankOption implements RankOption {

    private Bundle extras;
    private String[] values;

    public ConfigRankOption(Bundle bundle, String[] strArr) {
        if (bundle == null) {
            extras = new Bundle();
        } else {
            extras = bundle;
        }
        if (strArr == null) {
            values = new String[0];
        } else {
            values = strArr;
        }
    }

    @Override
    public int getIndex() {
        int index = AppConfig.RankConfig.getRankIndex(ReaderApplication.getApplicationImp());
        if (index < 0) {
            index = indexOfConfigValue();
        }
        // An out-of-range index falls back to 0; for example, a saved index of 5 with three values
        // gives 0, and with no values any index gives 0.
        return index < 0 || index >= values.length ? 0 : index;
    }

    @Override
    public void setIndex(int index) {
        AppConfig.RankConfig.setRankIndex(ReaderApplication.getApplicationImp(), index);
    }

    @Override
    public int indexOfConfigValue() {
        int configValue = AppConfig.RankConfig.getRankPreference(ReaderApplication.getApplicationImp());
        // A preference of 0 or less, or one with no match, yields 0, never -1. For example,
        // preference 2 with values {"1","2"} yields 1.
        if (configValue > 0 && values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(String.valueOf(configValue))) {
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }

    @Override
    public String getActionId() {
        if (extras != null) {
            String actionId = extras.getString("KEY_ACTIONID");
            if (!TextUtils.isEmpty(actionId)) {
                return actionId;
            }
        }
        return AppConfig.RankConfig.getRankActionId();
    }

    @Override
    public void setActionId(String s) {
        AppConfig.RankConfig.setRankActionId(s);
    }

}
