/*
 * Holds only a nested enum naming three follow states.
 */
package com.qq.reader.module.usercenter.view;

import android.widget.TextView;

public class FollowTextView<T extends TextView>
{
    public static enum StateType
    {
        NOFOLLOW, ALREADYFOLLOW, EXFOLLOW
    }

}
