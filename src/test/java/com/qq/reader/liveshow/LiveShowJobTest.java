package com.qq.reader.liveshow;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.qq.reader.liveshow.callback.GiftShowListener;
import com.qq.reader.liveshow.model.im.message.SenderProfile;
import com.qq.reader.liveshow.model.im.message.entity.ChatMessage;
import com.qq.reader.liveshow.views.WebActivity;
import com.qq.reader.liveshow.views.customviews.DanmakuItemView;
import com.qq.reader.liveshow.views.customviews.DanmakuLayout;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live show's screens: WebActivity, started as the manifest declares it, opens its page under its
 * title; the danmaku layout scrolls each message handed to it across a free track, drops one when
 * both tracks are busy, and tells its listener when a message has left.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveShowJobTest {

    @Test
    public void webActivityOpensItsPage() throws Exception {
        StandInServer server = StandInServer.shared();
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        String url = server.baseUrl();
        Activity web = host.openActivity("com.qq.reader.liveshow.views.WebActivity", "url=" + url + "&title=Live room");
        assertTrue(web instanceof WebActivity);
        WebView webView = (WebView) web.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Live room", ((TextView) web.findViewById(R.id.profile_header_title)).getText().toString());
        assertEquals(View.VISIBLE, web.findViewById(R.id.common_titler).getVisibility());
    }

    private static ChatMessage message(String name, String text) {
        ChatMessage message = new ChatMessage();
        message.setSender(new SenderProfile().setNickName(name).setId("u-" + name));
        message.setContent(text);
        return message;
    }

    @Test
    public void danmakuScrollsMessagesOnFreeTracks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DanmakuLayout layout = new DanmakuLayout(activity);
        activity.setContentView(layout);
        final List<ChatMessage> ended = new ArrayList<ChatMessage>();
        layout.setPositionCallback(new GiftShowListener() {
            @Override
            public void onShowEnd(ChatMessage message) {
                ended.add(message);
            }
        });
        ChatMessage first = message("Ann", "hello");
        ChatMessage second = message("Bo", "what a chapter");
        layout.addDanmaku(first);
        layout.addDanmaku(second);
        layout.addDanmaku(message("Cy", "no track left"));

        DanmakuItemView track1 = (DanmakuItemView) layout.findViewById(R2.Id.track1);
        DanmakuItemView track2 = (DanmakuItemView) layout.findViewById(R2.Id.track2);
        assertSame(first, track1.getData());
        assertSame(second, track2.getData());
        assertEquals("Ann: ", ((TextView) track1.findViewById(R2.Id.user_name)).getText().toString());
        assertEquals("hello", ((TextView) track1.findViewById(R2.Id.content_text)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(13));
        assertTrue(ended.contains(first) && ended.contains(second));
        assertEquals(2, ended.size());
        assertTrue(track1.isIdle() && track2.isIdle());
        layout.addDanmaku(null);
        assertSame(first, track1.getData());
    }
}
