/*
 * Shows a bookstore card with up to two paragraph-comment border options and lets the user apply
 * one. parseData fills dataList from the borderVipList JSON text and records the entry flagged
 * isUsing as selectedId. attachView binds the first two entries to fixed item views, each built by
 * generateBenefitSimpleItemData, which picks the button's text, colour, background and action from
 * selectedId, login state and VIP level. A successful setBorder updates selectedId on the view's
 * thread and calls attachView again so the buttons redraw. Logged-out users go through login, and
 * the border is set only if verifyPermission passes afterwards.
 */
package com.qq.reader.module.benefit.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginListener;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolCallback;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.SetParagraphCommentBorderTask;
import com.qq.reader.common.utils.BookJumper;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.benefit.componentview.BenefitParagraphCommentBorderItemView;
import com.qq.reader.module.benefit.model.BenefitSimpleItemData;
import com.qq.reader.module.bookstore.qnative.card.BookstoreCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.paragraphcomment.BorderItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.common.readertask.TaskScheduler;
import com.tencent.matrix.trace.core.MethodBeat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BenefitParagraphCommentBorderCard extends BookstoreCard {
    private static final String TITLE = "专属想法边框";
    protected String mTitle;
    /**
     * Borders in response order; attachView shows at most the first two.
     */
    List<BorderItem> dataList = new ArrayList<BorderItem>();
    /**
     * Id of the border in use; null until parseData finds an isUsing entry or a setBorder request
     * succeeds.
     */
    private String selectedId;
    private String helpUrl;

    public BenefitParagraphCommentBorderCard(NativePage page, String position) {
        super(page, position);
        MethodBeat.i(54611);
        MethodBeat.o(54611);
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        MethodBeat.i(54612);
        // optString gives an empty string when the key is missing, and the JSONArray constructor
        // then throws; the exception leaves parseData as its signature allows.
        String vipParagraphCommentBorder = jsonObject.optString("borderVipList");
        helpUrl = jsonObject.optString("borderHelpUrl");
        JSONArray array = new JSONArray(vipParagraphCommentBorder);
        for (int i = 0; i < array.length(); i++) {
            BorderItem item = new BorderItem();
            item.parse(array.optJSONObject(i));
            dataList.add(item);
            // optInt yields 0 when isUsing is absent, so only an explicit 1 marks the active
            // border. Example: flags 0,1,1 leave selectedId at the third id, because the last
            // flagged entry wins.
            if (array.optJSONObject(i).optInt("isUsing") == 1) {
                selectedId = item.getId();
            }
        }
        MethodBeat.o(54612);
        return true;
    }

    @Override
    public void attachView() {
        MethodBeat.i(54613);
        //设置标题
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.layout_card_title);
        cardTitle.setTitle(TITLE);
        // The help icon gets a listener only when the response carried a help URL.
        if (!TextUtils.isEmpty(helpUrl)) {
            cardTitle.setHelpIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MethodBeat.i(54599);
                    try {
                        // Failures while opening the URL are printed and swallowed, so the click
                        // is still recorded below.
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), helpUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatProxy.onClick(view);
                    MethodBeat.o(54599);
                }
            });
        }
        //设置右箭头
        cardTitle.setRightPartVisibility(View.VISIBLE);
        cardTitle.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MethodBeat.i(54569);
                jumpToDecorationActivity();
                StatProxy.onClick(view);
                MethodBeat.o(54569);
            }
        });
        // Two fixed slots; entries past index 1 are never shown.
        int[] resIds = {R.id.item_0, R.id.item_1};
        //第一
        if (dataList.size() > 0) {
            BenefitParagraphCommentBorderItemView borderItemView = (BenefitParagraphCommentBorderItemView) ViewHolderUtils.findCachedView(getCardRootView(), resIds[0]);
            final BorderItem item = dataList.get(0);
            if (item != null) {
                borderItemView.setVisibility(View.VISIBLE);
                BenefitSimpleItemData data = generateBenefitSimpleItemData(item);
                // generateBenefitSimpleItemData returns null only for a null border, which the
                // check above already excludes.
                if (data != null) {
                    borderItemView.setViewData(data);
                }
            } else {
                borderItemView.setVisibility(View.GONE);
            }
        }
        //第2
        if (dataList.size() > 1) {
            BenefitParagraphCommentBorderItemView borderItemView = (BenefitParagraphCommentBorderItemView) ViewHolderUtils.findCachedView(getCardRootView(), resIds[1]);
            final BorderItem item = dataList.get(1);
            if (item != null) {
                borderItemView.setVisibility(View.VISIBLE);
                BenefitSimpleItemData data = generateBenefitSimpleItemData(item);
                if (data != null) {
                    borderItemView.setViewData(data);
                }
            } else {
                borderItemView.setVisibility(View.GONE);
            }
        }
        MethodBeat.o(54613);
    }

    /**
     * Picks one of four states: the selected border shows 使用中 with a click that only records
     * stats; a logged-in user below the border's level gets a button that opens the VIP page; a
     * logged-in user at or above it gets 立即使用, which applies the border; a logged-out user gets
     * 立即使用, which starts login first. Returns null for a null border.
     */
    private BenefitSimpleItemData generateBenefitSimpleItemData(final BorderItem border) {
        MethodBeat.i(54614);
        if (border != null) {
            String buttonText;
            int buttonTextColor, buttonDrawable;
            boolean flag;
            View.OnClickListener listener;
            // Selection is tested before login state, so the border in use reads 使用中 even when the
            // user is logged out.
            if (!TextUtils.isEmpty(selectedId) && selectedId.equals(border.getId())) {
                buttonTextColor = getEvnetListener().getFromActivity().getResources().getColor(R.color.text_color_c104);
                flag = false;
                buttonDrawable = R.drawable.skin_detail_btn_inuse_bg;
                buttonText = "使用中";
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MethodBeat.i(54609);
                        StatProxy.onClick(view);
                        MethodBeat.o(54609);
                    }
                };
            } else if (LoginManager.isLoggedIn()) {
                // Example: user level 1 with border level 2 takes this branch and shows 年费专享; user
                // level 2 with border level 2 falls to the else branch and can apply it.
                if (LoginManager.getLoginUser().getVipLevel(getEvnetListener().getFromActivity()) < border.getLevel()) {
                    buttonTextColor = getEvnetListener().getFromActivity().getResources().getColor(R.color.text_color_c203);
                    buttonDrawable = R.drawable.charge_open_vip_btn_bg;
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MethodBeat.i(54641);
                            BookJumper.openVipPage(getEvnetListener().getFromActivity(), "by061");
                            StatProxy.onClick(view);
                            MethodBeat.o(54641);
                        }
                    };
                    // Only levels 1 and 2 get label text and flag true; any other level gets empty
                    // text and flag false, yet its click still opens the VIP page.
                    switch (border.getLevel()) {
                        case 1:
                            buttonText = "会员专享";
                            flag = true;
                            break;
                        case 2:
                            buttonText = "年费专享";
                            flag = true;
                            break;
                        default:
                            buttonText = "";
                            flag = false;
                            break;
                    }
                } else {
                    buttonTextColor = getEvnetListener().getFromActivity().getResources().getColor(R.color.text_color_c104);
                    buttonDrawable = R.drawable.charge_open_nor_btn_bg;
                    flag = false;
                    buttonText = "立即使用";
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MethodBeat.i(54667);
                            setBorder(view, border);
                            StatProxy.onClick(view);
                            MethodBeat.o(54667);
                        }
                    };

                }
            } else {
                buttonTextColor = getEvnetListener().getFromActivity().getResources().getColor(R.color.text_color_c104);
                buttonDrawable = R.drawable.charge_open_nor_btn_bg;
                flag = false;
                buttonText = "立即使用";
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        MethodBeat.i(54606);
                        // The login callback counts result 1 as success and checks permission
                        // again, because the user who signs in may still be below the border's
                        // level, in which case nothing is applied.
                        LoginListener listener = new LoginListener() {
                            @Override
                            public void onLoginFinished(int result) {
                                MethodBeat.i(54608);
                                if (result == 1) {
                                    if (verifyPermission(border)) {
                                        setBorder(view, border);
                                    }
                                }
                                MethodBeat.o(54608);
                            }
                        };
                        // If the hosting activity is not a ReaderBaseActivity, no login starts and
                        // the click is only recorded.
                        if (getEvnetListener().getFromActivity() instanceof ReaderBaseActivity) {
                            ((ReaderBaseActivity) getEvnetListener().getFromActivity()).setLoginNextTask(listener);
                            ((ReaderBaseActivity) getEvnetListener().getFromActivity()).startLogin();
                        }
                        StatProxy.onClick(view);
                        MethodBeat.o(54606);
                    }
                };
            }
            BenefitSimpleItemData data = new BenefitSimpleItemData(border.getIconUrl(), border.getName(), buttonText, buttonTextColor, buttonDrawable, border.getLevel(), flag, listener);
            MethodBeat.o(54614);
            return data;
        }
        MethodBeat.o(54614);
        return null;
    }

    /**
     * 设置边框特权
     */
    public void setBorder(final View view, final BorderItem item) {
        MethodBeat.i(54615);
        String borderId = item.getId();
        // Sends the border id to the server through a task queued on TaskScheduler; the local
        // selection changes only once the reply reports success.
        SetParagraphCommentBorderTask task = new SetParagraphCommentBorderTask(borderId, new ReaderProtocolCallback() {
            // Connection failures are ignored, so selectedId and the buttons stay as they were.
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                MethodBeat.i(54604);
                try {
                    JSONObject object = new JSONObject(s);
                    int code = object.optInt("code");
                    // A code of 0 means the server accepted the border; any other code leaves the
                    // card unchanged.
                    if (code == 0) {
                        // Posting to the view runs the state change and rebind on the UI thread,
                        // where attachView can safely touch views.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                MethodBeat.i(54640);
                                selectedId = item.getId();
                                // Rebinding rebuilds both slots, so the newly set border reads 使用中
                                // and the previous one goes back to 立即使用.
                                attachView();
                                MethodBeat.o(54640);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MethodBeat.o(54604);
            }
        }, borderId);
        TaskScheduler.getInstance().addTask(task);
        MethodBeat.o(54615);
    }

    /**
     * 校验权限
     *
     * @param border 边框实体
     */
    private boolean verifyPermission(final BorderItem border) {
        MethodBeat.i(54616);
        // A logged-out user counts as level 0, so a border of level 1 fails the check; the level
        // is read with the application context.
        int level = isLogin() ? getLoginUser().getVipLevel(ReaderApplication.getApplicationImp()) : 0;
        boolean permitted = (border != null && level >= border.getLevel());
        MethodBeat.o(54616);
        return permitted;
    }

    /**
     * 跳转到装扮页面
     */
    private void jumpToDecorationActivity() {
        MethodBeat.i(54617);
        Bundle bundle = new Bundle();
        bundle.putString("index", "1");
        BookJumper.openDecorationPage(getEvnetListener().getFromActivity(),
                bundle, null);
        MethodBeat.o(54617);
    }

    @Override
    public int getResLayoutId() {
        // This layout must contain layout_card_title, item_0 and item_1, which attachView casts to
        // UnifyCardTitle and BenefitParagraphCommentBorderItemView.
        return R.layout.card_paragraph_comment_border_benefit;
    }

}
