/*
 * Shows one fan-club task row with an icon, name, intro, fan-value reward, a progress bar for
 * repeatable tasks, and an action button. parseData reads the counts and the "taskIntro" and
 * "extInfo" objects. For sign-in tasks, "extInfo" also pushes the sign-in state into
 * FansSignInManager, which is shared beyond this card. attachView draws the row and works out
 * whether the task can still be acted on, and setTaskStatus uses that to enable or disable the
 * button and the row click. A click goes through doTaskAction to FansActionHandler, whose callback
 * updates the button, the counts and the shared state for each action type.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.fansclub.dialog.FansSignInManager;
import com.qq.reader.module.sns.fansclub.helper.FansActionHandler;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.dialog.MedalPopupDialog;

import org.json.JSONObject;

/**
 * 任务项卡片
 */
public class FansTaskItemCard extends BaseCard implements View.OnClickListener {
    /**
     * Assigned in attachView and used later by setTaskStatus and the action callback, so both do
     * nothing useful before the view is attached.
     */
    TextView taskBtnView;
    private int mCtype;
    private long taskId;// taskId唯一标识任务项
    private int fansNumber;
    private String taskIcon;
    private String taskName;
    private String taskIntro;
    private String taskActionName;
    private String taskActionType;
    private String taskQurl;
    private int finishCount;
    /**
     * A value above 1 shows a progress bar, and -1 means a single completion finishes the task. 0
     * or any other value is never counted as finished.
     */
    private int totalCount;
    /**
     * Stays 1 unless "extInfo" supplies a value; 0 blocks the action, and for medal tasks it is
     * the only gate.
     */
    private int canFinish = 1;// 受等级限制，即是否可以完成此任务

    /**
     * 构造函数
     * @param bindPage 主页面
     * @param cardType 卡片类型
     * @param ctype 类型
     */
    public FansTaskItemCard(BaseNativePage bindPage, String cardType, int ctype) {
        super(bindPage, cardType);
        mCtype = ctype;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fansclub_task_item_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        taskId = jsonObject.optLong("taskId");
        finishCount = jsonObject.optInt("finishCount");
        totalCount = jsonObject.optInt("totalCount");
        fansNumber = jsonObject.optInt("fansNumber");
        JSONObject taskIntro = jsonObject.optJSONObject("taskIntro");
        // When "taskIntro" is absent, none of the text, icon, action or qurl fields are assigned
        // here.
        if (taskIntro != null) {
            this.taskIcon = taskIntro.optString("imageUrl");
            this.taskName = taskIntro.optString("taskName");
            this.taskIntro = taskIntro.optString("taskIntro");
            this.taskActionName = taskIntro.optString("buttonName");
            this.taskActionType = taskIntro.optString("actionType");
            this.taskQurl = taskIntro.optString("qurl");
        }
        JSONObject extObject = jsonObject.optJSONObject("extInfo");
        if (extObject != null) {
            // Runs after taskActionType is read, because parseExtInfo checks that type before
            // touching the sign-in state.
            parseExtInfo(extObject);
        }
        return true;
    }

