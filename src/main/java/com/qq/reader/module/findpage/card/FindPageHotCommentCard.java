/*
 * Builds a discovery-page card that shows up to three books from a hot-comment list, each with
 * comment, fan and rank counts and a club/sign-in button, plus a "more" row that opens the
 * comment-zone list when the list has three or more entries. parseData fills bookInfoList, and
 * attachView rebuilds the whole container from it each time it runs. Sign-in paths into the fans
 * club carry request code 20201. On return, onActivityResult reads the bid, fetches that book's
 * sign status, and on the UI thread doSolve updates the list, rewrites the cached card JSON in the
 * database and redraws the card.
 */
package com.qq.reader.module.findpage.card;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.DiscoveryCommentZoneTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.findpage.model.FindPageBookInfo;
import com.qq.reader.module.findpage.storage.FindPageStreamDao;
import com.qq.reader.module.sns.fansclub.dialog.FansSignInManager;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPageHotCommentCard extends FindPageBaseCard {
    /**
     * Books parsed from the card's "list" array. attachView renders at most the first three, and
     * doSolve changes a book's sign status in place.
     */
    private List<FindPageBookInfo> bookInfoList;
    /**
     * Header icon URL and title come from optString, so missing keys give empty strings.
     * attachView then skips the icon load or shows its fixed fallback title.
     */
    private String cardIconUrl;
    private String cardTitle;

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_hot_comment_card_layout;
    }

    /**
     * Keeps the database row id, queue position and raw JSON. doReSaveDBData later rewrites
     * mjsonStr and saves it under mCardDbId and mCardType.
     */
    public FindPageHotCommentCard(BaseNativePage baseNativePage, String type, String dbId, int position, String jsonStr) {
        super(baseNativePage, type);
        mCardDbId = dbId;
        mQueueIndex = position;
        mjsonStr = jsonStr;
        mCardType = type;
    }

    /**
     * Maps the "list" array to FindPageBookInfo objects through Gson. Returning false for a null
     * or empty result tells the base card there is nothing to show.
     */
    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        this.cardIconUrl = jSONObject.optString("icon");
        this.cardTitle = jSONObject.optString("title");
        JSONArray list = jSONObject.optJSONArray("list");
        this.bookInfoList = (List) new Gson().fromJson(list.toString(), new TypeToken<ArrayList<FindPageBookInfo>>() {
        }.getType());
        return this.bookInfoList != null && !this.bookInfoList.isEmpty();
    }

    @Override
    public void attachView() {
        // When no root view exists yet, nothing is drawn and no stats are recorded.
        LinearLayout rootView = (LinearLayout) getCardRootView();
        if (rootView != null) {
            LinearLayout container = (LinearLayout) rootView.findViewById(R.id.rootview);
            // Clearing first lets attachView run again, as doSolve does after a sign-status
            // refresh, without stacking a second header and set of rows.
            container.removeAllViews();
            // Inflates the shared column title header. Its icon and title views are then looked up
            // inside the container.
            container.addView(getEvnetListener().getFromActivity().getLayoutInflater().inflate(R.layout.book_square_column_title, null));
            ImageView iconView = (ImageView) container.findViewById(R.id.iv_card_icon);
            TextView titleView = (TextView) container.findViewById(R.id.tv_card_title);
            if (!TextUtils.isEmpty(this.cardIconUrl)) {
                ImageLoader imageLoader = ImageLoader.getInstance(getEvnetListener().getFromActivity());
                imageLoader.displayImage(this.cardIconUrl, iconView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            }
            if (!TextUtils.isEmpty(this.cardTitle)) {
                titleView.setText(this.cardTitle);
            } else {
                titleView.setText("书架热评区");
            }
            // Caps rows at three. A null entry within those three is inflated but not added, so a
            // list [a, null, c] shows two rows.
            for (int i = 0; i < this.bookInfoList.size() && i < 3; i++) {
                View itemView = getEvnetListener().getFromActivity().getLayoutInflater().inflate(R.layout.findpage_hot_item_info, null);
                if (this.bookInfoList.get(i) != null) {
                    // The index is passed so the row at position 2 can hide its divider.
                    attachBookItemView(i, this.bookInfoList.get(i), itemView);
                    container.addView(itemView);
                }
            }
            // The more row depends only on the list size, so it still appears when a null entry
            // left fewer than three visible rows.
            if (this.bookInfoList.size() >= 3) {
                View moreView = getEvnetListener().getFromActivity().getLayoutInflater().inflate(R.layout.find_card_single_text_layout, null);
                moreView.findViewById(R.id.concept_info_button).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            // Opens the comment-zone list with no extras. A failure is printed and
                            // skips its stat, but StatProxy still receives the click.
                            JumpUtil.openCommentZoneList(FindPageHotCommentCard.this.getEvnetListener().getFromActivity(), (Bundle) null, new JumpActivityParameter());
                            RDM.stat("event_C314", null, ReaderApplication.getApplicationImp());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        StatProxy.onClick(view);
                    }
                });
                container.addView(moreView);
                RDM.stat("event_C313", null, ReaderApplication.getApplicationImp());
            }
            // Recorded on every attach with a root view, including the redraws triggered by
            // doSolve.
            RDM.stat("event_Z184", null, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Fills one row from bookInfo and wires two click handlers, one on the club button and one on
     * the whole row. The button label chosen here doubles as state: both handlers read it back to
     * choose between plain navigation and the sign-in path with request code 20201.
     */
    private void attachBookItemView(int i, final FindPageBookInfo bookInfo, View view) {
        ImageView coverView = (ImageView) view.findViewById(R.id.iv_book_cover);
        ImageView typeIcon = (ImageView) view.findViewById(R.id.comment_book_type_icon);
        View divider = view.findViewById(R.id.line);
        TextView nameView = (TextView) view.findViewById(R.id.tv_book_name);
        TextView commentTag = (TextView) view.findViewById(R.id.tv_book_comment_tag);
        TextView commentNum = (TextView) view.findViewById(R.id.tv_book_comment_num);
        TextView fansTag = (TextView) view.findViewById(R.id.tv_book_fans_tag);
        TextView fansNum = (TextView) view.findViewById(R.id.tv_book_fans_num);
        TextView rankTag = (TextView) view.findViewById(R.id.tv_book_rank_tag);
        TextView rankNum = (TextView) view.findViewById(R.id.tv_book_rank_num);
        final TextView enterClubView = (TextView) view.findViewById(R.id.tv_enter_club);
        // Index 2 is the last of at most three rows, so its divider is hidden.
        if (i == 2) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        ImageLoader imageLoader = ImageLoader.getInstance(getEvnetListener().getFromActivity());
        // The cover URL form depends on the book type; see getCoverUrlById.
        String coverUrlById = getCoverUrlById(bookInfo.getBid(), bookInfo.getBookType());
        imageLoader.displayImage(coverUrlById, coverView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        nameView.setText(bookInfo.getTitle());
        // A count of exactly -1 clears the tag text (the tag stays visible) and hides the number.
        // Other values, such as 12345, are formatted by CountFormatter.
        if (bookInfo.getCommentCount() == -1) {
            commentTag.setText("");
            commentNum.setVisibility(View.GONE);
        } else {
            commentTag.setText("书评");
            commentNum.setVisibility(View.VISIBLE);
            commentNum.setText(CountFormatter.formatCount(bookInfo.getCommentCount()));
        }
        if (bookInfo.getFansCount() == -1) {
            fansTag.setVisibility(View.GONE);
            fansNum.setVisibility(View.GONE);
        } else {
            fansTag.setVisibility(View.VISIBLE);
            fansNum.setVisibility(View.VISIBLE);
            fansNum.setText(CountFormatter.formatCount(bookInfo.getFansCount()));
        }
        // Rank hides on any negative value, while the comment and fan counts hide only on exactly
        // -1.
        if (bookInfo.getActiveRank() < 0) {
            rankTag.setVisibility(View.GONE);
            rankNum.setVisibility(View.GONE);
        } else {
            rankTag.setVisibility(View.VISIBLE);
            rankNum.setVisibility(View.VISIBLE);
            rankNum.setText(CountFormatter.formatCount(bookInfo.getActiveRank()));
        }
        // Book type 3 shows the comic icon. The same type also selects a dp-sized cover URL and
        // maps to 9 in getBookInfoType.
        if (bookInfo.getBookType() == 3) {
            typeIcon.setImageResource(R.drawable.comic_book_icon);
            typeIcon.setVisibility(View.VISIBLE);
        } else {
            typeIcon.setVisibility(View.GONE);
        }
        // Label choice: a logged-out user always sees 打卡. A logged-in user sees 打卡 for sign status
        // 1, 补签 for 2, and 进圈 for anything else, such as 0.
        if (!LoginManager.isLoggedIn()) {
            enterClubView.setText("打卡");
        } else if (bookInfo.getSignStatus() == 1) {
            enterClubView.setText("打卡");
        } else if (bookInfo.getSignStatus() == 2) {
            enterClubView.setText("补签");
        } else {
            enterClubView.setText("进圈");
        }
        enterClubView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 进圈 only appears for a logged-in user whose status is not 1 or 2. This branch
                // opens the fans club without a request code, so no refresh follows, and it skips
                // the C335 stat.
                if ("进圈".equals(enterClubView.getText().toString())) {
                    try {
                        FansSignInManager.setSignInState(bookInfo.getSignStatus());
                        JumpUtil.goToFansMain(FindPageHotCommentCard.this.getEvnetListener().getFromActivity(), Long.valueOf(bookInfo.getBid()), bookInfo.getTitle(), null, 0, FindPageHotCommentCard.this.getBookInfoType(bookInfo.getBookType()), false, 3, new JumpActivityParameter());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A logged-out tap queues loginTask on the host activity and starts login.
                    // Unlike the logged-in branch, FansSignInManager is not updated before
                    // navigating.
                    if (!LoginManager.isLoggedIn()) {
                        // Opens the fans club once the login has succeeded.
                        LoginCallback2 loginTask = new LoginCallback2() {
                            @Override
                            public void onLoginResult(int result) {
                                switch (result) {
                                    // Only result 1 navigates; every other result returns without
                                    // action.
                                    case 1:
                                        JumpUtil.goToFansMain(FindPageHotCommentCard.this.getEvnetListener().getFromActivity(), Long.valueOf(bookInfo.getBid()), bookInfo.getTitle(), null, 0, FindPageHotCommentCard.this.getBookInfoType(bookInfo.getBookType()), true, 3, new JumpActivityParameter().setRequestCode(20201));
                                        return;
                                    default:
                                        return;
                                }
                            }
                        };
                        if (FindPageHotCommentCard.this.getEvnetListener() != null) {
                            // The cast requires the host activity to be a ReaderBaseActivity,
                            // which provides setLoginNextTask and startLogin.
                            ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) FindPageHotCommentCard.this.getEvnetListener().getFromActivity();
                            if (readerBaseActivity != null) {
                                readerBaseActivity.setLoginNextTask(loginTask);
                                readerBaseActivity.startLogin();
                            }
                        }
                    } else {
                        // Records the book's sign status in FansSignInManager, then opens the page
                        // with request code 20201, the code that onActivityResult matches.
                        FansSignInManager.setSignInState(bookInfo.getSignStatus());
                        JumpUtil.goToFansMain(FindPageHotCommentCard.this.getEvnetListener().getFromActivity(), Long.valueOf(bookInfo.getBid()), bookInfo.getTitle(), null, 0, FindPageHotCommentCard.this.getBookInfoType(bookInfo.getBookType()), true, 3, new JumpActivityParameter().setRequestCode(20201));
                    }
                    // Recorded for both logged-in and logged-out taps, after navigation or the
                    // login prompt has started.
                    RDM.stat("event_C335", null, ReaderApplication.getApplicationImp());
                }
                StatProxy.onClick(view);
            }
        });
        // A tap anywhere else on the row opens the fans club with the flag false. Only the request
        // code depends on the label, so rows not showing 进圈 still trigger a refresh on return.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    FansSignInManager.setSignInState(bookInfo.getSignStatus());
                    if ("进圈".equals(enterClubView.getText().toString())) {
                        JumpUtil.goToFansMain(FindPageHotCommentCard.this.getEvnetListener().getFromActivity(), Long.valueOf(bookInfo.getBid()), bookInfo.getTitle(), null, 0, FindPageHotCommentCard.this.getBookInfoType(bookInfo.getBookType()), false, 3, new JumpActivityParameter());
                    } else {
                        JumpUtil.goToFansMain(FindPageHotCommentCard.this.getEvnetListener().getFromActivity(), Long.valueOf(bookInfo.getBid()), bookInfo.getTitle(), null, 0, FindPageHotCommentCard.this.getBookInfoType(bookInfo.getBookType()), false, 3, new JumpActivityParameter().setRequestCode(20201));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The stat carries the book id as a string under "bid".
                HashMap hashMap = new HashMap();
                hashMap.put("bid", bookInfo.getBid() + "");
                RDM.stat("event_Z185", hashMap, ReaderApplication.getApplicationImp());
                StatProxy.onClick(view);
            }
        });
    }

    /**
     * Maps book type 3 to 9 and every other type to 0 for the fans club jump.
     */
    protected int getBookInfoType(int type) {
        if (type == 3) {
            return 9;
        }
        return 0;
    }

    /**
     * Picks the cover URL by type. Type 1 uses the one-argument form. Type 2 passes false and 150.
     * Type 3 passes a 41×54 dp size converted to pixels. Any other type gets an empty string.
     */
    private String getCoverUrlById(long bookId, int type) {
        String str = "";
        if (type != 1) {
            if (type != 2) {
                return type != 3 ? str : DisplayUtils.getCoverUrl(bookId, DisplayUtils.dip2px(41.0f), DisplayUtils.dip2px(54.0f));
            }
            return DisplayUtils.getCoverUrl(bookId, false, 150);
        }
        return DisplayUtils.getCoverUrl(bookId);
    }

    // Back from the fans club: refresh the sign-in state of the returned book.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent, Handler handler) {
        super.onActivityResult(requestCode, resultCode, intent, handler);
        // Only jumps carrying 20201 are handled here. A null intent, a missing bid or a
        // non-numeric bid ends in the catch, which just prints.
        if (requestCode == 20201) {
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // The bid extra goes through toString before parsing, so it works whether it
                    // was stored as text or as a number.
                    sendCommentZoneSingleRequest(handler, Long.valueOf(extras.get("bid").toString()).longValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a one-book request body with a DiscoveryCommentZoneTask. An empty body, which
     * getSinglePostParam returns on a JSON error, means no request is sent.
     */
    private void sendCommentZoneSingleRequest(final Handler handler, long bookId) {
        String singlePostParam = getSinglePostParam(bookId);
        if (!TextUtils.isEmpty(singlePostParam)) {
            TaskScheduler.getInstance().addTask(new DiscoveryCommentZoneTask(new ReaderTaskCallback() {
                // Network errors are ignored, so the card keeps its previous sign status.
                public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exc) {
                }

                public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, final String str, long time) {
                    try {
                        // The handler is only checked for null. Parsing runs on the UI thread
                        // through runOnMainThread because doSolve may redraw views.
                        if (handler != null) {
                            FindPageHotCommentCard.this.runOnMainThread(new Runnable() {
                                public void run() {
                                    FindPageHotCommentCard.this.doSolve(str);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, singlePostParam));
        }
    }

    /**
     * Reads only the first zonelist entry. For example, {"zonelist":[{"bid":42,"signStatus":2}]}
     * sets book 42's status to 2 in memory and in the stored JSON, then redraws the card.
     */
    private void doSolve(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray optJSONArray = new JSONObject(str).optJSONArray("zonelist");
                if (optJSONArray != null && optJSONArray.length() > 0) {
                    JSONObject jSONObject = optJSONArray.getJSONObject(0);
                    long bookId = jSONObject.optLong("bid");
                    // optInt gives 0 when signStatus is missing, which attachView shows as 进圈 for
                    // a logged-in user.
                    int signStatus = jSONObject.optInt("signStatus");
                    // Stops at the first matching bid. With no match, nothing is saved, but the
                    // card is still redrawn below.
                    if (this.bookInfoList != null && this.bookInfoList.size() > 0) {
                        int i = 0;
                        while (true) {
                            if (i >= this.bookInfoList.size()) {
                                break;
                            } else if (this.bookInfoList.get(i).getBid() == bookId) {
                                this.bookInfoList.get(i).setSignStatus(signStatus);
                                doReSaveDBData(bookId, signStatus);
                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                    // Redraws whenever zonelist had an entry and the root view exists, whether or
                    // not a book matched.
                    if (getCardRootView() != null) {
                        attachView();
                    }
                }
            } catch (JSONException ignored) {
            }
        }
    }

    // Writes the new sign status into the cached card JSON and stores it again.
    private void doReSaveDBData(long bookId, int signStatus) {
        try {
            // mjsonStr is read as an object holding the books under data.list. Without "data" the
            // method returns before saving anything.
            JSONObject root = new JSONObject(this.mjsonStr);
            if (root != null) {
                JSONObject data = root.optJSONObject("data");
                if (data == null) {
                    return;
                }
                JSONArray list = data.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    int index = 0;
                    while (true) {
                        if (index >= list.length()) {
                            break;
                        }
                        JSONObject book = list.optJSONObject(index);
                        // Only the first book with this bid is updated.
                        if (book != null && book.optLong("bid") == bookId) {
                            book.put("signStatus", signStatus);
                            break;
                        }
                        index++;
                    }
                }
            }
            // The field is replaced before the write is queued. The queued task reads mjsonStr
            // when it runs, so it saves whatever the field holds at that time.
            this.mjsonStr = root.toString();
            // The database update is queued as a ReaderDBTask through TaskScheduler rather than
            // written inline.
            TaskScheduler.getInstance().addTask(new ReaderDBTask() {
                public void run() {
                    super.run();
                    FindPageStreamDao.getInstance().updateData(FindPageHotCommentCard.this.mCardDbId, FindPageHotCommentCard.this.mCardType, FindPageHotCommentCard.this.mjsonStr);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"bookInfos":[{"bids":"42","type":0}]} for bookId 42 when that id is in bookInfoList,
     * and {"bookInfos":[]} when it is absent or the list is empty. The trailing comma appended
     * after the id is deleted before use, so "bids" holds just the one id.
     */
    private String getSinglePostParam(long bookId) {
        JSONArray jSONArray;
        try {
            JSONArray initialArray = new JSONArray();
            if (this.bookInfoList != null && this.bookInfoList.size() > 0) {
                ArrayList arrayList = new ArrayList();
                StringBuilder sb = new StringBuilder();
                int i = 0;
                while (true) {
                    if (i >= this.bookInfoList.size()) {
                        break;
                    }
                    FindPageBookInfo findPageBookInfo = this.bookInfoList.get(i);
                    if (findPageBookInfo.getBid() == bookId) {
                        sb.append(String.valueOf(findPageBookInfo.getBid()));
                        sb.append(",");
                        break;
                    }
                    i++;
                }
                if (!TextUtils.isEmpty(sb)) {
                    sb.deleteCharAt(sb.length() - 1);
                    arrayList.add(sb.toString());
                }
                jSONArray = buildBidJsonArray(initialArray, arrayList, 0);
            } else {
                jSONArray = initialArray;
            }
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("bookInfos", jSONArray);
            return jSONObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Posts the runnable to the host activity's UI thread. If the listener or activity is missing,
     * the runnable is dropped without notice.
     */
    private void runOnMainThread(Runnable runnable) {
        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
            getEvnetListener().getFromActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Appends one {bids, type} object per string to the given array and returns that same array. A
     * null array or list returns the input unchanged.
     */
    private JSONArray buildBidJsonArray(JSONArray jSONArray, List<String> list, int type) throws JSONException {
        JSONObject jSONObject;
        if (!(jSONArray == null || list == null)) {
            for (String bids : list) {
                jSONObject = new JSONObject();
                jSONObject.put("bids", bids);
                jSONObject.put("type", type);
                jSONArray.put(jSONObject);
            }
        }
        return jSONArray;
    }
}
