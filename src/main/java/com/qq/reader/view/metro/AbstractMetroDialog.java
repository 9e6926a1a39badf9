/*
 * Base for a dimmed dialog that shows a titled list of MetroItem entries. The constructor inflates
 * the category_dialog layout, finds the title and list views and stores the items. It then calls
 * setupList, which a subclass implements to attach an adapter to listView. The title text is set
 * only after setupList returns. Callers register an ItemChooseListener through setListener to
 * learn which item was picked.
 */
package com.qq.reader.view.metro;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.view.BaseDialog;

import java.util.ArrayList;

public abstract class AbstractMetroDialog extends BaseDialog
{
    
    protected TextView titleView;
    
    protected ListView listView;
    
    protected ArrayList<MetroItem> items;
    
    protected ItemChooseListener listener = null;
    
    /**
     * 地铁图ItemChoose回调
     */
    public interface ItemChooseListener
    {
        public void onItemChoose(MetroItem item);
    }
    
    /**
     * 初始化
     */
    public AbstractMetroDialog(Activity activity, int panelWidth, String title,
            String defaultName, ArrayList<MetroItem> items)
    {
        initDialog(activity, null, R.layout.category_dialog, true, false, true);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        titleView = (TextView)dialog.findViewById(R.id.category_op_name);
        listView = (ListView)dialog.findViewById(R.id.category_list);
        this.items = items;
        // setupList runs inside this constructor, before any subclass field initializers have run,
        // so it may rely only on listView, items and its own arguments.
        setupList(activity, panelWidth, defaultName);
        titleView.setText(title);
    }
    
    public void setListener(ItemChooseListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * 处理列表，实现时需要在此方法中调用setAdapter来完成对列表容器的初始化
     * 
     * @param activity
     *            上下文对象
     * @param panelWidth
     *            列表可用容器宽度
     * @param defaultName
     *            在某些情况下有默认项加入，此为默认项名称
     */
    protected abstract void setupList(Activity activity, int panelWidth,
            String defaultName);
}
