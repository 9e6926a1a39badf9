/*
 * Hosts a single native store page inside a fragment. onCreate reuses a fragment already tagged
 * "fragment" or builds one from the intent extras through NativePageFactory. It passes the page
 * and a copy of the extras both as hash arguments and as the key_data bundle. Back presses and
 * activity results are forwarded to that fragment.
 */
package com.qq.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

import java.util.HashMap;

public class NativeBookStoreFragmentActivity extends ReaderBaseActivity {

    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_fragment_layout);

        // Any failure while building or adding the fragment finishes the activity instead of
        // leaving an empty screen.
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // Looking up by tag avoids adding a second fragment when the activity is recreated
                // and the manager has restored the old one.
                fragment = (BaseFragment) fm.findFragmentByTag("fragment");
                if (fragment == null) {
                    fragment = createFragment(getIntent().getExtras());
                    fragmentTransaction.add(R.id.fragment_content, fragment, "fragment");
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * The created page decides which fragment class is instantiated. The fragment gets a copy of
     * the extras, so changes it makes do not touch the intent's bundle.
     */
    private BaseFragment createFragment(Bundle bundle) throws Exception {
        BaseNativePage holdPage = NativePageFactory.getInstance().createPage(bundle, null);
        BaseFragment fragment = (BaseFragment) holdPage.getFragmentClass().newInstance();

        HashMap<String, Object> hashArguments = new HashMap<String, Object>();
        Bundle data = new Bundle(bundle);
        hashArguments.put("LOCAL_STORE_HOLD_PAGE", holdPage);
        hashArguments.put("key_data", data);
        fragment.setHashArguments(hashArguments);

        // Arguments are only created when absent, so values already set on the fragment are kept
        // and key_data is added beside them.
        Bundle args = fragment.getArguments();
        if (args == null) {
            try {
                args = new Bundle();
                fragment.setArguments(args);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        args.putBundle("key_data", data);
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance; if it returns true, it has consumed the back press
        // and the activity stays open.
        if (fragment == null || !fragment.onBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
