/*
 * Provides the shared base for the book voting screen, which subclasses finish by supplying the
 * vote type, buttons, list adapter and the parsing of vote data. On creation it reads the book id,
 * chapter id and source from the arguments, inflates the vote detail layout, binds its views, pads
 * them for the screen mode, loads the book cover and then calls the subclass hooks. Cached vote
 * info is read and written on background IO tasks keyed by vote type and book id, and results,
 * toasts and vote success reach the UI only through the handler given to setCustomHandler. Votes
 * are sent with VoteTask, and two login flows continue with either the vote screen or a charge
 * once login succeeds.
 */
package com.qq.reader.view.votedialogfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.VoteTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.readpage.business.vote.net.VoteCacheHandler;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.QRImageView;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class VoteAbstractFragment extends BaseFragment implements Serializable {
    protected ImageView iv_point1_votedetail, iv_point2_votedetail, iv_divider_month;
    protected Handler mHandler;
    protected LoginUser mUserInfo;
    /**
     * Only availTicketNumber starts at -1; voteTicketNumber starts at 0 and is the count
     * startVoteTask sends, so it must be set before a vote is started.
     */
    protected int voteTicketNumber,availTicketNumber=-1;
    protected TextView tv_count_ticket_avail, tv_show_ticket_avail, tv_show_ticket_rest, tv_count_ticket_rest;
    protected LinearLayout ll_tickets_rest;
    protected int mTicketNumber;
    protected long bookId;
    protected TextView mTicketCount, mTicketTitle, mTicketRank, mTicketRankTitle, mTicketRankDesc;
    protected int chapterId;
    protected boolean isVisible = false;
    protected View view;
    protected boolean isAvailDataModified = false;
    protected int isFrom;
    protected TextView doube_month_ticket_tag_tv;
    protected QRImageView qriv_cover_votedialog;
    protected RecyclerView recyclerview_vote_detail;
    protected RelativeLayout rl_empty_votedetail;
    protected TextView tv_nosupport_votedetail;
    protected LinearLayout ll_content_votedetail;
    protected String bookName;
    protected String authorName;
    protected String authorThanks;
    protected String authorIconUrl;
    protected boolean isSupport;
    protected LinearLayout ll_points_votedetail;
    protected ImageView iv_helpcenter_ticket;
    protected TextView tv_title_vote_detail;
    protected int activityId;

    protected int isEnableConfig = 0;

    /**
     * Joins the three parts into one string and colours each part by its own length. For example,
     * with parts of lengths 4, 2 and 3 the spans cover [0,4), [4,6) and [6,9), so the middle part
     * alone gets the accent colour.
     */
    protected Spannable getStyledStringForTicketInfo(String currentMonthStr, String maxTicketsStr, String monthTicketStr) {
        Spannable ticketInfoStr = new SpannableString(currentMonthStr + maxTicketsStr + monthTicketStr);

        ticketInfoStr.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, currentMonthStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ticketInfoStr.setSpan(new ForegroundColorSpan(Color.parseColor("#f39718")), currentMonthStr.length(), currentMonthStr.length() + maxTicketsStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ticketInfoStr.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), currentMonthStr.length() + maxTicketsStr.length(), ticketInfoStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ticketInfoStr;
    }

    /**
     * Builds a two-line label: the first line is 13dp and the second 10dp, both in the same
     * colour. TextUtils.concat returns a SpannedString when any part carries spans, so the cast
     * holds.
     */
    protected SpannedString getStyledStringForTicket(String str1, String str2) {
        Spannable s1 = new SpannableString(str1);
        s1.setSpan(new AbsoluteSizeSpan(DisplayUtils.dip2px(13.0f)), 0, s1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s1.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, s1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable s2 = new SpannableString(str2);
        s2.setSpan(new AbsoluteSizeSpan(DisplayUtils.dip2px(10.0f)), 0, s2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s2.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, s2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return (SpannedString) TextUtils.concat(s1, "\n", s2);
    }

    /**
     * Same layout as getStyledStringForTicket, except that the second line gets a different
     * colour.
     */
    protected SpannedString getStyledStringForTicket2(String str1, String str2) {
        Spannable s1 = new SpannableString(str1);
        s1.setSpan(new AbsoluteSizeSpan(DisplayUtils.dip2px(13.0f)), 0, s1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s1.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, s1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable s2 = new SpannableString(str2);
        s2.setSpan(new AbsoluteSizeSpan(DisplayUtils.dip2px(10.0f)), 0, s2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s2.setSpan(new ForegroundColorSpan(Color.parseColor("#a1c3e6")), 0, s2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return (SpannedString) TextUtils.concat(s1, "\n", s2);
    }

    /**
     * Colours and bolds only the range [start, end), which must lie within text. The rest of the
     * string keeps the TextView's own style.
     */
    protected SpannableString getStyleForDialogText(String text, int start, int end) {
        String content = text;
        SpannableString spannedString = new SpannableString(content);
        spannedString.setSpan(new ForegroundColorSpan(Color.parseColor("#ccffffff")), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannedString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannedString;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set before the fragment is created. A missing "bid", "cid" or
        // "isFrom" key reads as 0.
        Bundle data = getArguments();
        bookId = data.getLong("bid");
        chapterId = data.getInt("cid");
        isFrom = data.getInt("isFrom");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with no parent means the layout root's own layout params are not applied. The
        // view is stored in a field because initUI and the subclasses look up their views through
        // it.
        view = inflater.inflate(R.layout.vote_detail_layout, null);
        initUI();

        return view;
    }

    protected abstract void initButtons();

    protected abstract void tryVoteBook(int voteTicketNumber);

    protected abstract void onReceiveData(String data, int voteType);

    /**
     * The order matters: all views are found first, because initBezelLess and the subclass hooks
     * that follow use these fields, and initButtons runs before the adapter and RecyclerView are
     * set up.
     */
    protected void initUI() {
        rl_empty_votedetail = (RelativeLayout) view.findViewById(R.id.rl_empty_votedetail);
        tv_nosupport_votedetail = (TextView) view.findViewById(R.id.tv_nosupport_votedetail);
        ll_content_votedetail = (LinearLayout) view.findViewById(R.id.ll_content_votedetail);
        doube_month_ticket_tag_tv = (TextView) view.findViewById(R.id.doube_month_ticket_tag_tv);
        qriv_cover_votedialog = (QRImageView) view.findViewById(R.id.qriv_cover_votedialog);
        mTicketCount = (TextView) view.findViewById(R.id.tv_ticket_count);
        mTicketTitle = (TextView) view.findViewById(R.id.tv_ticket_title);
        mTicketRank = (TextView) view.findViewById(R.id.tv_ticket_rank);
        mTicketRankTitle = (TextView) view.findViewById(R.id.tv_ticket_rank_title);
        mTicketRankDesc = (TextView) view.findViewById(R.id.tv_rank_desc);
        ll_tickets_rest = (LinearLayout) view.findViewById(R.id.ll_tickets_rest);
        tv_show_ticket_rest = (TextView) view.findViewById(R.id.tv_show_ticket_rest);
        tv_count_ticket_rest = (TextView) view.findViewById(R.id.tv_count_ticket_rest);
        tv_show_ticket_avail = (TextView) view.findViewById(R.id.tv_show_ticket_avail);
        tv_count_ticket_avail = (TextView) view.findViewById(R.id.tv_count_ticket_avail);
        iv_helpcenter_ticket = (ImageView) view.findViewById(R.id.iv_helpcenter_ticket);
        tv_title_vote_detail = (TextView) view.findViewById(R.id.tv_title_vote_detail);
        iv_divider_month = (ImageView) view.findViewById(R.id.iv_divider_month);
        recyclerview_vote_detail = (RecyclerView) view.findViewById(R.id.recyclerview_vote_detail);

        ll_points_votedetail = (LinearLayout) view.findViewById(R.id.ll_points_votedetail);
        iv_point1_votedetail = (ImageView) view.findViewById(R.id.iv_point1_votedetail);
        iv_point2_votedetail = (ImageView) view.findViewById(R.id.iv_point2_votedetail);

        initBezelLess();
        ImageLoader.getInstance(getContext()).displayImage(DisplayUtils.getBookCoverUrl(bookId), qriv_cover_votedialog, ImageOptionsProvider.getInstance().getBookCoverOptions());
        initButtons();
        initRecyclerAdapter();
        initRecyclerView();

        initConfirmView();
    }

    /**
     * Side padding is applied only when the display mode is 0 and margins are available. It uses
     * the first and third entries of the margin array as left and right; every other case clears
     * the padding.
     */
    private void initBezelLess() {
        int type = ((AppConfig.ThemeConfig) null).getDisplayMode(getApplicationContext());
        int[] marginLeftRight = ScreenModeUtils.getMargins(getActivity());
        if (marginLeftRight != null && type == 0) {
            ll_content_votedetail.setPadding(marginLeftRight[0], 0, marginLeftRight[2], 0);
            recyclerview_vote_detail.setPadding(marginLeftRight[0], 0, marginLeftRight[2], 0);
        } else {
            ll_content_votedetail.setPadding(0, 0, 0, 0);
            recyclerview_vote_detail.setPadding(0, 0, 0, 0);
        }
    }

    protected void initConfirmView() {
    }

    /**
     * 读本地缓存信息
     */
    protected void getCacheVoteInfo() {
        ReaderIOTask task = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                // Runs on a background IO task. The cache is looked up with the same vote type and
                // book id key that saveCache writes with.
                String result = VoteCacheHandler.getCache(getVoteType(), String.valueOf(bookId));
                // Nothing is delivered when the cache is empty or no handler has been set.
                // Otherwise updateVoteInfo runs on the handler's thread, and any parse exception
                // it throws is only printed.
                if (!TextUtils.isEmpty(result) && mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                updateVoteInfo(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * 子类实现
     *
     * @param jsonStr
     */
    protected abstract void updateVoteInfo(String jsonStr) throws Exception;

    /**
     * 缓存处理
     *
     * @param result
     */
    protected void saveCache(final String result) {
        // Writes the cache off the calling thread, keyed by vote type and book id, so that a later
        // getCacheVoteInfo call returns this result.
        ReaderIOTask task = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                VoteCacheHandler.saveCache(result, getVoteType(), String.valueOf(bookId));
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Requires the host activity to be a ReaderBaseActivity. Before starting login, the callback
     * is stored in the activity's mLoginNextTask so that it runs when login finishes; if the
     * fragment is detached, nothing happens.
     */
    protected void loginWithVoteTask() {

        if (getActivity() == null) return;
        LoginCallback2 loginCallback2 = new LoginCallback2() {
            @Override
            public void onLoginResult(int action) {
                switch (action) {
                    // Action 1 is the only case handled. It marks login success on a
                    // VoteChooseTabActivity host or starts the buy flow on a ReaderPageActivity
                    // host, then re-checks the login state to show or hide the remaining-tickets
                    // row and lets the subclass move the list.
                    case 1:
                        FragmentActivity activity = getActivity();
                        if (activity instanceof VoteChooseTabActivity) {
                            ((VoteChooseTabActivity) activity).setLoginSuccess(true);
                        }
                        if (activity instanceof ReaderPageActivity) {
                            ((ReaderPageActivity) activity).startBuyFlow();
                        }

                        if (LoginManager.isLoggedIn()) {
                            ll_tickets_rest.setVisibility(View.VISIBLE);
                        } else {
                            ll_tickets_rest.setVisibility(View.GONE);
                        }
                        updateRecyclerViewLocation();
                        break;
                    default:
                        break;
                }
            }

        };
        ((ReaderBaseActivity) getActivity()).mLoginNextTask = loginCallback2;
        ((ReaderBaseActivity) getActivity()).startLogin();
    }

    /**
     * Hook that subclasses override to reposition the list after the remaining-tickets row changes
     * visibility. It does nothing here.
     */
    protected void updateRecyclerViewLocation() {
    }

    protected void startVoteTask(final int voteType) {
        // Sends the voteTicketNumber field rather than a parameter, along with the book, chapter,
        // activity id and source fields.
        VoteTask task = new VoteTask(voteType, bookId, chapterId, voteTicketNumber,activityId,isFrom, new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String strResult, long datalen) {
                try {
                    // The subclass always sees the raw response first. After that, only a JSON
                    // code of 0 sends the success message to the handler; a parse failure is
                    // swallowed, so neither a message nor a toast follows.
                    onReceiveData(strResult, voteType);
                    JSONObject json = new JSONObject(strResult);
                    if (json.optInt("code") == 0 && mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        // 投票成功
                        msg.what = 1232;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onConnectionError(ReaderProtocolTask arg0, Exception e) {
                // A connection error only shows the generic network error toast, and it does so
                // through the handler.
                showToast(ReaderApplication.getApplicationImp().getString(R.string.common_net_error));
            }
        });
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * 使用Handler机制弹出Toast
     *
     * @param showMsg
     */
    protected void showToast(final String showMsg) {
        // Posting to the handler keeps the toast on the handler's thread. If no handler has been
        // set, the message is dropped silently.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), showMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Returns whether the key was already marked, and marks it on the first call. For example, the
     * first call with a new key returns false and stores true, and every later call returns true.
     * The value is written with commit, which is synchronous.
     */
    protected boolean isPrompted(String promptKey) {
        SharedPreferences sp = getActivity().getSharedPreferences("vote_tip", Context.MODE_PRIVATE);

        boolean isPrompted = sp.getBoolean(promptKey, false);
        if (!isPrompted) {
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean(promptKey, true);
            ed.commit();
        }
        return isPrompted;
    }

    protected abstract void initRecyclerAdapter();

    protected abstract void initRecyclerView();

    protected abstract String getVoteType();

    protected abstract void onNotEnoughTicket();

    /**
     * Applies a colour and a size to the whole text; the true flag makes sizeInt a dp value. An
     * empty string is returned with no spans.
     */
    protected CharSequence getColorAndTextSizeSpan(String text, int sizeInt, int colorInt) {
        SpannableString ss = new SpannableString(text);
        if (text != null && text.length() > 0) {
            ss.setSpan(new ForegroundColorSpan(colorInt), 0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(sizeInt, true), 0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    /**
     * Follows the same login pattern as loginWithVoteTask. On action 1 it starts a charge through
     * JSPay from the host activity; other results do nothing.
     */
    protected void loginWithPayTask() {
        if (getActivity() == null) return;
        LoginCallback2 loginCallback2 = new LoginCallback2() {
            @Override
            public void onLoginResult(int action) {
                switch (action) {
                    case 1:
                        new JSPay(getActivity()).startCharge(getActivity(), 0, "", 4);
                        break;
                    default:
                        break;
                }
            }

        };
        ((ReaderBaseActivity) getActivity()).mLoginNextTask = loginCallback2;
        ((ReaderBaseActivity) getActivity()).startLogin();
    }

    /**
     * Subclasses build the rank text from the user's rank and the top rank.
     */
    protected abstract CharSequence getRankDescription(int myTicketRankInt, int topRank);

    /**
     * In this class, this is where mHandler is assigned. Until it is called, cached data, toasts
     * and the vote-success message are all dropped.
     */
    protected void setCustomHandler(Handler handler) {
        this.mHandler = handler;
    }
}
