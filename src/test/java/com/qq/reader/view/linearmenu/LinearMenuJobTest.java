/*
 * Checks two linear menus on a bare Robolectric Activity. DefaultLinearMenu lists the reasons
 * added with addItem, and the picked row's tag and text reach its ItemClickListener.
 * CategoryMenu's list starts with one header row, and its positions after the header map onto its
 * items. After a pick, idling the main looper lets the menu's dismissal run before isShowing is
 * checked.
 */
package com.qq.reader.view.linearmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job: the comment report menu slides up with its reasons, and the reason picked is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class LinearMenuJobTest {

    @Test
    public void menuShowsItemsAndReportsThePickedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DefaultLinearMenu menu = new DefaultLinearMenu(activity);
        // clearItems runs first, so the count of 3 checked below covers only the items added here.
        menu.clearItems();
        menu.addItem(2, "广告及垃圾信息", null);
        menu.addItem(5, "灌水", null);
        menu.addItem(3, "反动", null);
        final List<String> picked = new ArrayList<>();
        menu.setOnItemClickListener(new BaseLinearMenu.ItemClickListener() {
            @Override
            public boolean onItemClick(int tag, Bundle extraData) {
                picked.add(tag + ":" + menu.getItemText(tag));
                return false;
            }
        });
        menu.show();
        assertTrue(menu.isShowing());

        ListView list = menu.listView;
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is the second item added, with tag 5, so the listener records "5:灌水".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, picked.size());
        assertEquals("5:灌水", picked.get(0));
        assertFalse(menu.isShowing());
    }

    @Test
    public void rowsBelowAHeaderReportTheirOwnItemAndTheHeaderNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CategoryMenu menu = new CategoryMenu(activity);
        menu.addItem(7, "移出分组", null);
        menu.addItem(9, "删除", null);
        final List<Integer> picked = new ArrayList<>();
        menu.setItemClickListener(new BaseLinearMenu.ItemClickListener() {
            @Override
            public boolean onItemClick(int id, Bundle extras) {
                picked.add(id);
                return true;
            }
        });
        menu.show();

        ListView list = menu.listView;
        assertEquals(1, list.getHeaderViewsCount());
        // Position 0 is the header row: no item is reported and the menu stays open.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertTrue(picked.isEmpty());
        assertTrue(menu.isShowing());

        // With one header, position 2 is the second item, id 9; id 7 sits at position 1.
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(9), picked);
        assertFalse(menu.isShowing());
    }
}
