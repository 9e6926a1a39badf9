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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A canvas ad's description rendered into LegoNative widgets: a frame with its subviews (a text and
 * a button; an unknown type is left out) tells the canvas it is ready once all of them are, and the
 * button's click hands the canvas its URL.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasRenderJobTest {

    @Test
    public void aDescriptionRendersIntoWidgetsThatReportReadinessAndClicks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<EventMessage> events = new ArrayList<EventMessage>();
        EventController controller = new EventController(new EventController.Listener() {
            @Override
            public void onEvent(EventMessage event) {
                events.add(event);
            }
        });
        LNRenderer renderer = new LNRenderer(activity, controller, true);
        JSONObject page = new JSONObject("{type: 'FrameLayout', props: {background: '#FFEEEEEE', subviews: ["
                + "{type: 'TextView', props: {text: 'Autumn sale', textColor: '#FF202020'}},"
                + "{type: 'Hologram', props: {}},"
                + "{type: 'ButtonLayout', props: {title: 'Open', clickUrl: 'ads/tad/landing?oid=8001'}}]}}");
        LNFrameLayout frame = (LNFrameLayout) renderer.renderWidget(page, null);
        assertEquals(2, frame.getChildCount());
        assertEquals("Autumn sale", ((LNTextView) frame.getChildAt(0)).getText().toString());
        assertNull(renderer.renderWidget(new JSONObject("{type: 'Hologram'}"), null));

        activity.setContentView(frame);
        EventMessage ready = null;
        for (EventMessage e : events) {
            if (e.getId() == 31000 && e.getMessage() == frame) {
                ready = e;
            }
        }
        assertTrue(ready != null);

        LNButtonLayout button = (LNButtonLayout) frame.getChildAt(1);
        button.performClick();
        EventMessage click = events.get(events.size() - 1);
        assertEquals(20010, click.getId());
        assertEquals("ads/tad/landing?oid=8001", click.getMessage());
        assertEquals("Open", ((TextView) ((ViewGroup) button).getChildAt(0)).getText().toString());
    }

    @Test
    public void aGalleryPagesItsPicturesWithItsDots() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LNRenderer renderer = new LNRenderer(activity, new EventController(null), true);
        String img = server.StandInServer.shared().baseUrl() + "ads/tad/img/";
        LNGalleryView gallery = (LNGalleryView) renderer.renderWidget(new JSONObject("{type: 'GalleryView', props: {"
                + "imgUrlList: ['" + img + "a.png', '" + img + "b.png', '" + img + "c.png']}}"), null);
        activity.setContentView(gallery);
        ViewPager pager = (ViewPager) gallery.getChildAt(0);
        DotsView dots = (DotsView) gallery.getChildAt(1);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        assertEquals(2, dots.getPageSelect());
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
        LNPanoramaView panorama = (LNPanoramaView) renderer.renderWidget(new JSONObject("{type: 'PanoramaView', props: {}}"), null);
        activity.setContentView(panorama);
        panorama.onLoadFinish("p.png", Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        assertEquals(31000, events.get(events.size() - 1).getId());
        PanoramaImageView image = (PanoramaImageView) panorama.getChildAt(0);
        image.layout(0, 0, 100, 100);
        // 400 wide at the view's height: 300 more than the view, the middle shows (150 slid)
        assertEquals(150f, image.getOffset(), 0.01f);
    }
}
