/*
 * Caches child view lookups per root view in a SparseArray stored as the root's tag under
 * R.string.view_holder_key, so repeated findCachedView calls for an id skip findViewById.
 * hasCachedView only inspects that cache and never searches the view tree.
 */
package com.qq.reader.common.utils;

import android.util.SparseArray;
import android.view.View;

import com.qq.reader.R;

public class ViewHolderUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findCachedView(View root, int id) {
        if (root == null) {
            return null;
        }
        SparseArray<View> holder = (SparseArray<View>) root
                .getTag(R.string.view_holder_key);
        if (holder == null) {
            holder = new SparseArray<View>();
            root.setTag(R.string.view_holder_key, holder);
        }
        View view = holder.get(id);
        if (view == null) {
            view = root.findViewById(id);

            // A null result is stored too, but since get then returns null again, the search is
            // repeated on the next call.
            holder.put(id, view);
        }
        return (T) view;
    }

    @SuppressWarnings("unchecked")
    public static boolean hasCachedView(View root, int id) {
        SparseArray<View> holder = (SparseArray<View>) root.getTag(R.string.view_holder_key);
        boolean ret = false;
        if (holder != null) {
            if (holder.get(id) != null) {
                ret = true;
            }
        }
        return ret;
    }

}
