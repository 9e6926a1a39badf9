/*
 * Comment feed tab of an official club, backed by an OfficialClubCommentPage. It opens the comment
 * editor, asking for login first when needed, and keeps the list in step with edits. A published
 * comment replaces its pending entry, a failed one adds failed-task cards, and a comment deleted
 * on another screen is dropped; each change ends in refresh.
 */
package com.qq.reader.module.sns.officialclub.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.sns.fansclub.views.FansclubFeedXListFooter;
import com.qq.reader.module.sns.officialclub.page.OfficialClubCommentPage;

import org.json.JSONObject;

public class NativeFragmentOfOfficialClubTabFeed extends NativeFragmentOfOfficialClubBase {

	@Override
	protected int getLayoutResId() {
		return R.layout.nativebookstore_officialclub_feed_fragment;
	}

	@Override
	protected String getListViewCrashTag() {
		return null;
	}

	@Override
	protected void initListViews(View rootView) {
		super.initListViews(rootView);
		mXListView.setXListFooter(new FansclubFeedXListFooter(mXListView.getContext()));
	}

	@Override
	public void notifyData() {
		((OfficialClubCommentPage) mHoldPage).addFailedTaskCards();
		super.notifyData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 20100:
			if (resultCode == Activity.RESULT_OK) {
				// Only an OK result whose action equals the delete action, ignoring case, removes
				// the comment named by operation_comment_id.
				if (data != null && "operation_comment_action_del".equalsIgnoreCase(data.getStringExtra("operation_comment_action"))) {
					String signalSN = data.getStringExtra("operation_comment_id");
					((OfficialClubCommentPage) mHoldPage).removeCommentBySignal(signalSN);
					refresh();
				}
			}
			break;
		}
	}
	
	@Override
	public void doFunction(final Bundle bundle) {
		// 获取功能
		bundle.putInt("function_type",5);
		int function = bundle.getInt("function_type");
		boolean logined = false;

		switch (function) {
		case 5:// 提交评论

			logined = LoginManager.isLoggedIn();
			if (!logined) {
				// The callback is stored on the activity and opens the editor only when the login
				// result is 1; if the activity is not a ReaderBaseActivity, no login starts.
				LoginCallback2 loginCallback2 = new LoginCallback2() {
					@Override
					public void onLoginResult(int result) {
						switch (result) {
						case 1:// 登陆成功
							goCommitCommentAct(bundle);
							break;
						}
					}

				};
				FragmentActivity activity = getActivity();
				if (activity != null && (activity instanceof ReaderBaseActivity)) {
					ReaderBaseActivity readerActivity = ((ReaderBaseActivity) activity);
					readerActivity.mLoginNextTask = loginCallback2;
					readerActivity.startLogin();
				}

			} else {
				goCommitCommentAct(bundle);
			}
			break;
		default:

			break;
		}

	}

	private void goCommitCommentAct(Bundle bundle) {
		int ctype = bundle.getInt("CTYPE");
		// Missing keys give 0 for the numbers and null for the strings.
		Long bookid = bundle.getLong("URL_BUILD_PERE_BOOK_ID");
		String dlslist = bundle.getString("PARA_TYPE_TOPIC_CONTENT");
		String taskKey = bundle.getString("KEY_TASK_KEY");
		JumpUtil.goCommentCommit(getActivity(), bookid, dlslist, taskKey, ctype, null);
	}

	@Override
	public void onEditTrigger(boolean successed, JSONObject jsonObject, String taskKey, int taskType) {
		if (!TextUtils.isEmpty(taskKey)) {
			if (mHoldPage != null) {
				boolean needRefresh = false;
				OfficialClubCommentPage officialClubCommentPage = (OfficialClubCommentPage) mHoldPage;
				if (successed && jsonObject != null) {
					// The pending entry keyed by taskKey is replaced in place: if it sat at index
					// 4, the published comment is inserted at 4, and if none is found the position
					// passed is Integer.MAX_VALUE.
					int delPos = officialClubCommentPage.removeCommentBySignal(taskKey);

					if (delPos == -1) {
						delPos = Integer.MAX_VALUE;
					}
					JSONObject comment = jsonObject.optJSONObject("comment");
					officialClubCommentPage.insertComment(delPos, comment);
					needRefresh = true;
				} else {
					// A failed publish does not remove the pending entry; failed-task cards are
					// added instead.
					officialClubCommentPage.addFailedTaskCards();
					needRefresh = true;
				}
				if (needRefresh) {
					refresh();
				}
			}
		}
	}
	
}
