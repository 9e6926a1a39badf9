/*
 * A horizontally scrolling strip of check boxes, one per category, each labelled with its name and
 * count, in which at most the item at selectPosition is checked. setData copies a list into the
 * field the adapter reads and refreshes every row. Binding checks the selected item and makes it
 * unclickable, so it cannot be unchecked by tapping. Checking another item moves selectPosition to
 * it, refreshes all rows so the old one unchecks, and reports that item's category id and position
 * to the listener. getFirstItemPosition and getFirstItemOffset report the scroll state in the same
 * position-and-offset form that scrollToItem takes.
 */
package com.qq.reader.module.booklist.detail.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.booklist.detail.model.BookListCategory;
import com.qq.reader.statistics.hook.view.HookFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HorizontalSizer extends HookFrameLayout {
  private List<BookListCategory> data = new ArrayList<>();
  private SizerAdapter adapter;
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private OnItemSelectedListener onItemSelectedListener;
  /**
   * Starts at 0, so the first item shows as checked until this changes; it is never checked
   * against the data size.
   */
  private int selectPosition = 0;

  public HorizontalSizer(Context context) {
    this(context, null);
  }

  public HorizontalSizer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HorizontalSizer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  private void initViews() {
    adapter = new SizerAdapter();

    recyclerView = new RecyclerView(getContext(), null);
    layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);

    addView(recyclerView);
  }

  /**
   * A null list keeps the current items but still refreshes. Otherwise the elements are copied
   * into the internal list, so later changes to the caller's list are not seen.
   */
  public void setData(List<BookListCategory> datas) {
    if (datas != null) {
      this.data.clear();
      this.data.addAll(datas);
    }
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Returns the live internal list, not a copy.
   */
  public List<BookListCategory> getData() {
    return data;
  }

  /**
   * layoutManager is created in initViews, which every constructor reaches, so it is set by the
   * time this can be called.
   */
  public void scrollToItem(int position, int offset) {
    layoutManager.scrollToPositionWithOffset(position, offset);
  }

  public int getFirstItemPosition() {
    return layoutManager == null ? 0 : layoutManager.findFirstVisibleItemPosition();
  }

  /**
   * Returns the left edge of the first visible item relative to the RecyclerView, for example -40
   * when that item is scrolled 40px out of view. Returns 0 when no item view is found at that
   * position.
   */
  public int getFirstItemOffset() {
    int offset = 0;
    if (layoutManager != null) {
      int position = layoutManager.findFirstVisibleItemPosition();
      View view = layoutManager.findViewByPosition(position);
      if (view != null) {
        offset = view.getLeft();
      }
    }
    return offset;
  }

  public int getSelectPosition() {
    return selectPosition;
  }

  /**
   * Has no bounds check and does not notify the listener.
   */
  public void setSelectPosition(int selectPosition) {
    this.selectPosition = selectPosition;
    adapter.notifyDataSetChanged();
  }


  public void setOnItemSelectedListener(OnItemSelectedListener listener) {
    this.onItemSelectedListener = listener;
  }

  public interface OnItemSelectedListener {
    void onItemSelected(int categoryId, int position);
  }

  class SizerAdapter extends RecyclerView.Adapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItem((SizerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItem(parent, viewType);
    }

    public SizerViewHolder createItem(ViewGroup parent, int type) {
      return new SizerViewHolder(
              LayoutInflater.from(getContext())
                      .inflate(R.layout.booklist_detail_sizer_item, parent, false));
    }

    public void bindItem(SizerViewHolder holder, int position) {
      // Stored so the check listener, which is attached once per holder, acts on the item the
      // holder shows now.
      holder.position = position;

      CheckBox view = holder.checkBox;
      BookListCategory category = data.get(position);
      view.setText(category.getCategoryName() + "(" + category.getCount() + ")");
      view.setChecked(position == selectPosition);
      // Must come after setChecked. setChecked fires the change listener, and when this is the
      // selected position the listener's else branch makes the box clickable again.
      view.setClickable(position != selectPosition);

      // the last item gets a wider right margin
      if (position == getItemCount() - 1) {
        holder.itemView.setPadding(0, 0, DisplayUtils.dp2px(16.0F), 0);
      } else {
        holder.itemView.setPadding(0, 0, DisplayUtils.dp2px(6.0F), 0);
      }
    }

    @Override
    public int getItemCount() {
      return data.size();
    }
  }

  class SizerViewHolder extends RecyclerView.ViewHolder {
    int position;
    CheckBox checkBox;

    SizerViewHolder(View itemView) {
      super(itemView);

      checkBox = (CheckBox) itemView.findViewById(R.id.tv_name);
      // Runs for taps and also for the setChecked call in bindItem. It only changes the selection
      // when the box becomes checked at a position other than selectPosition.
      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked && position != selectPosition) {

            // Refreshes all rows so the previously selected item rebinds as unchecked and
            // clickable.
            adapter.notifyDataSetChanged();
            selectPosition = position;
            checkBox.setClickable(false);

            if (onItemSelectedListener != null) {
              // Passes the category id of the item at this holder's bound position.
              onItemSelectedListener.onItemSelected(data.get(position).getCategoryId(), position);
            }
          } else {
            checkBox.setClickable(true);
          }
        }
      });
    }
  }
}
