package com.privedor.view;

import android.text.TextUtils;
import android.view.View;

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

    /**
     * The actions of a member's card: none on one's own card; report on any other; shut up and kick
     * out only on a plain member's (role 0), not on an admin's or the host's. The shut-up label
     * follows state on the card itself.
     */
    public static void setupActions(MemberInfoDialogApi dialog, int state, String userId, String myId, int role) {
        boolean self = !TextUtils.isEmpty(userId) && userId.equals(myId);
        int manage = !self && role == 0 ? View.VISIBLE : View.GONE;
        dialog.getReportView().setVisibility(self ? View.GONE : View.VISIBLE);
        dialog.getShutUpView().setVisibility(manage);
        dialog.getKickOutView().setVisibility(manage);
    }
}
