package com.qq.reader.common.emotion;

import android.text.Editable;
import android.widget.EditText;

import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;

/**
 * Job: in the comment box, the emoticon panel puts the tapped emoticon into the text as its code,
 * which the box shows as the emoticon's image and counts as one character.
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonPanelJobTest {

    @Test
    public void emoticonGoesIntoTheBoxAsItsCodeShownAsAnImage() throws Exception {
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        JumpUtil.goCommentCommit(host.current(), 1001L, null, null, 0, null);
        host.settle();
        host.type("comment_edit", "Nice");
        ((EditText) host.find("comment_edit")).setSelection(4);
        host.tap("comment_emotion_btn");
        // the grid's cells go by one id name, in order
        host.tap("emotion_cell#3");

        Editable text = ((EditText) host.find("comment_edit")).getText();
        assertEquals("Nice[emot=default,3/]", text.toString());
        EmotionParser.EmotionSpan[] spans = text.getSpans(0, text.length(), EmotionParser.EmotionSpan.class);
        assertEquals(1, spans.length);
        assertEquals(4, text.getSpanStart(spans[0]));
        assertEquals(5, EmotionParser.getTextLength(text));

    }
}
