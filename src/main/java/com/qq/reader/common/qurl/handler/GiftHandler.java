/*
 * Dispatches seven fan- and gift-related qurl actions to JumpUtil destinations. addKeywords
 * registers the action names, and handle compares the current action against each one ignoring
 * case and calls the matching open method. Each open method reads its own keys from getParams(),
 * converts numeric values with a fallback default, and mostly skips the jump when a required id is
 * empty. Only giftDetail and giftList make handle return true; the other five branches dispatch
 * and then return false.
 */
package com.qq.reader.common.qurl.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.BaseQurlHandler;
import com.qq.reader.common.utils.JumpUtil;

import java.util.List;
import java.util.Map;

public class GiftHandler extends BaseQurlHandler {

	public GiftHandler(Activity activity, String server, String action) {
		super(activity, server, action);
	}

	private final String giftDetailAction = "giftDetail";

	private final String giftListAction = "giftList";
	private final String mainAction = "main";
	private final String taskAction = "task";
	private final String fansRankListAction = "fansRankList";
	private final String bookClubRewardAction = "bookclubreward";
	private final String fansRecordAction = "fansRecord";

	private final String idKey = "id";
	private final String bidKey = "bid";
	private final String nameKey = "name";
	private final String positionKey = "position";

	private final String rankTypeKey = "ranktype";
	private final String ctypeKey = "ctype";
	private final String actionTagKey = "actionTag";

	@Override
	public void addKeywords(List<String> lst) {
		lst.add(giftDetailAction);
		lst.add(giftListAction);
		lst.add(mainAction);
		lst.add(taskAction);
		lst.add(fansRankListAction);
		lst.add(bookClubRewardAction);
		lst.add(fansRecordAction);

	}

	@Override
	public boolean handle() throws Exception {
		String itemActionName = getActionName();
		if (giftDetailAction.equalsIgnoreCase(itemActionName)) {
			openGiftDetail();
			return true;
		} else if (giftListAction.equalsIgnoreCase(itemActionName)) {
			openGiftList();
			return true;
		} else if (mainAction.equalsIgnoreCase(itemActionName)) {
			openMain();
			// Returning false does not undo anything, because openMain has already run by this
			// point; the same holds for the branches below.
			return false;
		} else if (taskAction.equalsIgnoreCase(itemActionName)) {
			openTask();
			return false;
		} else if (fansRankListAction.equalsIgnoreCase(itemActionName)) {
			openFansRankList();
			return false;
		} else if (bookClubRewardAction.equalsIgnoreCase(itemActionName)) {
			openBookClubReward();
			return false;
		} else if (fansRecordAction.equalsIgnoreCase(itemActionName)) {
			openFansRecord();
			return false;
		}

		return false;
	}

	public void openGiftDetail() {
		Map<String, String> paras = getParams();
		if (paras != null) {
			String id = paras.get(idKey);
			String name = paras.get(nameKey);
			String bid = paras.get(bidKey);
			// A missing or non-numeric ctype makes Integer.valueOf throw, and the exception is
			// swallowed, so ctype stays 0; for example, ctype=abc gives 0.
			int ctype = 0;
			try {
				ctype = Integer.valueOf(paras.get(ctypeKey));
			} catch (Exception e) {
			}
			// Only id is required, and bid and name may be passed on as null.
			if (!TextUtils.isEmpty(id)) {
				JumpUtil.openFansGiftDetail(getActivity(), bid, id, name, ctype, null, null);
			}
		}
	}

	public void openGiftList() {
		Map<String, String> paras = getParams();
		if (paras != null) {
			String bid = paras.get(bidKey);
			int ctype = 0;
			try {
				ctype = Integer.valueOf(paras.get(ctypeKey));
			} catch (Exception e) {
			}
			// The list jump needs a non-empty bid, and ctype falls back to 0 as in openGiftDetail.
			if (!TextUtils.isEmpty(bid)) {
				JumpUtil.goToGiftList(getActivity(), bid, ctype, null);
			}
		}
	}

