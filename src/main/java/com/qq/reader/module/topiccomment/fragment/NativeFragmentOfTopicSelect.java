/*
 * A topic picker list with pagination off. When function_type 0 arrives with a topic name, it
 * returns that bundle to the calling activity as an OK result and finishes; an empty name gives
 * RESULT_CANCELED.
 */
package com.qq.reader.module.topiccomment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.fragment.NativeGeneralRefreshListFragment;

public class NativeFragmentOfTopicSelect extends NativeGeneralRefreshListFragment {


    @Override
    public boolean supportPagination() {
        return false;
    }

    @Override
    public void doFunction(Bundle bundle) {
        if(bundle == null){
            return;
        }
        int functionType = bundle
                .getInt("function_type");
        switch (functionType) {
            case 0:
                String localStoreInTitle = bundle.getString("aggtopicName");
                Activity activity = getActivity();
                if (activity != null) {
                    if (!TextUtils.isEmpty(localStoreInTitle)) {
                        Intent intent = new Intent();
                        // Copies the entering bundle's flag into the result bundle, defaulting to
                        // false when there is no entering bundle or no flag.
                        bundle.putBoolean("topic_replace_near_char_flag", mEnterBundle != null && mEnterBundle.getBoolean("topic_replace_near_char_flag", false));
                        intent.putExtra("data", bundle);
                        activity.setResult(Activity.RESULT_OK, intent);
                    } else {
                        activity.setResult(Activity.RESULT_CANCELED);
                    }
                    activity.finish();
                }
                break;
        }
    }
}
