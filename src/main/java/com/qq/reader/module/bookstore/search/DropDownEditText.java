/*
 * Wraps an EditText with a non-focusable PopupWindow that holds a ListView of suggestions and sits
 * under the field. The list opens or closes only when the adapter reports a data change. It also
 * closes on focus loss, on a row tap and on detachment. A tapped row may rewrite the field's text
 * through the adapter before the outside item listener is called.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A text field with a list of suggestions dropping down under it while it has focus and its
 * adapter has rows. A tapped row puts its text (ItemTextProvider, when it gives one) into the
 * field and goes to the item listener.
 */
public class DropDownEditText extends EditText {

    /** The text a row puts into the field; null leaves the field as it is. */
    public interface ItemTextProvider {
        CharSequence getItemText(int position);
    }

    /** An adapter that handles its rows' taps itself is given the list. */
    public interface ListViewBinder {
        void setListView(ListView listView);
    }

    /** Told when the list is made. */
    public interface ListViewCallback {
        void onListViewCreated(ListView listView);
    }

    private final ListView listView;
    private final PopupWindow popup;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    public DropDownEditText(Context context) {
        this(context, null);
    }

    public DropDownEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setBackgroundColor(0xFFFFFFFF);
        // The last argument makes the popup non-focusable, so typing stays in the field while the
        // list is open.
        popup = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Lets the popup work together with the soft keyboard that the field keeps open.
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter instanceof ItemTextProvider) {
                    CharSequence text = ((ItemTextProvider) adapter).getItemText(position);
                    // A null or empty text leaves what the user typed; otherwise the cursor goes
                    // after the new text.
                    if (text != null && text.length() > 0) {
                        setText(text);
                        setSelection(text.length());
                    }
                }
                // The list is closed before the outside listener runs, so that listener may open
                // it again.
                dismissDropDown();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    /**
     * adapter must not be null, since an observer is registered on it; each call hooks a new
     * observer to the given adapter.
     */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        if (adapter instanceof ListViewBinder) {
            ((ListViewBinder) adapter).setListView(listView);
        }
        if (adapter instanceof ListViewCallback) {
            ((ListViewCallback) adapter).onListViewCreated(listView);
        }
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Reads the field, not the argument, so it checks the current adapter: a change to
                // 3 rows while focused shows the list, while 0 rows or no focus hides it.
                if (DropDownEditText.this.adapter.getCount() > 0 && hasFocus()) {
                    showDropDown();
                } else {
                    dismissDropDown();
                }
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public ListView getListView() {
        return listView;
    }

    public void showDropDown() {
        // Without a window token the field is not attached and showing would fail, so the call is
        // skipped.
        if (!popup.isShowing() && getWindowToken() != null) {
            popup.showAsDropDown(this);
        }
    }

    public void dismissDropDown() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isDropDownShowing() {
        return popup.isShowing();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Gaining focus does not open the list; only a later data change does.
        if (!focused) {
            dismissDropDown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissed before detaching so the popup is not left open without its anchor.
        dismissDropDown();
        super.onDetachedFromWindow();
    }
}
