package com.qq.reader.common.qurl;

import android.app.Activity;
import android.content.Intent;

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
        assertFalse(URLCenter.excuteURL(home, "https://example.org/page"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
