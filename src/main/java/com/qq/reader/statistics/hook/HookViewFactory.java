/*
 * Maps a layout tag name to an instrumented subclass of the matching widget, each of which reports
 * its window attach and detach to StatProxy. The activity onCreateView overrides in this package
 * call createHookView first and fall back to normal inflation when it returns null.
 */
package com.qq.reader.statistics.hook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.statistics.hook.view.HookAppCompatButton;
import com.qq.reader.statistics.hook.view.HookAppCompatTextView;
import com.qq.reader.statistics.hook.view.HookButton;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.qq.reader.statistics.hook.view.HookEditText;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.statistics.hook.view.HookProgressBar;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.statistics.hook.view.HookTextView;

public class HookViewFactory {

    /**
     * Matching is exact and case-sensitive: framework widgets match only by their short tag name
     * and support-library widgets only by their fully qualified class name, so a tag written as
     * android.widget.TextView gets null here. The parent argument is never read. A null name
     * throws NullPointerException at the first equals call.
     */
    public static View createHookView(View parent, String name, Context context, AttributeSet attrs) {
        if (name.equals("TextView"))
            return new HookTextView(context, attrs);
        if (name.equals("android.support.v7.widget.AppCompatTextView")) // AppCompatTextView
            return new HookAppCompatTextView(context, attrs);
        if (name.equals("EditText"))
            return new HookEditText(context, attrs);
        if (name.equals("FrameLayout"))
            return new HookFrameLayout(context, attrs);
        if (name.equals("ImageView"))
            return new HookImageView(context, attrs);
        if (name.equals("ProgressBar"))
            return new HookProgressBar(context, attrs);
        if (name.equals("RelativeLayout"))
            return new HookRelativeLayout(context, attrs);
        if (name.equals("LinearLayout"))
            return new HookLinearLayout(context, attrs);
        // The constraint and AppCompat entries need the full support class name because that is
        // the tag string a layout uses for them.
        if (name.equals("android.support.constraint.ConstraintLayout"))
            return new HookConstraintLayout(context, attrs);
        if (name.equals("Button"))
            return new HookButton(context, attrs);
        if (name.equals("android.support.v7.widget.AppCompatButton"))
            return new HookAppCompatButton(context, attrs);

        // Any other name, such as custom views, fragment tags or unlisted widgets, returns null so
        // the caller inflates it the default way.
        return null;
    }
}
