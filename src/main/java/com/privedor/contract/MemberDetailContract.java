package com.privedor.contract;

import android.app.Activity;

import com.privedor.model.MemberDetail;

/**
 * A live show member's profile card: MemberDetailPresenter loads the member's detail for the dialog
 * (MemberDetailCallback) and hands it the result of its room actions.
 */
public interface MemberDetailContract {
    interface MemberDetailCallback {
        void showMemberInfo(MemberDetail memberDetail);

        void hideLoading();

        void setShutUpState(boolean shutUp);

        Activity getActivity();
    }
}
