/*
 * Shows a dialog for rewarding one book list with one of three drumstick tiers. On each show it
 * fetches reward info by book list id, parses covers, recent rewarders, the chicken total and the
 * three tiers into RewardData, then refreshes the views on the UI thread. Tapping a tier sends a
 * reward request, asking the user to log in first if needed. A -202 response dismisses this dialog
 * and opens a charge prompt, and a successful charge retries the same tier. The RewardListener
 * gets onRewardSuccess with the tier's chicken count, or onRewardFinished for every other result
 * of a sent request.
 */
package com.qq.reader.module.booklist.detail.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.charge.ChargeCallback;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.BookListGetRewardMsgTask;
import com.qq.reader.common.readertask.protocol.BookListToRewardTask;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.common.charge.voucher.model.VoucherSelection;
import com.qq.reader.common.utils.AnimationComm;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.CustomToast;
import com.qq.reader.widget.UserCircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the help icon and the three tier images all arrive at this dialog's own onClick.
 */
public class BookListRewardDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Holds one circular avatar per recent rewarder; it is emptied and refilled on every refresh
     * that has a user list.
     */
    private LinearLayout avatarContainer;
    /**
     * The three cover views are filled in reverse of the server order, so bookCover1 shows the
     * third URL.
     */
    private ImageView bookCover1;
    private ImageView bookCover2;
    private ImageView bookCover3;
    private TextView chickenCountText;
    /**
     * The three tier views map by position to rewardItems indices 0, 1 and 2; the chicken counts
     * and prices shown come from the server, not from the numbers in these names.
     */
    private ImageView drumstick10Image;
    private ImageView drumstick100Image;
    private ImageView drumstick233Image;
    private TextView drumstick10Price;
    private TextView drumstick100Price;
    private TextView drumstick233Price;
    /**
     * Created once and reused across fetches; a parse overwrites only the lists whose JSON passes
     * its checks, so a list can keep values from an earlier load.
     */
    private RewardData rewardData = new RewardData();
    private RewardListener rewardListener;
    /**
     * Sent with both the info fetch and the reward request; it stays 0 if the constructor skips
     * its setup branch.
     */
    private long bookListId = 0;
    /**
     * False while a fetch is pending or after it fails; onDrumstickClicked ignores taps until a
     * fetch returns code 0.
     */
    private boolean rewardLoaded = false;
    private String shareUrl;
    /**
     * Filled from "bsTitle" and shown as the name in the charge dialog.
     */
    private String bookListTitle;

    /**
     * Plain holder whose lists stay null until a parse fills them, which refreshRewardViews checks
     * before using them.
     */
    public class RewardData {
        List<String> coverUrls;
        List<RewardUser> rewardUsers;
        long chickenCount;
        List<RewardItem> rewardItems;

        /**
         * A nonzero authorId sends an avatar tap to the author page; otherwise the uin opens the
         * user center.
         */
        class RewardUser {
            String iconUrl;
            long uin;
            long authorId;
            String nickName;
        }

        /**
         * The price is sent as the reward amount, and chickens is passed to the listener on
         * success.
         */
        class RewardItem {
            int chickens; //鸡腿的数量
            int price;    //鸡腿价格
            String imageUrl;
        }
    }

    /**
     * The layout is inflated and the id stored only when dialogView is still null, so both steps
     * happen together or not at all.
     */
    public BookListRewardDialog(Activity activity, long bookListId) {
        if (dialogView == null) {
            initDialog(activity, null, R.layout.dialog_booklist_detail_reward, 1, true);
            initViews();
            this.bookListId = bookListId;
        }
    }

    private void initViews() {
        avatarContainer = (LinearLayout) dialogView.findViewById(R.id.ll_avatars);
        bookCover1 = (ImageView) dialogView.findViewById(R.id.book_list_book1);
        bookCover2 = (ImageView) dialogView.findViewById(R.id.book_list_book2);
        bookCover3 = (ImageView) dialogView.findViewById(R.id.book_list_book3);

        chickenCountText = (TextView) dialogView.findViewById(R.id.tv_chicken_num);
        drumstick10Image = (ImageView) dialogView.findViewById(R.id.iv_drumdtick10);
        drumstick100Image = (ImageView) dialogView.findViewById(R.id.iv_drumdtick100);
        drumstick233Image = (ImageView) dialogView.findViewById(R.id.iv_drumdtick233);
        ImageView help = (ImageView) dialogView.findViewById(R.id.iv_help);
        help.setOnClickListener(this);
        drumstick10Image.setOnClickListener(this);
        drumstick100Image.setOnClickListener(this);
        drumstick233Image.setOnClickListener(this);
        drumstick10Price = (TextView) dialogView.findViewById(R.id.tv_drumdtick10);
        drumstick100Price = (TextView) dialogView.findViewById(R.id.tv_drumdtick100);
        drumstick233Price = (TextView) dialogView.findViewById(R.id.tv_drumdtick233);
    }

    /**
     * Refetching on every show keeps the counts and recent rewarders current each time the dialog
     * reopens.
     */
    @Override
    public void show() {
        super.show();
        requestRewardInfo();
        RDM.stat("event_Z167",null,getActivity());
    }

    private void requestRewardInfo() {
        // Reset before queuing so taps are ignored until this request succeeds, even if older data
        // is still held.
        rewardLoaded = false;
        BookListGetRewardMsgTask task = new BookListGetRewardMsgTask(bookListId, new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        // Set before parsing, so a tap can be accepted as soon as a code 0
                        // response arrives.
                        rewardLoaded = true;
                        parseRewardInfo(jsonObject);
                    } else {
                        showRequestError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showRequestError();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                showNetworkError();
            }
        });
        TaskScheduler.getInstance().addTask(task);

    }

    private void parseRewardInfo(JSONObject json) {
        JSONArray coverInfoArray = json.optJSONArray("bookCoverInfo");
        // Exactly three covers are required; any other length leaves the previous coverUrls
        // untouched.
        if (coverInfoArray != null && coverInfoArray.length() == 3) {
            List<String> coverUrlList = new ArrayList<>();
            for (int i = 0; i < coverInfoArray.length(); i++) {
                JSONObject coverInfo = coverInfoArray.optJSONObject(i);
                // Each entry's bid and type go through formatCoverUrl; a type other than 1, 2 or 3
                // yields an empty URL.
                long bid = coverInfo.optLong("bid");
                int type = coverInfo.optInt("type");
                coverUrlList.add(formatCoverUrl(bid, type));
            }
            rewardData.coverUrls = coverUrlList;
        }

        JSONObject rewardInfo = json.optJSONObject("rewardInfo");
        // The total is read from the nested rewardInfo object, which this code expects to be
        // present.
        rewardData.chickenCount = rewardInfo.optLong("chickenCount");
        JSONArray usersArray = rewardInfo.optJSONArray("lastRewardUsers");
        // A missing or empty lastRewardUsers keeps the previous list, so earlier avatars remain on
        // screen.
        if (usersArray != null && usersArray.length() > 0) {
            List<RewardData.RewardUser> userList = new ArrayList<>();
            for (int i = 0; i < usersArray.length(); i++) {
                JSONObject userJson = usersArray.optJSONObject(i);
                RewardData.RewardUser user = rewardData.new RewardUser();
                user.iconUrl = userJson.optString("icon");
                user.uin = userJson.optLong("uin");
                // The explicit default 0 marks a rewarder with no author id, which addAvatarView
                // routes to the user center.
                user.authorId = userJson.optLong("authorId", 0);
                user.nickName = userJson.optString("nickName");
                userList.add(user);
            }
            rewardData.rewardUsers = userList;
        }

        JSONArray rewardList = json.optJSONArray("rewardList");
        // Exactly three tiers are required to match the three image views; the price is read from
        // the "num" field.
        if (rewardList != null && rewardList.length() == 3) {
            List<RewardData.RewardItem> rewardItemList = new ArrayList<>();
            for (int i = 0; i < rewardList.length(); i++) {
                JSONObject item = rewardList.optJSONObject(i);
                RewardData.RewardItem rewardItem = rewardData.new RewardItem();
                rewardItem.chickens = item.optInt("chickens");
                rewardItem.imageUrl = item.optString("img");
                rewardItem.price = item.optInt("num");
                rewardItemList.add(rewardItem);
            }
            rewardData.rewardItems = rewardItemList;
        }
        bookListTitle = json.optString("bsTitle");
        shareUrl = json.optString("qurl");

        // View updates are posted to the UI thread, and skipped entirely when the dialog has no
        // activity.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshRewardViews();
                }
            });
        }
    }

    private void refreshRewardViews() {
        if (rewardData == null) return;
        List<String> coverUrls = rewardData.coverUrls;
        // Example: server covers [A, B, C] put C in bookCover1, B in bookCover2 and A in
        // bookCover3.
        if (coverUrls != null && coverUrls.size() >= 3) {
            ImageLoader.getInstance(getActivity()).displayImage(coverUrls.get(2), bookCover1, ImageOptionsProvider.getInstance().getBookCoverOptions());
            ImageLoader.getInstance(getActivity()).displayImage(coverUrls.get(1), bookCover2, ImageOptionsProvider.getInstance().getBookCoverOptions());
            ImageLoader.getInstance(getActivity()).displayImage(coverUrls.get(0), bookCover3, ImageOptionsProvider.getInstance().getBookCoverOptions());
        }

        List<RewardData.RewardUser> rewardUsers = rewardData.rewardUsers;
        if (rewardUsers != null) {
            // Cleared before adding so repeated refreshes do not stack duplicate avatars.
            avatarContainer.removeAllViews();
            for (int i = 0; i < rewardUsers.size(); i++) {
                RewardData.RewardUser rewardUser = rewardUsers.get(i);
                addAvatarView(rewardUser);
            }
        }

        List<RewardData.RewardItem> rewardItemList = rewardData.rewardItems;
        // Images and prices are set only when all three tiers exist, otherwise the layout's
        // defaults stay.
        if (rewardItemList != null && rewardItemList.size() == 3) {
            ImageLoader.getInstance(getActivity()).displayImage(rewardItemList.get(0).imageUrl, drumstick10Image, R.color.booklist_reward_drumstick_color);
            ImageLoader.getInstance(getActivity()).displayImage(rewardItemList.get(1).imageUrl, drumstick100Image, R.color.booklist_reward_drumstick_color);
            ImageLoader.getInstance(getActivity()).displayImage(rewardItemList.get(2).imageUrl, drumstick233Image, R.color.booklist_reward_drumstick_color);

            // The label is the price plus a currency suffix, so a price of 100 reads "100书币".
            drumstick10Price.setText(rewardItemList.get(0).price + "书币");
            drumstick100Price.setText(rewardItemList.get(1).price + "书币");
            drumstick233Price.setText(rewardItemList.get(2).price + "书币");
        }
        // Concatenating with an empty string turns the long into text for setText.
        chickenCountText.setText("" + rewardData.chickenCount);
    }

    /**
     * Builds a 28dp circular avatar for one rewarder and appends it to the container, with a tap
     * that opens that person's page.
     */
    private void addAvatarView(final RewardData.RewardUser rewardUser) {
        String uinUrl = rewardUser.iconUrl;
        final String uin = String.valueOf(rewardUser.uin);
        UserCircleImageView avatar = new UserCircleImageView(getContext(), null);
        // Each avatar is a 28dp square with an 8dp gap to its right, converted to pixels for the
        // layout params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(28), DisplayUtils.dip2px(28));
        params.rightMargin = DisplayUtils.dip2px(8);
        avatar.setLayoutParams(params);
        ImageLoader.getInstance(getContext()).displayImage(uinUrl, avatar, ImageOptionsProvider.getInstance().getDefaultAvatarOptions());
        avatarContainer.addView(avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardUser.authorId != 0) {
                    JumpUtil.goToAuthorPage(getActivity(), String.valueOf(rewardUser.authorId), rewardUser.nickName, rewardUser.iconUrl, null);
                } else {
                    JumpUtil.goToUserCenter(getActivity(), uin, null);
                }
                // The stat is recorded for both the author and the user-center path.
                RDM.stat("event_Z169",null,getActivity());
                StatProxy.onClick(v);
            }
        });
    }

    /**
     * Type 1 uses the default cover URL, type 2 passes false and 150, and type 3 asks for a 59 by
     * 79 dp size converted to pixels; any other type returns "".
     */
    private String formatCoverUrl(long bookId, int type) {
        String url = "";
        switch (type) {
            case 1:
                url = DisplayUtils.getCoverUrl(bookId);
                break;
            case 2:
                url = DisplayUtils.getCoverUrl(bookId, false, 150);
                break;
            case 3:
                url = DisplayUtils.getCoverUrl(bookId, DisplayUtils.dip2px(59f), DisplayUtils.dip2px(79f));
                break;
        }

        return url;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_help:
                openHelpPage();
                break;
            case R.id.iv_drumdtick10:
                onDrumstickClicked(0);
                break;
            case R.id.iv_drumdtick100:
                onDrumstickClicked(1);
                break;
            case R.id.iv_drumdtick233:
                onDrumstickClicked(2);
                break;

        }
        // Click statistics are recorded for every click routed here, including ids that match no
        // case.
        StatProxy.onClick(v);
    }

    /**
     * Opens the help page in the in-app browser; debug builds use a different help id.
     */
    private void openHelpPage() {
        int helpId = 1313;
        if (AppConfig2.isDebug) {
            helpId = 1130;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebBrowserForContents.class);
        // REORDER_TO_FRONT brings an existing browser activity forward instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("com.qq.reader.WebContent", "helpDetail.html?id=" + helpId);
        // The slide transition is set before startActivity so it applies to this launch.
        AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        getActivity().startActivity(intent);
    }

    /**
     * Resolves the tapped tier and sends it, first asking the user to log in when needed.
     */
    private void onDrumstickClicked(final int index) {
        // The stat is recorded before the guard, so ignored taps are counted too.
        RDM.stat("event_Z168",null,getActivity());
        // Ignores the tap until a fetch has succeeded and the tapped index exists in rewardItems.
        if (!rewardLoaded || rewardData.rewardItems == null || rewardData.rewardItems.size() <= index) return;
        final RewardData.RewardItem item = rewardData.rewardItems.get(index);
        if (LoginManager.isLoggedIn()) {
            sendReward(item);
        } else {
            // The cast expects the host activity to be a ReaderBaseActivity; with no activity, the
            // tap does nothing.
            final ReaderBaseActivity activity = (ReaderBaseActivity) getActivity();
            if (activity != null) {
                activity.startLogin();
                activity.setLoginNextTask(new LoginCallback2() {
                    @Override
                    public void onLoginResult(int resultCode) {
                        // Only result code 1 continues with the captured tier; any other login
                        // result drops the reward.
                        if (resultCode == 1) {
                            sendReward(item);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends one reward of the tier's price for this book list, then reports the result through
     * toasts, the charge prompt and the listener.
     */
    private void sendReward(final RewardData.RewardItem item) {
        BookListToRewardTask task = new BookListToRewardTask(bookListId, item.price, new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        // Success closes the dialog before the thanks toast.
                        dismiss();
                        showToast("已收到鸡腿，感谢支持");
                    } else if (code == -202) {
                        //余额不足
                        dismiss();
                        // This dialog is closed first, then the charge prompt offers to top up and
                        // resend the same tier.
                        showChargeDialog(item);
                    } else if (code == -201) {
                        // For these refusal codes the dialog stays open and only a toast explains
                        // why.
                        showToast("你已被封禁，如有疑问请联系客服");
                    } else if (code == -301) {
                        showToast("同1书单每天只能赠送1次");
                    } else if (code == -302) {
                        showToast("书单今日赠送额度已满");
                    } else {
                        showRequestError();
                    }

                    // Exactly one listener call happens per response: success with the tier's
                    // chickens for code 0, finished for every other code.
                    if (code == 0 && rewardListener != null) {
                        rewardListener.onRewardSuccess(item.chickens);
                    } else if (rewardListener != null) {
                        rewardListener.onRewardFinished();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showRequestError();
                    if (rewardListener != null) {
                        rewardListener.onRewardFinished();
                    }
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                showNetworkError();
                if (rewardListener != null) {
                    rewardListener.onRewardFinished();
                }
            }
        });
        TaskScheduler.getInstance().addTask(task);
    }

    private void showNetworkError() {
        showToast("网络异常，请稍后重试");
    }

    private void showRequestError() {
        showToast("出错啦，请稍后重试");
    }

    /**
     * Posts the toast to the UI thread using the application context; nothing is shown when the
     * dialog has no activity.
     */
    public void showToast(final String message) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomToast.makeToast(
                            ReaderApplication
                                    .getApplicationImp(),
                            message
                            , Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds a charge prompt naming the book list, the tier's price and the user's balance; its
     * button charges the account and, on success, resends the same tier.
     */
    private void showChargeDialog(final RewardData.RewardItem item) {
        View contentView = View.inflate(ReaderApplication.getApplicationImp(),
                R.layout.booklist_reward_charge_dialog_content_view, null);
        final AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setView(contentView);
        builder.setTitle("提示");
        builder.setPositiveButton("余额不足，充值并送出鸡腿", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a successful charge resends the reward, reusing the tier captured when the
                // prompt was built.
                ChargeCallback chargeCallback = new ChargeCallback() {
                    @Override
                    public void onChargeSuccess() {
                        sendReward(item);
                    }

                    @Override
                    public void onChargeFailed() {

                    }

                    @Override
                    public void onChargeCancelled() {

                    }
                };
                ((ReaderBaseActivity) getActivity()).setChargeNextTask(chargeCallback);
                // The charge next task is registered on the activity before startCharge so the
                // activity can call it when charging ends.
                JSPay jsPay = new JSPay(getActivity());
                jsPay.startCharge(getActivity(), 0, "", 10);
            }
        });

        // The builder is prepared here, but the dialog is created and filled on the UI thread, and
        // only while the activity is not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog dialog = builder.create();
                    dialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.buy_book_dialog_confirm_bg);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        dialog.show();
                    }
                    TextView bookNameText = (TextView) dialog.findViewById(R.id.tv_bookname);
                    // The title goes through EmotionParser at the label's current text size before
                    // display.
                    bookNameText.setText(EmotionParser.parse(getContext(), bookListTitle,
                            bookNameText.getTextSize(), 1f, 3));
                    TextView rewardChickenText = (TextView) dialog.findViewById(R.id.tv_reward_count);
                    // Example: 10 chickens at price 100 gives "价格：鸡腿10个（100书币）".
                    rewardChickenText.setText("价格：鸡腿" + item.chickens + "个（" + item.price + "书币）");

                    final TextView balanceText = (TextView) dialog.findViewById(R.id.tv_user_balance);
                    // The balance is queried each time the prompt opens; on success the label is
                    // updated through a post on the view, and on failure it keeps its layout text.
                    QueryUserBalanceTask task = new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback() {
                        @Override
                        public void onSuccess(final VoucherSelection result) {
                            balanceText.post(new Runnable() {
                                @Override
                                public void run() {
                                    String text = "余额：" + result.baseCount + "书币";
                                    balanceText.setText(text);
                                }
                            });
                        }

                        @Override
                        public void onFailure() {

                        }
                    }, "", 0);
                    TaskScheduler.getInstance().addTask(task);
                }
            });
        }
    }

    /**
     * The listener may be left null; every call site in this class checks for null first.
     */
    public void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    /**
     * Callers learn whether a sent reward succeeded and with how many chickens; onRewardFinished
     * covers every non-success result of a sent request.
     */
    public interface RewardListener {
        public void onRewardSuccess(int chickens);

        public void onRewardFinished();
    }
}
