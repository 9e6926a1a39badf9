/*
 * Builds a report menu: a list of reasons under a header, where picking a reason fills a shared
 * Bundle with the reason text and code and hands it to a subclass-built task queued on
 * TaskScheduler. Subclasses supply the reasons through loadReasons and the request through
 * createTask, both keyed by the menu id given to the constructor. A few menu and reason pairs
 * first open ReportEditDialog, a text box capped at 50 characters, and only submit once the user
 * commits. Toasts are always posted through the activity's UI thread, so callbacks from other
 * threads can call showToast.
 */
package com.qq.reader.view.linearmenu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.CustomToast;

/**
 * 引入了举报功能的基础类
 *
 */
public abstract class BaseReportMenu extends BaseLinearMenu {

    /**
     * Host activity, used for the UI thread, the window's panels and as the edit dialog's owner.
     */
    protected Activity activity;
    protected Handler handler;
    /**
     * Report data shared by every report from this menu; getBundle creates it when null and then
     * reuses it, so keys persist from one report to the next.
     */
    protected Bundle bundle;

    /**
     * Header text view looked up in the inflated header layout.
     */
    private TextView headerText;
    private View headerView;

    /**
     * Runs the whole setup, including the subclass's loadReasons, inside this constructor, so
     * those overrides run before the subclass's own instance fields are initialized and must not
     * rely on them.
     */
    public BaseReportMenu(Activity activity, Handler handler, Bundle data, int menuId) {
        super(activity);
        this.activity = activity;
        this.bundle = data;
        this.handler = handler;
        initialize(menuId);
    }

    /**
     * The header must come before the adapter: on older Android versions addHeaderView throws once
     * the list already has an adapter.
     */
    private void initialize(int menuId) {
        initHeader();
        initList();
        initMenu(menuId);
    }

    public void initHeader() {
        LayoutInflater headerInflater = LayoutInflater.from(context);
        headerView = headerInflater.inflate(R.layout.report_linearmenu_header, null);
        headerText = (TextView) headerView.findViewById(R.id.report_header_tv);
        listView.addHeaderView(headerView);
    }

    /**
     * Clears earlier items, lets the subclass add this menu's reasons and installs the listener
     * that turns a pick into a report; calling it again with another id rebuilds the menu.
     */
    public void initMenu(int menuId) {
        resetItems();
        bindCancelListener();
        loadReasons(menuId);
        setReasonListener(menuId);
    }

    protected void setReasonListener(final int menuId) {
        setItemClickListener(new ItemClickListener() {

            @Override
            public boolean onItemClick(final int reasonType, Bundle bundle) {
                // The menu closes before the report is built, whether or not the edit dialog
                // follows.
                cancel();
                final Bundle data = getBundle();
                data.putString("reason", getItemText(reasonType));
                data.putInt("reason_type", reasonType);
                // Drops detail text left by an earlier report in the shared bundle, so only
                // reasons sent through the edit dialog carry desc.
                data.remove("desc");
                // 这些理由需要先填写举报详情再提交
                boolean needEdit = (menuId == 100 && reasonType == 5)
                        || (menuId == 101 && reasonType == 9)
                        || (menuId == 102 && reasonType == 5);
                // Example: menu 101 with reason 9 opens the dialog and sends only after the user
                // commits, while menu 101 with reason 8 sends at once; cancelling the dialog sends
                // nothing.
                if (needEdit) {
                    String reason = getItemText(reasonType);
                    ReportEditDialog dialog = new ReportEditDialog(activity, reason, new OnSubmitListener() {
                        @Override
                        public void onSubmit(String inputText) {
                            data.putString("desc", inputText);
                            sendReport(menuId, data);
                        }
                    });
                    dialog.show();
                } else {
                    sendReport(menuId, data);
                }
                return false;
            }

        });


    }

    /**
     * Queues the subclass-built request; the server reply is handled by the task's own callback,
     * not here.
     */
    private void sendReport(int menuId, Bundle data) {
        ReaderProtocolJSONTask task = createTask(menuId, data);
        TaskScheduler.getInstance().addTask(task);
    }

