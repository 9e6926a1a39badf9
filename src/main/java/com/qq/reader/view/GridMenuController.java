/*
 * Wraps a GridView and its TabAdapter so callers can fill, size, select and refresh a row of tabs
 * without touching the adapter directly. The constructor binds the adapter to the grid. Item,
 * listener and selection calls go to the adapter, while column count and visibility go to the
 * grid. refresh makes the grid rebuild its views from the adapter's current lists.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.GridView;

/**
 * 页面标签Tab控制器
 */
public class GridMenuController
{
	private Context context;
	
	private GridView gridView;
	
	private TabAdapter adapter;
	
	public GridMenuController(Activity context, GridView gridView, TabAdapter adapter){
		
		this.context = context;
		this.gridView = gridView;
		this.adapter = adapter;
		this.gridView.setAdapter(this.adapter);
		
	}
	
	public void setOnIndexListener(IndexListener listener){
		if(adapter != null){
			adapter.setListener(listener);
		}
	}
	
	public void setColumns(int columns){
		this.gridView.setNumColumns(columns);
	}
	
	public void addItem(int id, String item){
		if(adapter != null){
			adapter.addItem(id, item, null, false);
		}
	}

	/**
	 * Each positions value becomes the id of the item at the same index, so positions must be at
	 * least as long as items; the column count then equals positions.length.
	 */
	public boolean setItems(int[] positions, String[] items)
	{
		int i = 0;
		for(String item : items){
			adapter.addItem(positions[i++], item, null, false);
		}
		this.gridView.setNumColumns(positions.length);
		return true;
	}
	
	public void clear(){
		if(adapter != null){
			adapter.clear();
		}
	}
	
	public void setVisible(boolean visible){
		this.gridView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setSelected(int selected){
		if(adapter != null){
			adapter.setSelected(selected);
		}
	}
	
	public int getSelected(){
		return adapter != null ? adapter.getSelected() : 0;
	}
	
	public void refresh(){
		if(adapter != null){
			adapter.notifyDataSetInvalidated();
		}
	}
	
	/**
	 * Receives the tab's id as passed to addItem, not its position in the grid.
	 */
	public interface IndexListener{
		
		public void onIndexSelected(int index);
		
	}
	
	
}