    /**
     * 解析额外数据（签到状态、是否可完成）
     * @param jsonObject 额外数据
     */
    private void parseExtInfo(JSONObject jsonObject) {
        if ("signIn".equals(taskActionType)) {
            String action = jsonObject.optString("action");
            if (!TextUtils.isEmpty(action)) {
                try {
                    // A non-numeric action string throws NumberFormatException, which is caught,
                    // so the shared state stays as it was.
                    FansSignInManager.setSignInState(Integer.parseInt(action));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A missing key defaults to 1, so the task stays actionable.
        canFinish = jsonObject.optInt("canFinish", 1);
    }

    @Override
    public void attachView() {
        View rootView = getCardRootView();
        ImageView taskIconView = (ImageView) ViewHolderUtils.findCachedView(rootView, R.id.task_icon);
        final TextView taskNameView = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.task_name);
        final TextView taskInfo = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.task_intro);
        taskBtnView = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.task_action);
        final ProgressBar taskProgress = (ProgressBar) ViewHolderUtils.findCachedView(rootView, R.id.task_progress);
        TextView taskValue = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.task_value);
        //加载任务图标
        ImageLoader.getInstance(getEvnetListener().getFromActivity())
                .displayImage(taskIcon, taskIconView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        // 任务名称
        if (!TextUtils.isEmpty(taskName)) {
            taskNameView.setText(taskName);
        }
        // 任务介绍
        if (!TextUtils.isEmpty(taskIntro)) {
            taskInfo.setText(taskIntro);
        }
        // 任务按钮文案
        if (!TextUtils.isEmpty(taskActionName)) {
            taskBtnView.setText(taskActionName);
        }
        //任务粉丝值
        if (fansNumber > 0) {
            taskValue.setVisibility(View.VISIBLE);
            // Ticket tasks use their own format string; both formats take fansNumber as the
            // argument.
            if ("recommendTicket".equals(taskActionType) || "monthTicket".equals(taskActionType)) {
                taskValue.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_task_value_once_ticket, fansNumber));
            } else {
                taskValue.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_task_value_once, fansNumber));
            }
        } else {
            taskValue.setVisibility(View.GONE);
        }
        if (totalCount > 1) {// 多次任务显示进度条
            taskProgress.setVisibility(View.VISIBLE);
            // Float division avoids integer truncation to 0. For example, 3 of 4 gives 75, and 5
            // of 4 gives 125, which is clamped to 100 below.
            int progress = (int) (finishCount / (float) totalCount * 100);
            if (progress <= 100) {
                taskProgress.setProgress(progress);
            } else {
                taskProgress.setProgress(100);
            }
            // 进度条宽度与任务介绍同宽
            taskProgress.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = taskProgress.getLayoutParams();
                    if (taskInfo.getWidth() > 0) {
                        params.width = taskInfo.getWidth();
                    }
                    taskProgress.setLayoutParams(params);
                }
            });
        } else {
            taskProgress.setVisibility(View.GONE);
        }
        boolean isFinished = false;
        // For example, totalCount 3 with finishCount 3 is finished, -1 with 1 is finished, and 0
        // is never finished.
        if (totalCount > 0) { // 计算当前任务完不完成
            isFinished = finishCount >= totalCount;// 完成数和总数
        } else if (totalCount == -1) {// 若totalCount为-1，则完成1次代表此任务完成
            isFinished = finishCount >= 1;
        }
        boolean taskStatus;           // 可以配置具体某个类型的任务是否可以完成
        // Medal tasks ignore the finish count, so they stay actionable whenever canFinish is
        // non-zero.
        if ("obtainBookMedal".equals(taskActionType)) {
            taskStatus = canFinish != 0;
        }else {
            taskStatus = canFinish != 0 && !isFinished;
        }
        setTaskStatus(taskStatus);
    }

    /**
     * 基于完成状态设置任务
     * @param taskStatus 完成状态
     */
    private void setTaskStatus(boolean taskStatus) {
        View rootView = getCardRootView();
        // Guards calls from the async callback that arrive before attachView has set taskBtnView.
        if (rootView == null || taskBtnView == null) {
            return;
        }
        if (taskStatus) {
            taskBtnView.setOnClickListener(this);
            taskBtnView.setEnabled(true);
        } else {
            taskBtnView.setOnClickListener(null);
            taskBtnView.setEnabled(false);
        }
        // Only an unreachable full-attendance task with no completions turns off the row click.
        // Any other row stays clickable even when its button is disabled, and doTaskAction then
        // filters the click.
        if("fullattendence".equals(taskActionType) && canFinish == 0 && finishCount == 0){
            rootView.setEnabled(false);
            rootView.setOnClickListener(null);
        } else {
            rootView.setEnabled(true);
            rootView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // A click on the row or on the button both lead to doTaskAction, and any click is recorded
        // afterwards.
        switch (view.getId()) {
            case R.id.root_view :
            case R.id.task_action :
                doTaskAction();
                break;
            default :
                break;
        }
        StatProxy.onClick(view);
    }

    /**
     * 基于任务类型的点击事件动作
     * 
     */
    private void doTaskAction() {
        if ("fullattendence".equals(taskActionType)
                && finishCount >= (totalCount == -1 ? 1 : totalCount)) {// 全勤已完成
            Context context = ReaderApplication.getApplicationImp();
            CustomToast.makeToast(context,
                    context.getString(R.string.fans_full_repeat_default),
                    0).show();
            return;
        }
        if ("obtainBookMedal".equals(taskActionType) && canFinish == 0) {// 等级不够，勋章任务不执行
            return;
        }
        // The handler receives the book id, ctype, action type, qurl and task id, and reports back
        // through onActionDone with the action type it handled.
        FansActionHandler.handleAction(mFromBid, mCtype, taskActionType, taskQurl, taskId,
                getEvnetListener(), new FansActionHandler.ActionCallback() {
                    @Override
                    public void onActionDone(String actionType) {
                        if ("signIn".equals(actionType)) {// 签到后刷新状态
                            // State 1 re-enables the button with the sign-in text. State 0
                            // disables it and sets finishCount to totalCount so the row reads as
                            // done. Any other state leaves the button unchanged.
                            if (FansSignInManager.getSignInState() == 1) {
                                setTaskStatus(true);
                                taskBtnView.setText(ReaderApplication.getApplicationImp()
                                        .getString(R.string.fans_sign_in_now));
                            } else if (FansSignInManager.getSignInState() == 0) {
                                setTaskStatus(false);
                                finishCount = totalCount;
                                taskBtnView.setText(ReaderApplication.getApplicationImp()
                                        .getString(R.string.fans_task_finish));
                            }
                            Bundle bundle = new Bundle();
                            // After sign-in or full attendance, the event listener is asked to run
                            // function type 4.
                            bundle.putInt("function_type", 4);
                            getEvnetListener().doFunction(bundle);
                        } else if ("fullattendence".equals(actionType)) {//全勤任务
                            setTaskStatus(false);
                            taskBtnView.setText(ReaderApplication.getApplicationImp()
                                    .getString(R.string.fans_task_full_finish));
                            // Math.max keeps the count at least 1 when totalCount is -1, so a
                            // later click hits the "already done" check in doTaskAction.
                            finishCount = Math.max(totalCount, 1);
                            Bundle bundle = new Bundle();
                            bundle.putInt("function_type", 4);
                            getEvnetListener().doFunction(bundle);
                        } else if("obtainBookMedal".equals(actionType)){ // 勋章任务完成直接弹出一个dialog
                            RDM.stat("event_z343", null, ReaderApplication.getApplicationImp());
                            if (taskBtnView != null) {
                                // The UI update is posted to the button's queue. canFinish is set
                                // to 0 there, so later clicks on this medal task return early in
                                // doTaskAction.
                                taskBtnView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setTaskStatus(false);
                                        taskBtnView.setText(ReaderApplication.getApplicationImp()
                                                .getString(R.string.fans_task_full_finish));
                                        canFinish = 0;
                                        Activity activity = getEvnetListener().getFromActivity();
                                        // The medal dialog is shown only when an activity is still
                                        // available.
                                        if (activity != null) {
                                            new MedalPopupDialog(activity, 1, 1).show();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }
}
