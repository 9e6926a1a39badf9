/*
 * Linear menu with no header that only runs the base setupListView.
 */
package com.qq.reader.view.linearmenu;

import android.app.Activity;

public class DefaultLinearMenu extends BaseLinearMenu {
    public DefaultLinearMenu(Activity context) {
        super(context);
        setupListView();
    }
}
