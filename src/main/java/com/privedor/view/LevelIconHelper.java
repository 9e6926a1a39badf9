package com.privedor.view;

import com.qq.reader.R;

/**
 * The badge of an author's level (4 and up; the highest badge for anything above 7).
 */
public class LevelIconHelper {
    private static final int[] AUTHOR_LEVEL_ICONS = {
            R.drawable.live_author_level_4, R.drawable.live_author_level_5,
            R.drawable.live_author_level_6, R.drawable.live_author_level_7};

    public static int getAuthorLevelIcon(int level) {
        int index = Math.max(0, Math.min(level - 4, AUTHOR_LEVEL_ICONS.length - 1));
        return AUTHOR_LEVEL_ICONS[index];
    }
}