	private void openMain() {
		Map<String, String> paras = getParams();
		if (paras != null) {
			// Unlike the other open methods, nothing here is required: an absent or invalid bid
			// goes through as 0, tab and ctype as 0, and isFrom as -1.
			Long bid = 0L;
			try {
				bid = Long.valueOf(paras.get("bid"));
			} catch (Exception e) {
			}
			int tabIndex = 0;
			try {
				tabIndex = Integer.valueOf(paras.get("tab"));
			} catch (Exception e) {
			}
			String bookname = paras.get("title");
			String author = paras.get("author");
			int ctype = 0;
			try {
				ctype = Integer.valueOf(paras.get("ctype"));
			} catch (Exception e) {
			}
			int isFrom = -1;
			try {
				String isFromStr = getParams().get("isFrom");
				isFrom = Integer.valueOf(isFromStr);
			} catch (Exception e) {
			}
			JumpUtil.goToFansMain(getActivity(), bid, bookname, author, tabIndex, ctype, false, isFrom, null);
		}
	}

	private void openTask() {
		Map<String, String> paras = getParams();
		if (paras != null) {
			String bid = paras.get(bidKey);
			String position = paras.get(positionKey);
			// A bid that is present but not a number still reaches goToFansTask after the stack
			// trace is printed, with bookID left at 0; for example, bid=12x gives bookID 0.
			if (!TextUtils.isEmpty(bid)) {
				long bookID = 0;
				try {
					bookID = Long.parseLong(bid);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				int ctype = 0;
				try {
					ctype = Integer.valueOf(paras.get(ctypeKey));
				} catch (Exception e) {
				}
				JumpUtil.goToFansTask(getActivity(), bookID, ctype, position, null);
			}
		}
		
	}

	private void openFansRankList() {
		Map<String, String> paras = getParams();
		if (paras != null) {
			String bid = paras.get(bidKey);
			String ranktype = paras.get(rankTypeKey);
			// Integer.parseInt(null) also throws NumberFormatException, so a missing ctype lands
			// in this catch and stays 0.
			int ctype = 0;
			try {
				ctype = Integer.parseInt(paras.get(ctypeKey));
			} catch (NumberFormatException e) {
			}
			if (!TextUtils.isEmpty(bid)) {
				long bookID = 0;
				try {
					bookID = Long.parseLong(bid);
				} catch (NumberFormatException e) {
				}
				// ranktype is forwarded as read and may be null.
				JumpUtil.goToFansRankList(getActivity(), ranktype, bookID, ctype, null);
			}
		}
	}

	private void openBookClubReward() {
		Map<String, String> paras = getParams();
		if (paras != null) {
			String bid = paras.get(bidKey);
			String ctype = paras.get(ctypeKey);

			// This follows the same pattern as openFansRankList: a non-empty bid is required, and
			// an unparseable bid or ctype each fall back to 0.
			if (!TextUtils.isEmpty(bid)) {
				long bookID = 0;
				try {
					bookID = Long.parseLong(bid);
				} catch (NumberFormatException e) {
				}
				int ctypeInt = 0;
				try {
					ctypeInt = Integer.parseInt(ctype);
				} catch (NumberFormatException e) {
				}
				JumpUtil.goToBookClubReward(getActivity(), bookID, ctypeInt, null);
			}
		}
	}

	private void openFansRecord() {
		Map<String, String> paras = getParams();
		if (paras != null) {
			String bid = paras.get(bidKey);
			String actionTag = paras.get(actionTagKey);

			if (!TextUtils.isEmpty(bid)) {
				long bookID = 0;
				try {
					bookID = Long.parseLong(bid);
				} catch (NumberFormatException e) {
				}
				// An empty or missing actionTag defaults to "acquire" before the jump.
				if (TextUtils.isEmpty(actionTag)) {
					actionTag = "acquire";
				}
				JumpUtil.goToFansRecord(getActivity(), bookID, actionTag, null);
			}
		}
	}
}
