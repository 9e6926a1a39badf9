/*
 * Shows bookmarks as a list with one row per chapter: addMarks files each mark under its chapter
 * id in a SparseArray, getCount and getItem read that array by position, and getView draws a
 * chapter header with one child view per mark. SparseArray keeps its keys ascending, so rows run
 * from the lowest chapter id up. Taps and long presses go to the BookmarkActionListener, which
 * must be set before the list is touched, and addMarks must run before removeMark.
 */
package com.qq.reader.module.bookchapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.module.bookstore.qweb.fragment.BookmarkActionListener;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签适配器
 */
public class BookmarkAdapter extends BaseAdapter {
  // Mark数组，按章节号归类
  private SparseArray<List<Mark>> marksByChapter;
  private List<Mark> marks;

  private Context context;

  private BookmarkActionListener listener;

  public BookmarkAdapter(Context context) {
    super();
    this.context = context;
    this.marks = new ArrayList<Mark>();
  }

  public void setListener(BookmarkActionListener listener) {
    this.listener = listener;
  }

  /**
   * Every mark must be a UserMark. Marks join any existing chapter list, so a second call adds to
   * the groups. Example: marks in chapters 3, 1, 3 give keys 1 and 3, so row 0 holds one mark and
   * row 1 holds two.
   */
  public void addMarks(List<Mark> marks) {
    if (marks == null || marks.size() == 0)
      return;
    this.marks = marks;

    if (marksByChapter == null) {
      marksByChapter = new SparseArray<List<Mark>>();
    }

    for (Mark mark : marks) {
      int chapterId = ((UserMark) mark).getChapterId();
      if (marksByChapter.indexOfKey(chapterId) >= 0) {
        List<Mark> list = marksByChapter.get(chapterId);
        list.add(mark);
        marksByChapter.put(chapterId, list);
      } else {
        List<Mark> list = new ArrayList<Mark>();
        list.add(mark);
        marksByChapter.put(chapterId, list);
      }
    }
  }

  /**
   * The mark's chapter must already be a key, or list is null; an emptied chapter is removed,
   * dropping one row. The view is not refreshed here.
   */
  public void removeMark(Mark mark) {
    int chapterId = ((UserMark) mark).getChapterId();
    List<Mark> list = marksByChapter.get(chapterId);
    list.remove(mark);
    if (list.size() > 0) {
      marksByChapter.put(chapterId, list);
    } else {
      marksByChapter.remove(chapterId);
    }

  }

  @Override
  public int getCount() {
    if(marksByChapter == null){
      return 0;
    }else{
      synchronized (marksByChapter) {
        return marksByChapter.size();
      }
    }
  }

  @Override
  public Object getItem(int position) {
    // Out-of-range positions give null; otherwise the result is the chapter's List<Mark>.
    if(position >= getCount() || position < 0)
      return null;
    synchronized (marksByChapter) {
      int key = marksByChapter.keyAt(position);
      return marksByChapter.get(key);
    }
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // convertView is not reused: a fresh group layout is inflated each time, so children from an
    // earlier binding never pile up.
    LayoutInflater layoutInflater = LayoutInflater.from(this.context);
    LinearLayout p = (LinearLayout) (convertView = layoutInflater.inflate(
        R.layout.bookmarklistgroup, null));
    final List<Mark> markList = (List<Mark>) getItem(position);
    TextView title = (TextView) convertView.findViewById(R.id.title);
    // The header shows the chapter id number itself.
    title.setText("" + marksByChapter.keyAt(position) + "");
    for (final Mark mark : markList){
      View item = layoutInflater.inflate(
          R.layout.bookmarklistitem, null);

      TextView percentTime = (TextView) item.findViewById(R.id.percentTime);
      TextView content = (TextView) item.findViewById(R.id.content);
      TextView percent = (TextView) item.findViewById(R.id.percent);
      percentTime.setText(DisplayUtils.formatTime(mark.getOperateTime() / 1000));
      percent.setText(mark.getPercentStr());
      content.setText(mark.getDescriptionStr());

      item.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onClick(mark);
          StatProxy.onClick(v);
        }
      });

      item.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          listener.onLongClick(mark);
          // Returning false leaves the long press unconsumed.
          return false;
        }
      });
      p.addView(item);
    }
    return convertView;
  }
}
