package com.qq.reader.module.qmessage;

import android.os.Bundle;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;

/**
 * The message centre of the user centre: the reader's messages (page "message", MessagePage); opening
 * one follows its qurl and marks it read.
 */
public class MessageActivity extends NativeBookStoreTwoLevelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("KEY_JUMP_PAGENAME", "message");
        getIntent().putExtra("LOCAL_STORE_IN_TITLE", getString(R.string.profile_message_title));
        super.onCreate(savedInstanceState);
    }
}
