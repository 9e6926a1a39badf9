package com.qq.reader.common.emotion;

import android.graphics.drawable.Drawable;

/**
 * What the emoticon panel tells its host: the delete key, a tapped emoticon, a long press, the
 * emoticon under the finger while it moves, and its release.
 */
public interface EmoticonPanelListener {

    void onDelete();

    void onEmoticonClick(Emoticon emoticon);

    boolean onEmoticonLongClick(Emoticon emoticon);

    void onEmoticonPreview(Emoticon emoticon, Emoticon preEmoticon, Drawable drawable);

    void onEmoticonRelease(Emoticon emoticon);
}
