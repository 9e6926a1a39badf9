/*
 * Sets ReplyActivity's static callback to one that records each submitted text and accepts it,
 * launches the screen with "hint" and "max_length" extras, types into the reply box and clicks
 * send. After an accepted send the test expects the static callback cleared and the activity
 * finishing.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.qq.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Job: the reply box takes the typed text (spaces dropped, as the screen does) and hands it to the
 * caller's callback on send; an accepted reply closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyJobTest {

    @Test
    public void sendHandsTheReplyToTheCallerAndCloses() {
        final List<String> replies = new ArrayList<>();
        // The static field is set before the activity is built; returning true is the accepted
        // case that lets the screen close.
        ReplyActivity.sCallback = new ReplyActivity.ReplyCallback() {
            @Override
            public boolean onSubmit(String replyText, WeakReference<Activity> activityRef) {
                replies.add(replyText);
                return true;
            }

            @Override
            public void onDismiss() {
            }
        };
        Intent intent = new Intent().putExtra("hint", "回复楼主").putExtra("max_length", 20);
        ReplyActivity activity = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();

        EditText edit = (EditText) activity.findViewById(R.id.reply_edit);
        assertEquals("回复楼主", edit.getHint().toString());
        edit.setText("good book");
        // Setting "good book" leaves "goodbook" in the box, so the space is dropped as the text is
        // set, before any send.
        assertEquals("goodbook", edit.getText().toString());
        activity.findViewById(R.id.reply_send).performClick();

        assertEquals(1, replies.size());
        assertEquals("goodbook", replies.get(0));
        // The static callback is expected to be null after the send.
        assertNull(ReplyActivity.sCallback);
        assertTrue(activity.isFinishing());
    }
}
