/*
 * Shows a confirmation dialog for removing one category, built on BaseDialog. Its title wraps the
 * item's display name between two resource strings. The confirm button hands that same item to the
 * OnRemoveListener before closing, while cancel only closes. Both buttons report the click to
 * StatProxy after closing.
 */
package com.qq.reader.module.bookshelf.category;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.metro.MetroItem;

public class CategoryRemoveDialog extends BaseDialog {
    
    OnRemoveListener listener;
    
    TextView titleView;
    
    Button sureButton;
    Button cancelButton;
    
    public CategoryRemoveDialog(Activity activity, final MetroItem item){
        // The view is built only while BaseDialog has no dialog yet. setListener must be called
        // before the user can press confirm, since the click handler calls the listener without a
        // null check.
        if (dialog == null) {
            initDialog(activity, null, R.layout.category_dialog_remove, true, false, true);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            titleView = (TextView) dialog.findViewById(R.id.text_op_name);
            StringBuffer title = new StringBuffer().append(activity.getResources().getString(R.string.txt_catgory_one_remove_1)).append(item.getDisplayName()).append(activity.getResources().getString(R.string.txt_catgory_one_remove_2));
            titleView.setText(title.toString());
            sureButton = (Button) dialog.findViewById(R.id.sureButton);
            sureButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View paramView)
                {
                    // The listener runs before cancel(), so it sees the item while the dialog is
                    // still open.
                    listener.onRemove(item);
                    cancel();
                    StatProxy.onClick(paramView);
                }
            });
            cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View paramView)
                {
                    cancel();
                    StatProxy.onClick(paramView);
                }
            });
        }
    }
    
    public void setListener(OnRemoveListener listener){
        this.listener = listener;
    }

    public static interface OnRemoveListener{
        public void onRemove(MetroItem item);
    }

}
