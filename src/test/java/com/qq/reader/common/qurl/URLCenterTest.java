/*
 * Feeds qurls to URLCenter.excuteURL from a launched home screen, then reads the intent it started
 * from the activity's shadow and checks the target class and extras. A qurl names a server and an
 * action under nativepage. If either is unknown, excuteURL returns false and starts nothing.
 */
package com.qq.reader.common.qurl;

import android.app.Activity;
import android.content.Intent;

import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class URLCenterTest {

    @Test
    public void qurlOpensTheScreenItNames() throws Exception {
        Activity home = new ProgramHost(new File("target/screens")).launch();
        // helpcenter/detail maps qid=12 to the page helpDetail.html?id=12, opened in
        // WebBrowserForContents.
        assertTrue(URLCenter.excuteURL(home, "uniteqqgreader://nativepage/helpcenter/detail?qid=12"));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("com.qq.reader.activity.WebBrowserForContents", opened.getComponent().getClassName());
        assertEquals("helpDetail.html?id=12", opened.getStringExtra("com.qq.reader.WebContent"));
    }

    @Test
    public void unknownQurlIsRefusedWithoutCrash() throws Exception {
        Activity home = new ProgramHost(new File("target/screens")).launch();
        assertFalse(URLCenter.excuteURL(home, "uniteqqgreader://nativepage/nosuchserver/open?x=1"));
        assertFalse(URLCenter.excuteURL(home, "uniteqqgreader://nativepage/helpcenter/nosuchaction?qid=12"));
        // Neither refused qurl may start an activity, so nothing is queued.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * The server's handlers are asked in turn; values reach them as they stand in the qurl (a
     * handler that gets an encoded value, stat_params, decodes it itself).
     */
    @Test
    public void laterHandlerOfTheServerGetsTheQueryAsItStands() throws Exception {
        Activity home = new ProgramHost(new File("target/screens")).launch();
        assertTrue(URLCenter.excuteURL(home, "uniteqqgreader://nativepage/booklist/booklist?couponid=c%2B1&cid=30"));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(NativeBookStoreTwoLevelActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("page_name_appointed_book_list", opened.getStringExtra("KEY_JUMP_PAGENAME"));
        // couponid arrives still encoded as c%2B1, and cid=30 arrives as the column extra.
        assertEquals("c%2B1", opened.getStringExtra("URL_BUILD_PERE_COUPON_ID"));
        assertEquals("30", opened.getStringExtra("URL_BUILD_PERE_COLS"));
    }

    /**
     * The book qurl opens the book's detail; its stat params, decoded, ride on the qurl handed on.
     */
    @Test
    public void bookQurlOpensTheBookDetailWithItsStatParams() throws Exception {
        Activity home = new ProgramHost(new File("target/screens")).launch();
        // The stat_params value decodes to {"origin":"59"}. That JSON goes into the stat_params
        // extra, and its origin field is appended as origin=59 to the end of key_qurl.
        assertTrue(URLCenter.excuteURL(home, "uniteqqgreader://nativepage/book/detail?bid=321&stat_params=%7B%22origin%22%3A%2259%22%7D"));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("pn_bookdetailpage", opened.getStringExtra("KEY_JUMP_PAGENAME"));
        assertEquals(321L, opened.getLongExtra("URL_BUILD_PERE_BOOK_ID", 0));
        assertEquals("{\"origin\":\"59\"}", opened.getStringExtra("stat_params"));
        assertTrue(opened.getStringExtra("key_qurl").endsWith("&origin=59"));
    }
}
