/*
 * Reads the opener's extras when the views are built and fills a list with the cards of a
 * MonthlyChargePage. A tap on the open button sends one OpenMonthVipTask, and its answer or error
 * is brought back to the UI thread and ends in onOpenResult. paySource and autoReturn, set in
 * initViews, are what openMonth and onOpenResult later read, so initViews has to run before any
 * tap. The result set for the opener stays set whether or not the screen closes itself.
 */
package com.qq.reader.module.bookstore.charge;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.activity.NativeBookStoreProtocolActivity;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.OpenMonthVipTask;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.view.CustomToast;

import org.json.JSONObject;

/**
 * The monthly membership's charge page, which the open-VIP dialogs open for a result: its title
 * (LOCAL_STORE_IN_TITLE), the cards of its page (MonthlyChargePage, from the month list) and a
 * button that opens a month through the billing service (OpenMonthVipTask, marked with the dialog's
 * vip_paysource). An opened month goes back to the opener as "OpenMonth", at once when it asked for
 * that (open_vip_success_need_auto_return); a refused one is told and opens nothing.
 */
public class NativeBookStoreMonthlyChargeAcitivty extends NativeBookStoreProtocolActivity {

    private String paySource;
    private boolean autoReturn;
    private ListView cardList;
    private BookStoreListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.monthly_charge_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        // May be null when the opener gave none; openMonth then sends an empty string in its
        // place.
        paySource = intent.getStringExtra("vip_paysource");
        autoReturn = intent.getBooleanExtra("open_vip_success_need_auto_return", false);
        String title = intent.getStringExtra("LOCAL_STORE_IN_TITLE");
        // An absent or empty title keeps whatever the title view already shows.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        findViewById(R.id.monthly_charge_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMonth();
            }
        });
        cardList = (ListView) findViewById(R.id.monthly_charge_cards);
        adapter = new BookStoreListAdapter(this);
    }

    @Override
    protected void createPage() {
        // The page is built from the activity's extras and reports back to this activity, whose
        // onPageData fills the list.
        page = new MonthlyChargePage(extras);
        page.setListener(this);
        loadData();
    }

    @Override
    protected boolean onPageData(NativePage data, boolean result) {
        adapter.setPage(data);
        cardList.setAdapter(adapter);
        // False when the answer carried no cards, although the adapter is still set on the list.
        return !data.getCards().isEmpty();
    }

    private void openMonth() {
        OpenMonthVipTask task = new OpenMonthVipTask(1, false, false, paySource == null ? "" : paySource);
        task.registerNetTaskListener(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String str, long cost) {
                // Runs off the UI thread. Parsing happens here, and only the two plain values
                // cross to runOnUiThread, where the toasts and setResult run.
                JSONObject json;
                try {
                    json = new JSONObject(str);
                } catch (Exception e) {
                    // An unparsable answer becomes an empty object, so code falls to -1 and it is
                    // handled as a refusal with the default message.
                    json = new JSONObject();
                }
                final int code = json.optInt("code", -1);
                final String msg = json.optString("msg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onOpenResult(code, msg);
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed connection is shown like a refusal with no message, so the
                        // generic failure text appears.
                        onOpenResult(-1, null);
                    }
                });
            }
        });
        TaskScheduler.getInstance().addTask(task);
    }

    private void onOpenResult(int code, String msg) {
        // Only code 0 counts as opened; for example, an answer with code 3 and msg x toasts x and
        // leaves the result unset.
        if (code != 0) {
            CustomToast.makeToast(this, TextUtils.isEmpty(msg) ? getString(R.string.monthly_charge_failed) : msg,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The result is set before any finish, so the opener gets OpenMonth=1 whether the screen
        // closes now or later when the user leaves it.
        setResult(RESULT_OK, new Intent().putExtra("OpenMonth", 1));
        CustomToast.makeToast(this, getString(R.string.monthly_charge_opened), Toast.LENGTH_SHORT).show();
        if (autoReturn) {
            finish();
        }
    }
}
