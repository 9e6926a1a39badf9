package com.qq.reader.module.bookstore.qnative.activity;

import com.qq.reader.module.bookstore.secondpage.card.Buy_Rec3NBookCard;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

import java.util.HashMap;

/**
 * The screen of one native page: the page that the extras name (KEY_JUMP_PAGENAME) is built and
 * shown by the fragment the page asks for, under a title bar with the extras' title
 * (LOCAL_STORE_IN_TITLE).
 */
public class NativeBookStoreTwoLevelActivity extends ReaderBaseActivity implements EventListener {

    /** the extras the screen was opened with */
    protected Bundle TextParagraph;
    protected Bundle enterBundle;
    /** the arguments the page is built from; changing them and calling refreshPage reloads it */
    protected Bundle mUnBind;
    protected BaseNativePage holdPage;
    protected View titleBar;
    private BaseFragment mFragment;
    /** told how the charge a card of the page started has ended */
    protected Buy_Rec3NBookCard.ChargeCallback mChargeCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_two_level_activity_layout);
        TextParagraph = getIntent().getExtras();
        if (TextParagraph == null) {
            TextParagraph = new Bundle();
        }
        enterBundle = TextParagraph;
        mUnBind = new Bundle(TextParagraph);
        initViews(TextParagraph);
        showPage(savedInstanceState == null);
    }

    public void setChargeCallback(Buy_Rec3NBookCard.ChargeCallback callback) {
        mChargeCallback = callback;
    }

    protected void initViews(Bundle bundle) {
        titleBar = findViewById(R.id.common_titler);
        showTitle(bundle);
        findViewById(R.id.profile_header_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initRightButton(bundle);
    }

    /**
     * The title bar shows the arguments' title (LOCAL_STORE_IN_TITLE); the page's fragment calls
     * this again once the page is shown, for a page that takes its title from its answer.
     */
    public void showTitle(Bundle bundle) {
        TextView title = (TextView) findViewById(R.id.profile_header_title);
        String text = bundle.getString("LOCAL_STORE_IN_TITLE");
        if (title != null && !TextUtils.isEmpty(text)) {
            title.setText(text);
        }
    }

    protected void initRightButton(Bundle bundle) {
    }

    /**
     * Builds the page from mUnBind and puts a new fragment of the page's kind in the container.
     */
    private void showPage(boolean create) {
        if (!create) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_container);
            if (f instanceof BaseFragment) {
                mFragment = (BaseFragment) f;
                return;
            }
        }
        holdPage = NativePageFactory.getInstance().createPage(mUnBind, this);
        if (holdPage == null) {
            finish();
            return;
        }
        try {
            mFragment = (BaseFragment) holdPage.getFragmentClass().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("LOCAL_STORE_HOLD_PAGE", holdPage);
        args.put("key_data", mUnBind);
        mFragment.setHashArguments(args);
        findViewById(R.id.common_titler).setVisibility(holdPage.isTitleBarVisible() ? View.VISIBLE : View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, mFragment).commitAllowingStateLoss();
    }

    /**
     * Shows the page again from new, with the arguments as they are now.
     */
    public void refreshPage() {
        showPage(true);
    }

    /** The page's fragment hears the results of the screens it opened through this activity (the vote panel's, say). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public Fragment getCurrentFragment() {
        return mFragment;
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }

    /**
     * KEY_ACTION detail_2_chapter (a book detail's chapter row): read the page's book;
     * function_type 0: open the screen that KEY_JUMP_PAGENAME names ("webpage": the web page of
     * com.qq.reader.WebContent; any other: that native page) with the bundle as its extras;
     * function_type 4: reload the page shown.
     */
    @Override
    public void doFunction(Bundle bundle) {
        if (bundle != null && "detail_2_chapter".equals(bundle.getString("KEY_ACTION")) && holdPage != null) {
            // a book detail's chapter row: the book is read, under the title the page shows
            JumpUtil.openBook(this, holdPage.getArguments().getLong("URL_BUILD_PERE_BOOK_ID"),
                    holdPage.getArguments().getString("LOCAL_STORE_IN_TITLE"), 0, false, 0, null);
            return;
        }
        doFunction(this, mFragment, bundle);
    }

    /**
     * The page hosts' one step for function_type 0 and 4; shown is the fragment a reload goes to.
     */
    static void doFunction(Activity host, Fragment shown, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        int type = bundle.getInt("function_type");
        if (type == 0 && bundle.getString("KEY_JUMP_PAGENAME") != null) {
            Intent intent = new Intent().setClassName(host, "webpage".equals(bundle.getString("KEY_JUMP_PAGENAME"))
                    ? "com.qq.reader.activity.WebBrowserForContents" : NativeBookStoreTwoLevelActivity.class.getName());
            intent.putExtras(bundle);
            host.startActivity(intent);
        } else if (type == 4 && shown instanceof NativeCommonFragment) {
            ((NativeCommonFragment) shown).reLoadData();
        }
    }
}
