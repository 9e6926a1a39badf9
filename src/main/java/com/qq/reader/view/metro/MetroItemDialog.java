/*
 * Concrete metro dialog that shows its items through a MetroItemAdapter. A click on a cell
 * forwards the item to the dialog's ItemChooseListener and then cancels the dialog.
 */
package com.qq.reader.view.metro;

import android.app.Activity;

import java.util.ArrayList;

public class MetroItemDialog extends AbstractMetroDialog
{
    
    protected MetroItemAdapter adapter;
    
    public MetroItemDialog(Activity activity, int panelWidth, String title,
            String defaultName, ArrayList<MetroItem> items)
    {
        super(activity, panelWidth, title, defaultName, items);
    }
    
    @Override
    protected void setupList(Activity activity, int panelWidth,
            String defaultName)
    {
        // Cells are inflated with the application context, and the column count is fixed here from
        // panelWidth.
        adapter = new MetroItemAdapter(activity.getApplicationContext(),
                panelWidth);
        adapter.setItems(items, defaultName);
        listView.setAdapter(adapter);
        adapter.setItemClickListener(new MetroItemClickListener()
        {
            
            @Override
            public void onClick(MetroItem item)
            {
                // A listener must already be set through setListener when a cell is clicked.
                listener.onItemChoose(item);
                cancel();
            }
        });
    }
}
