/*
 * Grid cell for the metro list: a relative layout holding a name text and a selection marker
 * image. initViews must run after inflation and before the setters, because the setters use the
 * child views it looks up; the adapter does this for each new cell. setPosition stores the item
 * index as the view tag, which the adapter's click handler reads.
 */
package com.qq.reader.view.metro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

public class MetroItemView extends HookRelativeLayout
{
    TextView nameView;
    
    ImageView selectedView;
    
    public MetroItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void initViews()
    {
        nameView = (TextView)findViewById(R.id.category_name);
        selectedView = (ImageView)findViewById(R.id.category_selected);
    }
    
    public void setPosition(int i)
    {
        setTag(new Integer(i));
    }
    
    public void setDisplayName(String s)
    {
        nameView.setText(s);
    }
    
    public void setTextViewBackground(Drawable background)
    {
        nameView.setBackgroundDrawable(background);
    }
    
    public void setTextViewBackgroundRes(int resId)
    {
        nameView.setBackgroundResource(resId);
    }
    
    @Override
    public void setSelected(boolean selected)
    {
        // Only the marker's visibility changes; INVISIBLE keeps its space, so the layout does not
        // shift.
        if (selected)
        {
            selectedView.setVisibility(VISIBLE);
        }
        else
        {
            selectedView.setVisibility(INVISIBLE);
        }
    }
    
}
