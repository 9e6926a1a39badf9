/*
 * Shows the end-of-reading page for a comic. onCreate reads the comic id, name and read mode from
 * the launching intent's extras, shows a loading state, then passes those same extras to
 * NativePageFactory and binds the resulting page to the list through a BookStoreListAdapter.
 * Pull-to-refresh calls reloadData. The header button in the failed layout and a matching function
 * event both open the comic's detail through JumpUtil. The stored read mode picks the exit slide,
 * and swipe-back turns on 200 ms after each start.
 */
package com.qq.reader.module.comic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.qq.reader.R;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreConfigBaseActivity;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.titler.CustomTypeFaceTextView;

public class NativeComicReadEndActivity extends NativeBookStoreConfigBaseActivity implements EventListener {
    private String comicId;
    private Bundle intentExtras;
    private String comicName;
    /**
     * A value of 1 makes finish slide out to the right; any other value slides out to the bottom.
     */
    private int readMode;
    /**
     * Stays false until the runnable posted in onStart runs, and is never reset afterwards.
     */
    private boolean swipeBackReady = false;
    private View loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comic_read_end_page_layout);
        disableUseAnimation();
        initViews();
        // Hides the list before loading, so it only reappears if loadData gets a page and calls
        // showContent.
        showLoading();
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        intentExtras = getIntent().getExtras();
        // The launching intent must carry extras, since the bundle is read here and later handed
        // whole to createPage.
        comicId = intentExtras.getString("KEY_COMIC_ID");
        comicName = intentExtras.getString("KEY_COMIC_NAME");
        readMode = intentExtras.getInt("KEY_COMIC_READ_MODE");

        pullDownLayout = (SwipeRefreshLayout) findViewById(R.id.detail_pull_down_list);
        pullDownLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        CustomTypeFaceTextView header = (CustomTypeFaceTextView) findViewById(R.id.common_titler)
                .findViewById(R.id.profile_header_title);
        header.setDefaultTypeFace();
        header.setText(comicName);
        ImageView back = (ImageView) findViewById(R.id.profile_header_left_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                StatProxy.onClick(v);
            }
        });
        listView = (ListView) findViewById(R.id.detail_list);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        loadingLayout = findViewById(R.id.loading_layout);

        loadingFailedLayout = findViewById(R.id.loading_failed_layout);
        loadingFailedLayout.findViewById(R.id.tv_header_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToComicDetail();
                StatProxy.onClick(v);
            }
        });
    }

    private void jumpToComicDetail() {
        try {
            // Long.valueOf throws for a null or non-numeric id, and the catch below swallows it,
            // so the tap then does nothing.
            JumpUtil.openBook(this, Long.valueOf(comicId), comicName, 9, false, 7, new JumpActivityParameter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadData() {
        try {
            readEndData = NativePageFactory.getInstance().createPage(intentExtras, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If createPage throws or returns null, the loading layout stays visible and the list
        // stays invisible.
        if (readEndData != null) {
            // Creates the adapter only once and reuses it on later loads, just swapping in the new
            // page.
            if (adapter == null) {
                adapter = new BookStoreListAdapter(this);
            }
            adapter.setPage(readEndData);
            listView.setAdapter(adapter);
            showContent(true, false);
        }
    }

    @Override
    protected void showLoading() {
        resetState();
        listView.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void doFunction(Bundle bundle) {
        String type = bundle.getString("function_type");
        // The event type is matched against the same key string that names the read-mode extra.
        if ("KEY_COMIC_READ_MODE".equals(type)) {
            jumpToComicDetail();
        }
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }

    @Override
    public void finish() {
        super.finish();
        // Uses no enter animation and an exit slide chosen by getExitAnimation.
        overridePendingTransition(0, getExitAnimation());
    }

    private int getExitAnimation() {
        return readMode == 1 ? R.anim.slide_out_right : R.anim.slide_out_bottom;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted on every onStart, so returning to the activity schedules it again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeBackReady = true;
                setSwipeBackEnable(true);
            }
        }, 200);
    }

    @Override
    protected boolean isLayoutFillWindow() {
        // Returns false until the delayed swipe-back runnable has run.
        return swipeBackReady;
    }
}
