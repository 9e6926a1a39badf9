package com.qq.reader.liveshow.views;

import android.os.Bundle;

import com.qq.reader.R;
import com.qq.reader.liveshow.model.AccountManager;
import com.qq.reader.liveshow.model.LiveRoomInfo;
import com.qq.reader.liveshow.presenter.MessageReceiver;
import com.qq.reader.liveshow.views.customviews.BaseActivity;

/**
 * The live room: its chat (LiveChatPanel) with the danmaku over it, under the room's topic (extra
 * "topic"; "host" true when the user hosts it). The room's messages reach the chat through its
 * MessageReceiver; the live video engine is not part of the build.
 */
public class LiveActivity extends BaseActivity {
    private final MessageReceiver receiver = new MessageReceiver();
    private LiveChatPanel chatPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveRoomInfo.setTopic(getIntent().getStringExtra("topic"));
        AccountManager.getInstance().setHost(getIntent().getBooleanExtra("host", false));
        setContentView(R.layout.live_room_layout);
        chatPanel = new LiveChatPanel(this, receiver);
    }

    public MessageReceiver getReceiver() {
        return receiver;
    }

    @Override
    protected void onDestroy() {
        chatPanel.destroy();
        super.onDestroy();
    }
}
