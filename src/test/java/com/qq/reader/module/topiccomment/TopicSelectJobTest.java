/*
 * Three tests walk the comment box's topic picker and a book's topic list against the shared
 * StandInServer, each starting the server, launching a ProgramHost that writes screens under
 * target/screens and then opening a screen by class name with its extras. The round trip runs
 * through the box's topic button, the for-result intent it starts, the picker brought up by
 * settle, a poll until topic rows load, and a tap whose result both finishes the picker and
 * reaches the box's attach text. The back-arrow test checks that a cancelled pick sets no result,
 * and the last test opens the topic intro list directly for book 1001.
 */
package com.qq.reader.module.topiccomment;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.sns.bookcomment.activity.BookCommentEditActivity;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: the comment box's topic button opens the topic picker (page "topicselect"), which lists the
 * stand-in's topics; the chosen topic goes back to the comment box, which shows it as #topic#.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicSelectJobTest {

    @Test
    public void pickerReturnsTheChosenTopicToTheCommentBox() throws Exception {
        // The returned server is not kept; the call only gets the shared server up before the host
        // launches, and the picker's topics come from it.
        StandInServer.shared();
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        Activity box = host.openActivity(BookCommentEditActivity.class.getName(), "URL_BUILD_PERE_BOOK_ID=l:1001");

        box.findViewById(R.id.comment_topic_btn).performClick();
        // Robolectric hands back the next intent started for a result, so the page name can be
        // checked before the picker shows; had the button used a plain start, this would be null
        // and the next line would throw.
        ShadowActivity.IntentForResult toPicker = shadowOf(box).getNextStartedActivityForResult();
        assertEquals("topicselect", toPicker.intent.getStringExtra("KEY_JUMP_PAGENAME"));
        // settle returns the activity now in front, which must be the two-level screen that hosts
        // the picker page.
        Activity picker = host.settle();
        assertTrue(picker instanceof NativeBookStoreTwoLevelActivity);
        // The loop polls at most 100 times, settling and sleeping 50 ms each round, and never
        // fails by itself; if the rows never load, the assertion after it fails instead.
        for (int i = 0; i < 100 && host.find("#Rainy day reads#") == null; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertNotNull(host.find("#Favourite villain#"));
        // the picker's title shows once: its own title bar, the screen's hidden
        assertNull(host.find("profile_header_title#2"));
        host.tap("#Rainy day reads#");
        assertTrue(picker.isFinishing());
        // The chosen topic's id travels back as a long under "id" in the "data" bundle; 702 is the
        // id the topic detail test also opens for this topic.
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(702L, result.getBundleExtra("data").getLong("id"));
        assertTrue(((TextView) box.findViewById(R.id.comment_attach)).getText().toString().contains("#Rainy day reads#"));
    }

    /** The picker's own back arrow, the one shown, closes it with nothing chosen. */
    @Test
    public void thePickersBackArrowClosesIt() throws Exception {
        StandInServer.shared();
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        Activity box = host.openActivity(BookCommentEditActivity.class.getName(), "URL_BUILD_PERE_BOOK_ID=l:1001");
        box.findViewById(R.id.comment_topic_btn).performClick();
        Activity picker = host.settle();
        assertNotNull(host.waitFor("#Rainy day reads#", 100));
        // The arrow is found by its view id name, and only the picker's own copy exists, since the
        // screen's title bar is hidden.
        host.tap("profile_header_left_back");
        assertTrue(picker.isFinishing());
        // Android reports RESULT_CANCELED for an activity that finishes without a result being
        // set, so this shows the pick left nothing behind.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void aBooksEarlierTopicsAreListedWithTheirCounts() throws Exception {
        StandInServer.shared();
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        // The topicintrolist page is opened straight by page name, with book 1001 as the book
        // whose topics are listed.
        host.openActivity(NativeBookStoreTwoLevelActivity.class.getName(),
                "KEY_JUMP_PAGENAME=topicintrolist&URL_BUILD_PERE_BOOK_ID=l:1001");
        assertNotNull(host.waitFor("#Rainy day reads#", 100));
        assertNotNull(host.find("#Favourite villain#"));
        // the count strings are formatted with the topic's number of posts
        assertEquals(host.current().getString(R.string.comment_topic_number_info, "0"),
                ((TextView) host.find("topic_nums")).getText().toString());
    }
}