    protected Bundle getBundle() {
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    /**
     * On cancel, closes any open panels of the host window; skipped when no activity was given.
     */
    protected void bindCancelListener() {
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (activity != null) {
                    activity.getWindow().closeAllPanels();
                }
            }
        });
    }

    @Override
    public void initList() {
        // Rows and row buttons both report picks through itemClickListener: a row click passes the
        // item id as the reason code and the row's tag as the bundle, while a button click passes
        // the code at that position and a null bundle.
        adapter = new ReasonAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows get id -1 from ListView's header-wrapping adapter, so header clicks
                // only reach the statistics call.
                if (id >= 0) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick((int) id, (Bundle) view.getTag());
                    }
                    cancel();
                }
                StatProxy.onItemClick(this, parent, view, position, id);
            }
        });
    }

    /**
     * Dialog for typing report details: it starts with the reason text, keeps the count label in
     * step with the trimmed text, caps input at maxLength and passes the trimmed text to the
     * listener on commit.
     */
    private class ReportEditDialog extends BaseDialog {
        EditText inputField;
        TextView commitView;
        TextView cancelView;
        TextView titleView;
        TextView descriptionView;
        TextView limitView;
        Activity activity;
        OnSubmitListener listener;
        String currentText;
        private final int maxLength;

        public ReportEditDialog(Activity context, String title, OnSubmitListener listener) {
            activity = context;
            this.listener = listener;
            this.maxLength = 50;
            // Builds the dialog only if the base dialog has none yet; every lookup below needs it
            // to exist.
            if (dialog == null) {
                initDialog(activity, null, R.layout.user_center_sign_dialog_layout, 1, true);
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    if (getNightModeUtil() != null) {
                        getNightModeUtil().reset();
                    }
                }

            });
            inputField = (EditText) dialog.findViewById(R.id.user_center_sign_et);
            commitView = (TextView) dialog.findViewById(R.id.user_center_sign_commit);
            cancelView = (TextView) dialog.findViewById(R.id.user_center_sign_cancel);
            limitView = (TextView) dialog.findViewById(R.id.word_limit);
            // The first count uses the untrimmed reason text, e.g. a 4-character reason shows
            // 4/50.
            limitView.setText(String.format("%d/%d", String.valueOf(title).length(), maxLength));
            descriptionView = (TextView) dialog.findViewById(R.id.title_description);
            titleView = (TextView) dialog.findViewById(R.id.title);
            titleView.setText("举报详情");
            inputField.setText(title);
            inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Keeps the soft keyboard shown while the field has focus.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });

            final TextWatcher textWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Count and empty check use the trimmed text, so whitespace-only input
                    // disables commit.
                    currentText = inputField.getText()
                            .toString().trim();
                    limitView.setText(String.format("%d/%d", currentText.length(), maxLength));
                    if (!TextUtils.isEmpty(currentText)) {
                        commitView.setEnabled(true);

                        // Example: a paste bringing the trimmed text to 53 characters shows the
                        // limit toast and replaces the field with the first 50 characters of the
                        // untrimmed text; that setText runs this watcher again with the shorter
                        // text.
                        if (maxLength > 0 && currentText.length() > maxLength) {
                            showToast(activity.getApplicationContext()
                                    .getString(R.string.word_count_on_max));
                            inputField.setText(s.subSequence(0, maxLength));
                            // Puts the cursor at the end after the replacement.
                            inputField.setSelection(inputField.getText().length());
                        }
                    } else {
                        commitView.setEnabled(false);
                    }
                }

            };
            inputField.addTextChangedListener(textWatcher);

            commitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no connection the dialog stays open and nothing is submitted, so the
                    // user can try again.
                    if (!NetworkUtil.isNetworkConnected(activity.getApplicationContext())) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(activity.getApplicationContext()
                                        .getString(R.string.net_error_toast));
                            }
                        });
                        StatProxy.onClick(v);
                        return;
                    }

                    currentText = inputField.getText().toString().trim();

                    if (!DisplayUtils.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
                        showToast(ReaderApplication.getApplicationImp()
                                .getResources().getString(R.string.net_error_toast));
                        StatProxy.onClick(v);
                        return;
                    }
                    // Because this toast is shown here, the task callback skips its own success
                    // toast when desc is set.
                    showToast("已提交");
                    listener.onSubmit(currentText);
                    closeDialog();
                    StatProxy.onClick(v);
                }
            });

            cancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeDialog();
                    StatProxy.onClick(v);
                }
            });

            // Night mode styling is applied when the dialog is built and reset when it is
            // cancelled.
            if (getNightModeUtil() != null) {
                getNightModeUtil().apply(true);
            }
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

        /**
         * Hides the keyboard through the focused view's window token, then dismisses, on the UI
         * thread; an exception in either step is caught and printed, and steps after it in the
         * block do not run.
         */
        private void closeDialog() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputMethodManager imm = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Receives the trimmed detail text when the edit dialog is committed.
     */
    public interface OnSubmitListener {
        void onSubmit(String text);
    }

    /**
     * Posts to the UI thread so network callbacks can call it directly.
     */
    protected void showToast(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void showNetworkError() {
        showToast("网络异常，请稍后重试");
    }

    protected void showError() {
        showToast("出错啦，请稍后重试");
    }

    /**
     * Must add this menu's reasons; the codes given here come back as reasonType when a reason is
     * picked.
     */
    protected abstract void loadReasons(int menuId);
    /**
     * Builds the request from the shared bundle, which holds reason, reason_type and, for detailed
     * reasons, desc; the result is queued as returned.
     */
    protected abstract ReaderProtocolJSONTask createTask(int menuId, Bundle data);

    /**
     * Each row is a button labelled with the reason at its position; positions past the end of
     * reasons return the row unchanged.
     */
    private class ReasonAdapter extends BaseLinearMenu.BaseMenuAdapter {

        public ReasonAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their layout; the click listener and text below are reset so they
            // match the new position.
            if (convertView == null) {
                convertView = View.inflate(BaseReportMenu.this.getContext(), R.layout.report_listview_item_ui, null);
            }

            if (reasons == null || position >= reasons.size()) {
                return convertView;
            }
            Button btn = (Button) convertView.findViewById(R.id.btn_report);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemClickListener && reasonCodes != null && position < reasonCodes.size()) {
                        itemClickListener.onItemClick(reasonCodes.get(position), null);
                    }
                    StatProxy.onClick(v);
                }
            });
            btn.setText(reasons.get(position));

            return convertView;
        }
    } // End of ReasonAdapter
}
