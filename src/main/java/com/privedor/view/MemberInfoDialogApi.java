package com.privedor.view;

import android.view.View;

/** The action views of a member's card, which LevelIconHelper shows or hides by the member's role. */
public interface MemberInfoDialogApi {
    View getReportView();

    View getShutUpView();

    View getKickOutView();
}
