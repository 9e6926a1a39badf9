package com.qq.reader.start;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.BookShelfFragment;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.login.helper.PhoneLoginHelper;
import com.qq.reader.framework.mark.LocalMark;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookShelfTabTest {

    @After
    public void closeDatabase() {
        MarkDbHandler.getInstance().deleteMark("/sdcard/books/story.txt");
        MarkDbHandler.reset();
    }

    @Test
    public void loginReloadsTheBookshelf() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("bookstand_tab") instanceof BookShelfFragment);
        ListView list = (ListView) home.findViewById(R.id.bookshelf_list);
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());

        MarkDbHandler.getInstance().addMark(new LocalMark("story.txt", "/sdcard/books/story.txt", 4096, 2, true), true);
        Context app = ReaderApplication.getApplicationImp();
        LoginDefine.setLoginType(app, 51);
        LoginDefine.setYwGuid(app, "800000000042");
        LoginDefine.setYwKey(app, "key42");
        PhoneLoginHelper.getInstance().onLoginSuccess(51, false, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void tappedBookOpensOnTheReadingScreen() {
        MarkDbHandler.getInstance().addMark(new LocalMark("story.txt", "/sdcard/books/story.txt", 4096, 2, true), true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) home.findViewById(R.id.bookshelf_list);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ReaderPageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/books/story.txt", started.getStringExtra("filepath"));
    }
}
