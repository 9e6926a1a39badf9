/*
 * Robolectric tests that drive the live show's views, dialogs and live room against the shared
 * StandInServer and check what each one shows. Each test builds its own Activity or ProgramHost,
 * so the only state shared between tests is the server singleton and the target/screens folder.
 * Where a view fills in from a server reply, the helpers showHostEnd and idleUntil alternate
 * draining the main looper with short sleeps until the view reaches the expected visibility. They
 * give up after 100 rounds and leave the verdict to the caller's assertions. The message and typed
 * helpers build the ChatMessage objects that the danmaku layout and the live room receive.
 */
package com.qq.reader.liveshow;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qq.reader.liveshow.callback.GiftShowListener;
import com.qq.reader.liveshow.model.im.message.SenderProfile;
import com.qq.reader.liveshow.model.im.message.entity.ChatMessage;
import com.privedor.view.HostEndFrame;
import com.privedor.view.MemberDetailDialog;
import com.qq.reader.liveshow.views.LiveActivity;
import com.qq.reader.liveshow.model.im.viewdata.MessageViewData;
import android.widget.ListView;
import android.content.Intent;
import com.qq.reader.liveshow.views.WebActivity;
import com.qq.reader.liveshow.views.roomdialog.LiveEnterRoomDialog;
import com.qq.reader.liveshow.views.customviews.DanmakuItemView;
import com.qq.reader.liveshow.views.customviews.DanmakuLayout;
import com.qq.reader.liveshow.views.customviews.MultiGiftItemView;
import com.qq.reader.liveshow.model.im.message.gift.GiftMessage;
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
 * title; the host's end page in the live room dialog shows the ended show's figures from the stand-in; the danmaku layout scrolls each message handed to it across a free track, drops one when
 * both tracks are busy, and tells its listener when a message has left.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveShowJobTest {

    /**
     * The page is opened through a query string of url and title, the way the host starts
     * activities. The shadow WebView records the URL it was asked to load, so that URL must equal
     * the server's base URL unchanged.
     */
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

    /**
     * The WebViewClient callbacks are called by hand, so the test controls their order: started,
     * error, started, error, finished.
     */
    @Test
    public void aPageThatFailsAgainOnItsRetryHidesTheProgressBar() throws Exception {
        StandInServer server = StandInServer.shared();
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        String url = server.baseUrl() + "no-such-page";
        Activity web = host.openActivity("com.qq.reader.liveshow.views.WebActivity", "url=" + url + "&title=Live room");
        WebView webView = (WebView) web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // the page fails, is tried once more and fails again, as a WebView reports it
        client.onPageStarted(webView, url, null);
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", url);
        client.onPageStarted(webView, url, null);
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", url);
        client.onPageFinished(webView, url);
        // The progress bar must be GONE after the final onPageFinished, even though the second
        // error came after a fresh onPageStarted.
        assertEquals(View.GONE, web.findViewById(R.id.webprogress).getVisibility());
    }

    /**
     * Starts the server before the frame can request anything, then shows a HostEndFrame wired to
     * the dialog's listener and container. It polls up to 100 times, idling the main looper and
     * then sleeping 30 ms. The container is returned whether or not the info layout became
     * visible. For a room the server doesn't know, the loop simply runs out after about 3 s and
     * the caller checks for GONE.
     */
    private View showHostEnd(Activity activity, LiveEnterRoomDialog dialog, int roomId) throws Exception {
        StandInServer.shared();
        HostEndFrame frame = new HostEndFrame(dialog.getActionListener(), activity, dialog.getContainer());
        frame.setName("host");
        frame.setRoomId(roomId);
        dialog.showFrame(frame);
        View info = dialog.getContainer().findViewById(com.qq.reader.R.id.live_end_page_host_info_layout);
        for (int i = 0; i < 100 && info.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        return dialog.getContainer();
    }

    /**
     * Throws if the id is missing (findViewById gives null) or the view is not a TextView, so a
     * wrong layout fails loudly.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void hostEndPageShowsTheShowsFiguresFromTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveEnterRoomDialog dialog = new LiveEnterRoomDialog(activity);
        // Room 7 is the one the server answers with figures; the strings below are the frame's
        // formatting of those figures.
        View page = showHostEnd(activity, dialog, 7);
        assertEquals(View.VISIBLE, page.findViewById(com.qq.reader.R.id.live_end_page_host_info_layout).getVisibility());
        assertEquals("Ada Moor", text(page, com.qq.reader.R.id.live_end_page_host_name));
        assertEquals("01:35", text(page, com.qq.reader.R.id.live_end_page_host_tv_time));
        assertEquals("1.3w", text(page, com.qq.reader.R.id.live_end_page_host_tv_members));
        assertEquals("640", text(page, com.qq.reader.R.id.live_end_page_host_tv_admires));
        assertEquals("320", text(page, com.qq.reader.R.id.live_end_page_host_tv_income));
        assertEquals(View.VISIBLE, page.findViewById(com.qq.reader.R.id.live_end_page_host_author_level).getVisibility());
        // The cancel button dismisses the whole dialog, not just the frame.
        page.findViewById(com.qq.reader.R.id.live_end_page_host_btn_cancel).performClick();
        assertTrue(!dialog.isShowing());

        // a show the server doesn't know keeps the figures hidden
        LiveEnterRoomDialog other = new LiveEnterRoomDialog(activity);
        View unknown = showHostEnd(activity, other, 99);
        assertEquals(View.GONE, unknown.findViewById(com.qq.reader.R.id.live_end_page_host_info_layout).getVisibility());
        // Without server figures the name stays the one given by setName.
        assertEquals("host", text(unknown, com.qq.reader.R.id.live_end_page_host_name));
    }

    /**
     * The sender id is "u-" plus the name, so every name used here gives a distinct sender.
     */
    private static ChatMessage message(String name, String text) {
        ChatMessage message = new ChatMessage();
        message.setSender(new SenderProfile().setNickName(name).setId("u-" + name));
        message.setContent(text);
        return message;
    }

    /**
     * The layout has two tracks, filled in the order messages arrive: first goes to track1, second
     * to track2, and the third finds both busy and is dropped. It never reaches the listener,
     * which is why exactly two messages end.
     */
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
        // The name label carries a trailing ": " so the content can follow it on one line.
        assertEquals("Ann: ", ((TextView) track1.findViewById(R2.Id.user_name)).getText().toString());
        assertEquals("hello", ((TextView) track1.findViewById(R2.Id.content_text)).getText().toString());

        // idleFor moves the main looper's clock forward 13 s and runs the delayed work due in that
        // time, so both scrolls finish without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(13));
        assertTrue(ended.contains(first) && ended.contains(second));
        assertEquals(2, ended.size());
        assertTrue(track1.isIdle() && track2.isIdle());
        // A null message changes nothing: track1 keeps its last data even though it is idle.
        layout.addDanmaku(null);
        assertSame(first, track1.getData());

        // a gift is shown with its sender and its name
        MultiGiftItemView giftItem = new MultiGiftItemView(activity);
        GiftMessage gift = new GiftMessage();
        gift.setSender(new SenderProfile().setNickName("Ann"));
        gift.setGiftName("lantern");
        gift.setGiftCount(3);
        giftItem.setData(gift);
        assertEquals("Ann", ((TextView) giftItem.findViewById(R.id.user_name)).getText().toString());
        assertTrue(((TextView) giftItem.findViewById(R.id.content_text)).getText().toString().contains("lantern"));
    }

    /**
     * Same polling as showHostEnd: at most 100 rounds of idle plus 30 ms. It returns quietly on
     * timeout so the caller's assertion reports the failure.
     */
    private static void idleUntil(View view, int visibility) throws Exception {
        for (int i = 0; i < 100 && view.getVisibility() != visibility; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    @Test
    public void memberCardShowsTheMemberFromTheServer() throws Exception {
        StandInServer.shared();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MemberDetailDialog dialog = new MemberDetailDialog(activity, android.R.style.Theme_Dialog);
        // Member 2001 is known to the server, and the last argument, "1", differs from the member
        // id. Compare the own card below, where it equals the id.
        dialog.setMember("2001", "Ann", "", 0, "1");
        dialog.show();
        View user = dialog.findViewById(com.qq.reader.R.id.live_show_member_user_layout);
        // The user layout becomes visible only once the server's reply has been applied, so
        // waiting on it also waits for the loading view to go.
        idleUntil(user, View.VISIBLE);
        assertEquals("Ann", text(user.getRootView(), com.qq.reader.R.id.live_show_member_info_name));
        assertEquals(View.GONE, dialog.findViewById(com.qq.reader.R.id.live_show_member_detail_loading).getVisibility());
        // 90 minutes of reading: 1 h 30 min
        assertEquals("1", text(user.getRootView(), com.qq.reader.R.id.live_show_member_read_time_hour_count_tv));
        assertEquals("30", text(user.getRootView(), com.qq.reader.R.id.live_show_member_read_time_minute_count_tv));
        assertEquals("VIP3", text(user.getRootView(), com.qq.reader.R.id.live_show_member_vip_level_tv));
        assertEquals("150", text(user.getRootView(), com.qq.reader.R.id.live_show_member_info_contribution));
        assertEquals(View.VISIBLE, dialog.findViewById(com.qq.reader.R.id.live_show_member_month_img).getVisibility());
        assertEquals(View.VISIBLE, dialog.getKickOutView().getVisibility());
        assertEquals(activity.getString(com.qq.reader.R.string.shut_up), ((TextView) dialog.getShutUpView()).getText().toString());

        // kick out opens the member's live room page
        dialog.getKickOutView().performClick();
        // getNextStartedActivity returns the intent the click recorded. Its url ends with the
        // member id given to setMember.
        Intent room = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), room.getComponent().getClassName());
        assertTrue(room.getStringExtra("url").endsWith("ads/live/room?writerId=2001"));
        dialog.dismiss();

        // one's own card offers no actions
        MemberDetailDialog own = new MemberDetailDialog(activity, android.R.style.Theme_Dialog);
        // Here the last argument equals the member id, which is what makes this card one's own.
        own.setMember("2001", "Me", "", 0, "2001");
        own.show();
        idleUntil(own.findViewById(com.qq.reader.R.id.live_show_member_user_layout), View.VISIBLE);
        assertEquals(View.GONE, own.getReportView().getVisibility());
        assertEquals(View.GONE, own.getKickOutView().getVisibility());
        own.dismiss();

        // a member the server doesn't know: the loading view goes, the card stays empty
        MemberDetailDialog unknown = new MemberDetailDialog(activity, android.R.style.Theme_Dialog);
        unknown.setMember("9999", "Nobody", "", 0, "1");
        unknown.show();
        View loading = unknown.findViewById(com.qq.reader.R.id.live_show_member_detail_loading);
        idleUntil(loading, View.GONE);
        assertEquals(View.GONE, loading.getVisibility());
        // The user layout is left INVISIBLE, not GONE, so it still takes its space in the card.
        assertEquals(View.INVISIBLE, unknown.findViewById(com.qq.reader.R.id.live_show_member_user_layout).getVisibility());
        unknown.dismiss();
    }

    /**
     * Setting immediate makes the room show the message at once, so the assertions can run
     * straight after receive without advancing the clock. In this test, type 0 is a chat line, 2 a
     * danmaku and 3 a super VIP's entry.
     */
    private static ChatMessage typed(String name, String text, int type) {
        ChatMessage message = message(name, text);
        message.setType(type);
        message.setImmediate(true);
        return message;
    }

    /**
     * Each adapter item is a MessageViewData whose text is the sender's name, ": " and the
     * content.
     */
    private static String row(ListView list, int i) {
        return ((MessageViewData) list.getAdapter().getItem(i)).getText();
    }

    @Test
    public void liveRoomChatShowsTheMessagesItReceives() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("topic", "Chapter talk");
        LiveActivity room = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        ListView list = (ListView) room.findViewById(com.qq.reader.R.id.im_msg_listview);
        // the pinned notice first, then what the room receives
        assertEquals(1, list.getAdapter().getCount());
        room.getReceiver().receive(typed("Ann", "hello", 0));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ann: hello", row(list, 1));

        // a danmaku message scrolls on a track; a super VIP's entry shows its banner for a while
        room.getReceiver().receive(typed("Bo", "what a chapter", 2));
        DanmakuItemView track1 = (DanmakuItemView) room.findViewById(R2.Id.track1);
        assertEquals("what a chapter", track1.getData().getContent());
        // A danmaku goes to a track only; the chat list still holds two rows.
        assertEquals(2, list.getAdapter().getCount());
        room.getReceiver().receive(typed("Cy", "", 3));
        View banner = room.findViewById(com.qq.reader.R.id.superVip_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Four seconds of looper time are enough for the banner to hide; it turns INVISIBLE, not
        // GONE.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // the notices tab: the room's topic as the admin's notice, and a host's message
        room.findViewById(com.qq.reader.R.id.tab_push).performClick();
        // An anonymous ChatMessage subclass with an instance initializer sets content and
        // immediate in one expression. The sender's permissions level of 2 lets the message onto
        // the notices tab.
        room.getReceiver().receive(new ChatMessage(new SenderProfile().setNickName("Host").setPermissionsLevel(2)) {{
            setContent("welcome");
            setImmediate(true);
        }});
        // The notices tab holds only the topic notice and the host's line; Ann's chat line is not
        // among them.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, 0).endsWith("Chapter talk"));
        assertEquals("Host: welcome", row(list, 1));
        room.findViewById(com.qq.reader.R.id.tab_all).performClick();
        // Back on the all tab the count is the same 2 as before the host's message.
        assertEquals(2, list.getAdapter().getCount());

        // a chat line within 500 ms of the last shown message shows once that time is up
        room.getReceiver().receive(message("Di", "anyone here?"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Di: anyone here?", row(list, 2));
    }
}
