/*
 * Each test builds an LNRenderer over a Robolectric activity, turns a JSON description into a
 * widget with renderWidget, attaches it with setContentView, then checks the child views and the
 * events its EventController delivers. Where events matter, the controller's listener appends
 * every EventMessage to a list in arrival order. The newest event is then the list's last element,
 * or the last one with a given id, which the helper at the end finds. Work the widgets post to the
 * main thread runs when the main looper is idled, sometimes for a fixed span of clock time so that
 * delayed posts fire too.
 */
package com.tencent.ads.legonative;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.ads.legonative.event.EventController;
import com.tencent.ads.legonative.event.EventMessage;
import com.tencent.ads.legonative.widget.LNButtonLayout;
import com.tencent.ads.legonative.widget.LNFrameLayout;
import com.tencent.ads.legonative.widget.LNGalleryView;
import com.tencent.ads.legonative.widget.views.DotsView;
import com.tencent.ads.legonative.widget.LNPanoramaView;
import com.tencent.ads.legonative.widget.views.PanoramaImageView;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import com.tencent.ads.legonative.widget.LNTextView;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import com.tencent.ads.legonative.widget.LNVideoView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A canvas ad's description rendered into LegoNative widgets: a frame with its subviews (a text and
 * a button; an unknown type is left out) tells the canvas it is ready once all of them are, and the
 * button's click hands the canvas its URL; a video off Wi-Fi waits for its play button, and a user's pause
 * holds where the screen's own pause is undone.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasRenderJobTest {

    @Test
    public void aDescriptionRendersIntoWidgetsThatReportReadinessAndClicks() throws Exception {
        // setup() drives the activity through create, start and resume, so it is resumed before
        // any widget is attached to it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Final so the anonymous listener can append to it; every event the controller delivers
        // lands here in order.
        final List<EventMessage> events = new ArrayList<EventMessage>();
        EventController controller = new EventController(new EventController.Listener() {
            @Override
            public void onEvent(EventMessage event) {
                events.add(event);
            }
        });
        LNRenderer renderer = new LNRenderer(activity, controller, true);
        // The third subview has a type the renderer does not know; the unquoted keys and single
        // quotes are accepted by org.json's lenient parser.
        JSONObject page = new JSONObject("{type: 'FrameLayout', props: {background: '#FFEEEEEE', subviews: ["
                + "{type: 'TextView', props: {text: 'Autumn sale', textColor: '#FF202020'}},"
                + "{type: 'Hologram', props: {}},"
                + "{type: 'ButtonLayout', props: {title: 'Open', clickUrl: 'ads/tad/landing?oid=8001'}}]}}");
        LNFrameLayout frame = (LNFrameLayout) renderer.renderWidget(page, null);
        // Three subviews were described but only two children exist: the unknown type is skipped,
        // so the button sits at index 1 rather than 2.
        assertEquals(2, frame.getChildCount());
        LNTextView text = (LNTextView) frame.getChildAt(0);
        assertEquals("Autumn sale", text.getText().toString());
        // opaque white is a colour like any other
        text.applyProperties(Collections.singletonList(new LNProperty("textColor", "#FFFFFFFF")));
        assertEquals(0xFFFFFFFF, text.getCurrentTextColor());
        // Rendered on its own, the unknown type yields null rather than a widget, which is why the
        // frame above ended up with two children.
        assertNull(renderer.renderWidget(new JSONObject("{type: 'Hologram'}"), null));

        // The frame is attached to the window before the event list is searched.
        activity.setContentView(frame);
        EventMessage ready = null;
        // Every recorded event is scanned; one counts only if its id is 31000 and its message is
        // the frame object itself (an identity check, not equals), and the last such match wins.
        for (EventMessage e : events) {
            if (e.getId() == 31000 && e.getMessage() == frame) {
                ready = e;
            }
        }
        assertTrue(ready != null);

        LNButtonLayout button = (LNButtonLayout) frame.getChildAt(1);
        // performClick runs the click handling synchronously, so its event is already the newest
        // in the list on the next line.
        button.performClick();
        EventMessage click = events.get(events.size() - 1);
        assertEquals(20010, click.getId());
        // The message is the clickUrl string from the description, unchanged.
        assertEquals("ads/tad/landing?oid=8001", click.getMessage());
        // The title is shown by a TextView that is the button's first child.
        assertEquals("Open", ((TextView) ((ViewGroup) button).getChildAt(0)).getText().toString());
    }

    @Test
    public void aGalleryPagesItsPicturesWithItsDots() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The controller is built with a null listener; this test reads only views, never events.
        LNRenderer renderer = new LNRenderer(activity, new EventController(null), true);
        String img = server.StandInServer.shared().baseUrl() + "ads/tad/img/";
        LNGalleryView gallery = (LNGalleryView) renderer.renderWidget(new JSONObject("{type: 'GalleryView', props: {"
                + "imgUrlList: ['" + img + "a.png', '" + img + "b.png', '" + img + "c.png']}}"), null);
        activity.setContentView(gallery);
        ViewPager pager = (ViewPager) gallery.getChildAt(0);
        DotsView dots = (DotsView) gallery.getChildAt(1);
        assertEquals(3, pager.getAdapter().getCount());
        // With smoothScroll false the pager jumps straight to the third page (index 2), and the
        // dots view must follow to the same index.
        pager.setCurrentItem(2, false);
        assertEquals(2, dots.getPageSelect());
    }

    @Test
    public void aGalleryLeavesOutAPageItCannotBuild() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LNRenderer renderer = new LNRenderer(activity, new EventController(null), true);
        // Here imgUrlList holds widget descriptions instead of URLs: one of an unknown type and
        // one text view.
        LNGalleryView gallery = (LNGalleryView) renderer.renderWidget(new JSONObject("{type: 'GalleryView', props: {"
                + "imgUrlList: [{type: 'Hologram', props: {}}, {type: 'TextView', props: {text: 'Autumn sale'}}]}}"), null);
        activity.setContentView(gallery);
        // Idling lets the attached pager lay out and create its page views before its children are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) gallery.getChildAt(0);
        // One child only: the page that could not be built is dropped, and the text view becomes
        // the first and only page.
        assertEquals(1, pager.getChildCount());
        assertEquals("Autumn sale", ((LNTextView) pager.getChildAt(0)).getText().toString());
    }

    @Test
    public void aPanoramaShowsItsPictureFromTheMiddle() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<EventMessage> events = new ArrayList<EventMessage>();
        LNRenderer renderer = new LNRenderer(activity, new EventController(new EventController.Listener() {
            @Override
            public void onEvent(EventMessage event) {
                events.add(event);
            }
        }), true);
        // The panorama is described with no properties; its picture is supplied below by calling
        // onLoadFinish directly.
        LNPanoramaView panorama = (LNPanoramaView) renderer.renderWidget(new JSONObject("{type: 'PanoramaView', props: {}}"), null);
        activity.setContentView(panorama);
        // A 400 by 100 bitmap, four times as wide as it is tall; handing it over leaves a 31000
        // event as the newest in the list.
        panorama.onLoadFinish("p.png", Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        assertEquals(31000, events.get(events.size() - 1).getId());
        PanoramaImageView image = (PanoramaImageView) panorama.getChildAt(0);
        // Laying the image out at 100 by 100 gives it the height the offset below is computed
        // from.
        image.layout(0, 0, 100, 100);
        // 400 wide at the view's height: 300 more than the view, the middle shows (150 slid)
        assertEquals(150f, image.getOffset(), 0.01f);
    }
    @Test
    public void offWifiALongVideoWaitsForATapThenPlaysAndAUserPauseHolds() throws Exception {
        // The same URL string is registered with the shadow player and given to the video, so the
        // player finds its media info when the data source is set.
        String url = server.StandInServer.shared().baseUrl() + "ads/canvas/v1.mp4";
        // ShadowMediaPlayer plays only data sources registered in advance; this one lasts 10000 ms
        // and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<EventMessage> events = new ArrayList<EventMessage>();
        LNRenderer renderer = new LNRenderer(activity, new EventController(new EventController.Listener() {
            @Override
            public void onEvent(EventMessage event) {
                events.add(event);
            }
        }), true);
        LNVideoView video = (LNVideoView) renderer.renderWidget(new JSONObject("{type: 'VideoView', props: {"
                + "videoUrl: '" + url + "', videoId: 'v1', videoType: 'long', height: 200}}"), null);
        activity.setContentView(video);
        // Idle once so work posted while attaching runs before the surface arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // The test invokes the surface callback itself, with a fresh SurfaceTexture of 100 by 100.
        video.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        // off Wi-Fi a long video waits for its play button
        assertFalse(video.isPlaying());
        // The play button is found by its view tag.
        View play = video.findViewWithTag("CenterPlay");
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        // Idle so the work posted by the click runs before isPlaying is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        // The newest 30011 event carries a VideoInfo; last returns null if none was sent, and
        // getMessage would then throw and fail the test.
        LNVideoView.VideoInfo info = (LNVideoView.VideoInfo) last(events, 30011).getMessage();
        assertEquals("v1", info.videoId);
        assertTrue(info.videoLoad >= 0);

        // a user's pause holds when the screen comes back; the screen's own pause is undone
        video.pause(true);
        assertFalse(video.isPlaying());
        assertTrue(last(events, 30012) != null);
        // The events are posted through the controller that EventController.find returns for the
        // video.
        EventController.find(video).postEvent(EventMessage.makeEvent(20001));
        EventController.find(video).postEvent(EventMessage.makeEvent(20002));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(video.isPlaying());
        // Contrast case: after start() from code, 20001 stops the video at once (checked with no
        // idling) and 20002 plus two idle seconds set it playing again.
        video.start();
        EventController.find(video).postEvent(EventMessage.makeEvent(20001));
        assertFalse(video.isPlaying());
        EventController.find(video).postEvent(EventMessage.makeEvent(20002));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(video.isPlaying());
    }

    /**
     * Returns the last event with the given id in arrival order, or null when none matched,
     * including on an empty list.
     */
    private static EventMessage last(List<EventMessage> events, int id) {
        EventMessage found = null;
        for (EventMessage e : events) {
            if (e.getId() == id) {
                found = e;
            }
        }
        return found;
    }
}
