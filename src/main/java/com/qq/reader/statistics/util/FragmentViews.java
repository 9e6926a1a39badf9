/*
 * Returns the root view of a support or framework Fragment, or of any other object by calling its
 * getView method through reflection, and yields null when the call fails.
 */
package com.qq.reader.statistics.util;

import android.support.v4.app.Fragment;
import android.view.View;

public class FragmentViews {

    public static View getFragmentView(Object fragment) {
        View frgView = null;
        try {
            if (fragment instanceof Fragment) {
                frgView = ((Fragment) fragment).getView();
            } else if (fragment instanceof android.app.Fragment) {
                frgView = ((android.app.Fragment) fragment).getView();
            } else {
                // Any exception here, including a ClassCastException when the result is not a
                // View, is printed and null is returned.
                frgView = (View) ReflectUtil.callMethod(fragment, "getView");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frgView;
    }
}
