package com.qq.reader.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.share.card.BaseShare;
import com.qq.reader.share.card.ComicShare;
import com.qq.reader.view.ShareDialog;
import com.qq.reader.weiboapi.WeiboShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * Job: the share sheet lists the channels that can be used here (WeChat is not installed, so its
 * two are left out), and "more" hands the link to the system share with the chosen channel
 * reported.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @Test
    public void moreSharesTheLinkThroughTheSystem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareInfo info = new BaseShare().setTitle("Night Train").setSummary("A story")
                .setWebUrl("http://127.0.0.1/book/7");
        ShareDialog dialog = new ShareDialog(activity, info);
        final List<Integer> chosen = new ArrayList<>();
        dialog.setOnShareItemClickListener(new ShareDialog.OnShareItemClickListener() {
            @Override
            public void onShareItemClick(int shareType) {
                chosen.add(shareType);
            }
        });
        dialog.show();

        LinearLayout channels = (LinearLayout) dialog.getDialog().findViewById(R.id.share_way_layout);
        assertEquals(4, channels.getChildCount());
        TextView last = (TextView) channels.getChildAt(3).findViewById(R.id.txt);
        assertEquals(activity.getString(R.string.more), last.getText().toString());

        channels.getChildAt(3).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, chosen.size());
        assertEquals(5, (int) chosen.get(0));
        assertFalse(dialog.getDialog().isShowing());
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Night Train http://127.0.0.1/book/7"));
    }

    /** Weibo opens its share screen with the card's text; with no Weibo client it closes at once. */
    @Test
    public void weiboWithoutItsClientClosesItsScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialog dialog = new ShareDialog(activity, new BaseShare().setTitle("Night Train")
                .setSummary("A story").setWebUrl("http://127.0.0.1/book/7"));
        dialog.show();
        LinearLayout channels = (LinearLayout) dialog.getDialog().findViewById(R.id.share_way_layout);
        channels.getChildAt(2).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Intent weibo = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WeiboShareActivity.class.getName(), weibo.getComponent().getClassName());
        assertTrue(weibo.getStringExtra("weibo_share_text").endsWith(" http://127.0.0.1/book/7"));
        WeiboShareActivity screen = Robolectric.buildActivity(WeiboShareActivity.class, weibo).setup().get();
        assertTrue(screen.isFinishing());
    }

    /** A comic card for a channel that sends a picture (0) fetches its comic's cover for it. */
    @Test
    public void comicCardLoadsItsComicsCover() throws Exception {
        assertEquals("[image]", loaded(new ComicShare().setTid("3001").setTitle("Cloud Harbour")
                .setSummary("Boats on clouds").setShareType(0)));
    }

    /** A book's card for Weibo (4) fetches its book's cover for it. */
    @Test
    public void bookCardLoadsItsBooksCover() throws Exception {
        assertEquals("[image]", loaded(new BaseShare().setTid("1002").setTitle("Numbers in the Garden")
                .setSummary("A story").setShareType(4)));
    }

    /** Loads the card's share data from the stand-in and tells what was heard: its image, none, or an error. */
    private static String loaded(ShareInfo card) throws Exception {
        StandInServer.shared();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        card.loadShareData(activity, new ShareInfo.ShareDataListener() {
            public void onLoaded(ShareInfo info) {
                heard.add(info.hasImage() ? "image" : "no image");
            }

            public void onError() {
                heard.add("error");
            }
        });
        for (int i = 0; i < 400 && heard.isEmpty(); i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return heard.toString();
    }
}
