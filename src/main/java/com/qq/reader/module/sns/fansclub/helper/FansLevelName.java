/*
 * Maps a fan level from 1 to 5 to a localized title read from app resources; any other value,
 * including 0 or a negative number, gives an empty string.
 */
package com.qq.reader.module.sns.fansclub.helper;

import android.content.Context;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;

public class FansLevelName {
    public static String getLevelTitle(int currentLevel){
        // Uses the application context, so callers need not pass a Context.
        Context context = ReaderApplication.getApplicationImp();
        String title = "";
        switch (currentLevel){
            case 1:
                title = context.getString(R.string.fans_upgrade_bronze);
                break;
            case 2:
                title = context.getString(R.string.fans_upgrade_silver);
                break;
            case 3:
                title = context.getString(R.string.fans_upgrade_gold);
                break;
            case 4:
                title = context.getString(R.string.fans_upgrade_platinum);
                break;
            case 5:
                title = context.getString(R.string.fans_upgrade_diamond);
                break;
            default:

        }
        return title;
    }


}
