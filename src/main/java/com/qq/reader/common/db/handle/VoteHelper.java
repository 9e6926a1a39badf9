/*
 * Handles voting for books. doVote turns a VoteInfo into a VoteTask queued on TaskScheduler, and
 * handleVoteResponse parses the server's JSON reply. It then lowers the remaining ticket counts
 * and shows a success dialog, a help dialog or a toast. The singleton loads today's stored vote
 * entries from AppConfig when it is created and ignores them if the stored date is not today.
 * Remaining month and recommend tickets are kept in surplusCounts and mirrored to the chapter and
 * the logged-in user. buildVoteTexts supplies the slogan and coloured tip shown with a vote.
 */
package com.qq.reader.common.db.handle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.VoteTask;
import com.qq.reader.common.utils.AnimationComm;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.DismissDelegate;
import com.qq.reader.view.votedialogfragment.VoteMonthSuccessDialog;
import com.qq.reader.view.votedialogfragment.VoteRecommendSuccessDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class VoteHelper {

    private static final class VoteState {
        private long timestamp;
        private int count;
        private boolean resetFlag;
    }

    private static VoteHelper instance;

    private StringBuilder textBuffer = new StringBuilder();
    /**
     * Index 0 holds remaining month tickets and index 1 remaining recommend tickets, as set by the
     * two setters below.
     */
    private int[] surplusCounts = new int[3];

    private VoteState state = new VoteState();

    private String[] voteSlogans = {"关关雎鸠，在河之洲，投我一票，上榜不愁。", "有句话不知当讲不当讲，月票要不要给我投一张？", "明人不说暗话，我想要你的推荐票。", "吾日三省吾身，签到乎？阅读乎？投票乎？", "双倍月票活动进行中，此时不投更待何时？"};
    private String[] voteTips = {"助你上榜，#赠一月票", "说投一张，#就投一张", "欣赏你的坦诚，#全都给你", "还没投票，#推荐票都给你", "给你双倍的爱，#我投1票你得2票!"};

    /**
     * Filled only by loadConfig and keyed by bookId; a later entry with the same bookId replaces
     * an earlier one.
     */
    private Map<Long, VoteInfo> votesByChapter = new HashMap<Long, VoteInfo>();
    private Random random = new Random(1001);

    public int[] getSurplusCounts() {
        // Returns the array itself, not a copy, so callers see later updates and their writes
        // change this helper's counts.
        return surplusCounts;
    }

    public void setSurplusMonthTickets(int monthtickets) {
        this.surplusCounts[0] = monthtickets;
    }

    public void setSurplusRecommend(int recommend) {
        this.surplusCounts[1] = recommend;
    }

    private VoteHelper() {
        // Runs once per instance, so stored entries are read on the first getInstance and again
        // only if the singleton is recreated.
        loadConfig();
    }

    public static synchronized VoteHelper getInstance() {
        if (instance == null) {
            instance = new VoteHelper();
        }
        return instance;
    }

    public static final class VoteInfo {
        public long bookId;
        public int num;
        public int[] counts;
        public int type;
        public String title;
        public String text;
        public String subtitle;
        public OnlineChapter chapter;
        public int amount;
        
        public VoteInfo() {
        }
    }

    private void loadConfig() {
        // Stored as "MM.dd,bookId#num#count0#count1#type,..."; only today's entries are loaded
        String[] config = AppConfig.AppConfigPrefs.getVoteConfig().split(",");
        // The first comma-separated field is the date. An empty or missing config leaves config[0]
        // as "", which never equals today's key, so nothing loads.
        String date = config.length > 0 ? config[0] : "";
        if (!getDateKey().equals(date)) {
            return;
        }

        for (int i = 1; i < config.length; ++i) {
            String[] state = config[i].split("#");
            // Entries without exactly five '#' fields are skipped. A non-numeric field in a
            // five-field entry throws NumberFormatException out of the constructor and
            // getInstance.
            if (state == null || state.length != 5) {
                continue;
            }
            VoteInfo info = new VoteInfo();
            info.bookId = Long.parseLong(state[0]);
            info.num = Integer.parseInt(state[1]);
            // Only the two count fields are kept; the remaining VoteInfo fields stay at their
            // defaults.
            info.counts = new int[]{Integer.parseInt(state[2]), Integer.parseInt(state[3])};
            info.type = Integer.parseInt(state[4]);
            votesByChapter.put(info.bookId, info);
        }
    }


    private String getDateKey() {
        // The key has month and day only, so an entry stored on a given day matches the same day
        // in any year.
        return new SimpleDateFormat("MM.dd").format(System.currentTimeMillis());
    }

    /**
     * counts[0] picks the slogan and counts[1] the tip. Both must be 0 to 4, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public CharSequence[] buildVoteTexts(int[] counts, int color) {
        SpannableStringBuilder voteText = new SpannableStringBuilder();
        String text = voteTips[counts[1]];
        // Each tip holds exactly one '#'. The text before it gets the caller's color, and the text
        // after it gets a fixed blue chosen by night mode.
        String[] txt = text.split("#");
        voteText.append(txt[0]).append(txt[1]);
        voteText.setSpan(new ForegroundColorSpan(color), 0, txt[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(AppConfig.ThemeConfig.nightMode) {
            voteText.setSpan(new ForegroundColorSpan(0xff477db3), txt[0].length(), voteText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            voteText.setSpan(new ForegroundColorSpan(0xff3399FF), txt[0].length(), voteText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Returns two elements: the plain slogan first, then the styled tip without the '#'.
        return new CharSequence[]{voteSlogans[counts[0]], voteText};
    }

    /**
     * 执行投票任务，投月票传1，推荐票传2
     */
    public void doVote(VoteInfo vote, ReaderTaskCallback listener) {
        int type;
        int amount = 0;

        // The VoteInfo type is translated for the task. For example, vote.type 2 with amount 5
        // becomes task type 1 with amount 5, and vote.type 1 or 3 becomes task type 2 with amount
        // 1. Any other value gives type 0 and amount 0.
        switch (vote.type) {
            case 2:
                type = 1;
                amount = vote.amount;
                break;
            case 1:
            case 3:
                type = 2;
                amount = 1;
                break;
            default:
                type = 0;
        }

        // The task runs later on TaskScheduler; the listener receives the reply that is passed to
        // handleVoteResponse.
        VoteTask task = new VoteTask(type, vote.bookId, vote.num, amount, listener);
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * 处理投票结果
     */
    public void handleVoteResponse(Activity activity, String response, VoteInfo info, Handler handler) {
        try {
            if (activity == null || activity.isFinishing()) {
            	return;
            }
        	
			// Missing fields take optInt's 0 or optString's empty string, so a reply without
			// "code" is treated as code 0.
			JSONObject object = new JSONObject(response);
            final int code = object.optInt("code");
            final String author = object.optString("author");
            final String thankRemark = object.optString("authorThanks");
            final String authorIcon = object.optString("authorIcon");
            final String titleString = object.optString("msg");
            final int thankType = object.optInt("thankType");
            final int hasDouble = object.optInt("hasDouble");
            
            // A type other than 1, 2 or 3 matches no case, and the reply is ignored without
            // feedback.
            switch (info.type) { // 1、3月票，2推荐票
                case 1:
                case 3:
                    // Success needs a handler as well. Code 0 with a null handler falls through to
                    // the generic error toast and changes no counts.
                    if (code == 0 && handler != null) {
                        // Month votes always use one ticket, clamped at zero. For example, a
                        // surplus of 0 stays 0.
                        int monthTickets = Math.max(0, info.chapter.getSurplusMonthTicket() - 1);
                        info.chapter.setSurplusMonthTicket(monthTickets);
                        setSurplusMonthTickets(monthTickets);
                        // The stored user count is lowered only when someone is logged in, and it
                        // is also clamped at zero.
                        if(LoginManager.isLoggedIn()) {
                            LoginUser login = LoginManager.getLoginState();
                            int t = login.getMonthTicketCount(ReaderApplication.getApplicationImp());
                            t=  Math.max(0, t - 1);
                            login.setMonthTicketCount(ReaderApplication.getApplicationImp(), t);
                        }
                        final VoteMonthSuccessDialog dialog = new VoteMonthSuccessDialog(activity, authorIcon, author, thankRemark, thankType, titleString, 1, hasDouble);
                        dialog.setOnDismissListener(new DismissDelegate() {
                            @Override
                            public NightModeUtil getDismissTask() {
                                return dialog.getNightModeUtil();
                            }

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                super.onDismiss(dialog);
                            }
                        });
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        // Sent right after the dialog is shown, so the handler's owner can refresh
                        // while the dialog is visible.
                        handler.sendEmptyMessage(1259);
                    } else if (code == -10000) {
                        // Not enough tickets: the dialog links to the month-ticket help page.
                        showVoteFailDialog(activity, "help/help6.2.html?tf=1&fp=1", "如何获得月票");
                    } else if (code == -10001 || code == -10002) {
                        showToast(activity, activity.getString(R.string.vote_toast_over_limit));
                    } else if (code == -5000) {
                        showToast(activity, activity.getString(R.string.vote_toast_forbidden));
                    } else {
                        showToast(activity, activity.getString(R.string.vote_toast_error));
                    }
                    break;
                case 2:
                    if (code == 0 && handler != null) {
                        // Recommend votes subtract info.amount. For example, a surplus of 3 with
                        // amount 5 clamps to 0.
                        int recommend = Math.max(0, info.chapter.getSurplusRecommend() - info.amount);
                        info.chapter.setSurplusRecommend(recommend);
                        setSurplusRecommend(recommend);
                        if(LoginManager.isLoggedIn()) {
                            LoginUser login = LoginManager.getLoginState();
                            int t = login.getRecommendTicketCount(ReaderApplication.getApplicationImp());
                            t=  Math.max(0, t - info.amount);
                            login.setRecommendTicketCount(ReaderApplication.getApplicationImp(), t);
                        }
                        final VoteRecommendSuccessDialog dialog = new VoteRecommendSuccessDialog(activity, author, authorIcon, thankRemark, info.amount,
                                thankType, titleString);
                        dialog.setOnDismissListener(new DismissDelegate() {
                            @Override
                            public NightModeUtil getDismissTask() {
                                return dialog.getNightModeUtil();
                            }

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                super.onDismiss(dialog);
                            }
                        });
                    	dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        handler.sendEmptyMessage(1259);
                    } else if (code == 101) {
                        // Not enough recommend tickets: the dialog links to the recommend help
                        // page.
                        showVoteFailDialog(activity, "help/help7.2.html?tf=1&fp=1", "如何获得推荐票");
                    } else if (code == 102) {
                        showToast(activity, ReaderApplication.getApplicationImp().getString(R.string.vote_toast_username_error));
                    } else if (code == 104) {
                        showToast(activity, ReaderApplication.getApplicationImp().getString(R.string.vote_toast_forbidden));
                    } else {
                        showToast(activity, ReaderApplication.getApplicationImp().getString(R.string.vote_toast_error));
                    }
            }
		} catch (Exception e) {
			// Malformed JSON, or a null chapter on success, ends here with the generic error
			// toast.
			showToast(activity, ReaderApplication.getApplicationImp().getString(R.string.vote_toast_error));
		}
    }

    /**
     * 投票错误详情弹框，区分月票和推荐票的点击事件，这里的text和链接需要另调用方传
     */
    public void showVoteFailDialog(final Activity activity, final String url, String text) {
    	// Returns silently when the activity is gone, because a dialog cannot be shown on it.
    	if(activity == null || activity.isFinishing()) {
    		return;
    	}
		AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(activity).setIcon(R.drawable.alert_dialog_icon).setTitle("投票失败").setMessage("票数不足，投票失败");

        // The caller's text labels this button, and the caller's url opens in
        // WebBrowserForContents. The reorder flag brings an existing instance forward instead of
        // stacking a new one.
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(activity, WebBrowserForContents.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("com.qq.reader.WebContent", url);
                AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                activity.startActivity(intent);
            }
        }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        
        if(activity != null && !activity.isFinishing()) {
            builder.show();
        }
    }

    private void showToast(final Activity activity, final String msg) {
    	// Posting to the main looper lets handleVoteResponse run on any thread; the toast then
    	// appears asynchronously.
    	Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void resetState() {
        // Returns state to its defaults: timestamp 0, count 0 and the flag cleared.
        state.timestamp = 0;
        state.count = 0;
        state.resetFlag = false;
    }
}
