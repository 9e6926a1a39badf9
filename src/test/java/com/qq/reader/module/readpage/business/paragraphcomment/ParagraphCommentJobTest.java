package com.qq.reader.module.readpage.business.paragraphcomment;

import com.qq.reader.start.ProgramHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.readpage.business.paragraphcomment.card.ParagraphCommentCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.StandInServer;

/**
 * An online chapter's commented paragraph shows its count in the reading screen's menu (the server
 * counts three comments on the first paragraph of chapter 1 of book 1002); tapped, its comment page
 * opens over the page: the most agreed comment under "hot", then all three, newest first. A signed-in
 * reader replies to one from its menu, the reply heads the list of all and the menu counts four; the
 * input bar writes a private comment of the reader's own, which the reader's count takes in (five)
 * and a guest's does not (four).
 */
@RunWith(RobolectricTestRunner.class)
public class ParagraphCommentJobTest {

    @Test
    public void aParagraphsCountOpensItsComments() throws Exception {
        StandInServer.shared();
        OnlineTag tag = new OnlineTag("1002", "/online/1002", 0L).setBookName("Numbers in the Garden").setCurChapterId(1);
        OnlineTagDao.getInstance().saveTag(tag);
        new File(tag.getFilePath()).delete();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPageActivity.class)
                .putExtra("filepath", "/online/1002").putExtra("com.qq.reader.fromonline", true);
        ViewGroup content = open(intent);
        TextView item = menuItem(content, "段评 3");
        assertNotNull(item);
        item.performClick();

        ListAdapter adapter = null;
        ListView list = null;
        for (int i = 0; i < 200 && (adapter == null || adapter.getCount() <= list.getFooterViewsCount()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null) {
                list = (ListView) popup.getContentView().findViewById(R.id.webpage_popupmenu_listview);
                adapter = list.getAdapter();
            }
        }
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(4, adapter.getCount() - list.getFooterViewsCount());
        assertEquals("Spirals everywhere once you look.", comment(adapter, 0).replyContent);
        assertEquals("Fibonacci again!", comment(adapter, 1).replyContent);
        assertEquals("Spirals everywhere once you look.", comment(adapter, 3).replyContent);
        View row = adapter.getView(1, null, list);
        assertNotNull(find(row, "Fibonacci again!"));
        assertNotNull(find(adapter.getView(1, null, list), "全部 (3)"));

        ProgramHost.loginByPhone();
        String repliedTo = comment(adapter, 2).userName;
        adapter.getView(2, null, list).findViewById(R.id.rl_root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.list);
        menu = menu != null ? menu : firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals("回复", menu.getAdapter().getItem(0));
        menu.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog remark = ShadowDialog.getLatestDialog();
        PopupWindow comments = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // the note's border panel shows the reader's borders; a free one is put on
        View plain = borderSlot(remark, "素笺");
        assertEquals(View.GONE, plain.findViewById(R.id.selected_iv).getVisibility());
        plain.performClick();
        remark.findViewById(R.id.iv_border).performClick();
        ((EditText) remark.findViewById(R.id.remark_edit_text)).setText("Me too!");
        remark.findViewById(R.id.profile_header_right_button).performClick();
        for (int i = 0; i < 200 && adapter.getCount() - list.getFooterViewsCount() < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Me too!", comment(adapter, 1).replyContent);
        assertEquals(repliedTo, comment(adapter, 1).replyNickName);
        // the menu shows the count the server has now
        assertNotNull(menuItem(content, "段评 4"));
        ShadowDialog.getLatestDialog().dismiss();

        comments.getContentView().findViewById(R.id.tv_input_hint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog write = ShadowDialog.getLatestDialog();
        // the border put on is in use when the next note's panel opens
        assertEquals(View.VISIBLE, borderSlot(write, "素笺").findViewById(R.id.selected_iv).getVisibility());
        write.findViewById(R.id.iv_border).performClick();
        write.findViewById(R.id.iv_lock).performClick();
        ((EditText) write.findViewById(R.id.remark_edit_text)).setText("Spirals in pine cones too.");
        write.findViewById(R.id.profile_header_right_button).performClick();
        assertNotNull(menuItem(content, "段评 5"));
        ShadowDialog.getLatestDialog().dismiss();

        // the comment was private: the writer's alone, a guest is not counted it
        LoginManager.logoutWithMessage(null);
        assertNotNull(menuItem(open(intent), "段评 4"));
    }

    /** Back on the note dialog closes it when it is empty; with text it asks first, over the dialog. */
    @Test
    public void backOnTheNoteDialogAsksBeforeItDropsText() throws Exception {
        StandInServer.shared();
        OnlineTag tag = new OnlineTag("1002", "/online/1002", 0L).setBookName("Numbers in the Garden").setCurChapterId(1);
        OnlineTagDao.getInstance().saveTag(tag);
        new File(tag.getFilePath()).delete();
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        host.openActivity(ReaderPageActivity.class.getName(), "filepath=/online/1002&com.qq.reader.fromonline=b:true");
        for (int round = 0; round < 2; round++) {
            host.touch(0.5f, 0.5f);
            // the menu's third item: 段评 and the count
            host.tap("menu_name#3");
            host.tap("tv_input_hint");
            if (round == 1) {
                host.type("remark_edit_text", "Spirals");
            }
            host.back();
        }
        assertNotNull(host.find("退出后已编辑的内容将无法保存"));
        assertEquals("Spirals", ((EditText) host.find("remark_edit_text")).getText().toString());
        host.tap("退出");
        assertNull(host.find("remark_edit_text"));
    }

    /** the reading screen, once its page shows */
    private static ViewGroup open(Intent intent) throws Exception {
        ReaderPageActivity reader = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) reader.findViewById(android.R.id.content);
        for (int i = 0; i < 200 && content.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return content;
    }

    /** taps the page until its menu shows the item with the text (the counts come back first), menu left open */
    private static TextView menuItem(ViewGroup content, String text) throws Exception {
        TextView item = null;
        for (int i = 0; i < 100 && item == null; i++) {
            content.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog menu = ShadowDialog.getLatestDialog();
            item = find(menu.getWindow().getDecorView(), text);
            if (item == null) {
                menu.dismiss();
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return item;
    }

    /** opens the note dialog's border panel and waits for its borders: the border slot with the name */
    private static View borderSlot(Dialog note, String name) throws Exception {
        note.findViewById(R.id.iv_border).performClick();
        TextView found = null;
        for (int i = 0; i < 200 && found == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            found = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), name);
        }
        return (View) found.getParent();
    }

    private static com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment comment(ListAdapter adapter, int i) {
        return ((ParagraphCommentCard) adapter.getItem(i)).getData();
    }

    private static ListView firstList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
