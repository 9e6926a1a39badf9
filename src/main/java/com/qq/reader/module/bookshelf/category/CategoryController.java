/*
 * Validates category names and turns add, rename and remove requests into MarkDbHandler calls,
 * reporting each outcome to the UI by posting a Message to the Handler given at construction. The
 * counting and listing methods are plain reads from the same MarkDbHandler singleton. Each
 * rejected or failed add or rename, and each failed remove, sends what 20001 with a text from the
 * Context's resources in obj. Successes send 20005, 20002 or 20006, and only the rename case
 * carries a payload, the new name. Nothing is cached, so every call reads the current database
 * state.
 */
package com.qq.reader.module.bookshelf.category;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qq.reader.R;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.readengine.model.ModelConstants;
import com.qq.reader.view.metro.MetroItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryController {
    private Context context;
    private Handler handler;

    public CategoryController(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

    }

    /**
     * Returns -1 rather than 0 when MarkDbHandler gives null, which keeps a missing list apart
     * from an empty one.
     */
    public int countCloudCategories() {
        List<Mark> list = MarkDbHandler.getInstance().getCloudMarks();
        if (list != null)
            return list.size();
        else
            return -1;
    }

    /**
     * Same -1 convention as countCloudCategories, applied to local marks.
     */
    public int countLocalCategories() {
        List<Mark> list = MarkDbHandler.getInstance().getLocalMarks();
        if (list != null)
            return list.size();
        else
            return -1;
    }

    public int getBookCount(int itemId) {
        // The combined id also counts the books of SYSTEM_ITEM_SECOND: if the combined id holds 3
        // books and SYSTEM_ITEM_SECOND holds 2, the result is 5.
        if (itemId == ModelConstants.COMBINED_TYPE) {
            return MarkDbHandler.getInstance().getCategoryBookCount(itemId)
                    + MarkDbHandler.getInstance().getCategoryBookCount(ModelConstants.SYSTEM_ITEM_SECOND);
        } else {
            return MarkDbHandler.getInstance().getCategoryBookCount(itemId);
        }
    }

    public ArrayList<MetroItem> getMetroItems() {
        return MarkDbHandler.getInstance().getCategoryItems();
    }

    public ArrayList<MetroItem> getMetroItemsWithoutSystem() {
        ArrayList<MetroItem> items = MarkDbHandler.getInstance().getCategoryItems();
        ArrayList<MetroItem> result = new ArrayList<MetroItem>();
        // Drops the two system items by id and keeps every other item in its original order.
        for (MetroItem item : items) {
            if (item.getId() == ModelConstants.SYSTEM_ITEM_FIRST) {
                continue;
            }
            if (item.getId() == ModelConstants.SYSTEM_ITEM_SECOND) {
                continue;
            }
            result.add(item);
        }
        return result;
    }

    public boolean addCategory(String categoryName) {

        boolean duplicate = false;

        // A null or empty name is rejected before any database read, and the method then falls
        // through to return false.
        if (categoryName == null || categoryName.length() == 0) {
            Message msg = Message.obtain();
            msg.what = 20001;
            msg.obj = context.getResources().getString(R.string.toast_catgory_null_name);
            handler.sendMessage(msg);
        } else {
            List<MetroItem> list = MarkDbHandler.getInstance().getCategoryItems();
            // The duplicate test is an exact, case-sensitive match against each item's getName().
            for (MetroItem item : list) {
                if (item.getName().equals(categoryName)) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) {
                Message msg = Message.obtain();
                msg.what = 20001;
                msg.obj = context.getResources().getString(R.string.toast_catgory_duplicate);
                handler.sendMessage(msg);
            } else {
                // Only this branch returns true. Success posts 20005 with no payload and a 300 ms
                // delay, while every other outcome here is sent at once.
                if (MarkDbHandler.getInstance().addCategory(categoryName)) {
                    Message msg = Message.obtain();
                    msg.what = 20005;
                    handler.sendMessageDelayed(msg, 300);
                    return true;
                } else {
                    Message msg = Message.obtain();
                    msg.what = 20001;
                    msg.obj = context.getResources().getString(R.string.toast_catgory_error);
                    handler.sendMessage(msg);
                }

            }
        }
        return false;
    }

    public void renameCategory(String oldName, String name) {
        if (name == null || name.length() == 0) {
            Message msg = Message.obtain();
            msg.what = 20001;
            msg.obj = context.getResources().getString(R.string.toast_catgory_null_name);
            handler.sendMessage(msg);
        } else {
            boolean duplicate = false;
            List<MetroItem> list = MarkDbHandler.getInstance().getCategoryItems();
            for (MetroItem item : list) {
                // Unlike addCategory, this compares against getDisplayName(), and any item whose
                // display name equals the new name, the renamed one included, counts as a
                // duplicate.
                if (item.getDisplayName().equals(name)) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) {
                Message msg = Message.obtain();
                msg.what = 20001;
                msg.obj = context.getResources().getString(R.string.toast_catgory_duplicate);
                handler.sendMessage(msg);
            } else {
                if (MarkDbHandler.getInstance().renameCategory(oldName, name)) {
                    Message msg = Message.obtain();
                    msg.what = 20002;
                    // The new name travels in obj, and no resource text is attached on success.
                    msg.obj = name;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 20001;
                    msg.obj = context.getResources().getString(R.string.toast_catgory_error);
                    handler.sendMessage(msg);
                }
            }
        }
    }

    public void removeCategory(String categoryName) {
        // A null or empty name is ignored without posting any message.
        if (categoryName != null && categoryName.length() != 0) {
            if (MarkDbHandler.getInstance().removeCategory(categoryName)) {
                Message msg = Message.obtain();
                msg.what = 20006;
                handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = 20001;
                msg.obj = context.getResources().getString(R.string.toast_catgory_error);
                handler.sendMessage(msg);
            }
        }
    }

}
