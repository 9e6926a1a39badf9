/*
 * An adapter over its own list of Marks that shows each one as a chapter row with download,
 * purchase, free, mark-level and current-chapter state. getChapterPosition searches this list for
 * the row that contains a read position and stores it in curIndex, which getView compares with
 * each position. With checkDownloaded off, every row shows as downloaded and purchased. With it
 * on, a row counts as downloaded when its percent string parses to a positive integer, and the
 * purchase state follows the setAllBought flag.
 */
package com.qq.reader.module.bookchapter.chaptermark;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.ChapterAdapterItem;
import com.qq.reader.module.bookchapter.ChapterBaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

public class MarkListAdapter extends ChapterBaseAdapter {
    private final ArrayList<Mark> marks = new ArrayList<Mark>();

    private boolean checkDownloaded;
    private boolean purchased;
    /**
     * Holds the highlighted row; getChapterPosition writes it, and setCurrentPosition overrides it
     * directly.
     */
    private long curIndex;

    @Override
    public long getChapterPosition(long encodePosition, int pageOffSet) {
        long minIndex = 0;
        int index = 0;
        long offset = 0;
        boolean located = false;
        if (marks.size() == 0) {
            return offset;
        }
        if (marks.size() == 0) {
            return offset;
        }
        // Scans in list order until it finds the first mark that starts at or after the position,
        // or a mark with a negative start point. Either stop makes the previous row current,
        // except that an exact match makes the matched row current.
        while (index < marks.size()) {
            Mark mark = marks.get(index);
            if (mark.getStartPoint() >= encodePosition) {
                if (mark.getStartPoint() == encodePosition) {
                    curIndex = index;
                    located = true;
                } else {
                    curIndex = index - 1;
                    // Clamps the -1 that a stop at index 0 would produce, so the first row is
                    // chosen.
                    if (curIndex <= 0) {
                        curIndex = minIndex;
                    }
                    located = true;
                }
                break;
            } else if (mark.getStartPoint() < 0) {
                curIndex = index - 1;
                if (curIndex <= 0) {
                    curIndex = minIndex;
                }
                located = true;
                break;
            }
            index++;
        }
        // No stop means the position lies beyond every mark, so the last row becomes current; an
        // empty list returns 0 early and leaves curIndex untouched.
        if (!located) {
            offset = marks.size() - 1;
            if (offset <= 0) {
                offset = 0;
            }
            curIndex = offset;
        }
        return curIndex;
    }

    @Override
    public int getCount() {
        return marks.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions equal to the count pass this check, so get throws IndexOutOfBoundsException
        // for them.
        if (position <= this.getCount() && position >= 0) {
            return marks.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterAdapterItem cai;
        if (convertView == null) {
            cai = (ChapterAdapterItem) LayoutInflater.from(ReaderApplication.getApplicationImp()).inflate(R.layout.chapterlistitem,
                    parent, false);
            cai.bindViews();
        } else {
            cai = (ChapterAdapterItem) convertView;
        }
        Mark mk = (Mark) getItem(position);
        cai.setText(mk.getDescriptionStr());
        boolean downloaded;
        String percentage = mk.getPercentStr();
        // Without download checking, purchase state is forced on as well, and the purchased flag
        // is ignored.
        if (!checkDownloaded) {
            cai.setIsDownloaded(true);
            cai.setPurchased(true);
        } else {
            try {
                // "37" gives downloaded, "0" gives not downloaded, and a null or non-numeric
                // string throws NumberFormatException, which also gives not downloaded.
                downloaded = Integer.valueOf(mk.getPercentStr()) > 0;
            } catch (NumberFormatException nfe) {
                downloaded = false;
            }
            cai.setIsDownloaded(downloaded);
            if (purchased) {
                cai.setPurchased(true);
            } else {
                cai.setPurchased(false);
            }
        }
        // Only an exact "1" sets the free flag; other values leave the view's flag as it is.
        if (percentage != null && percentage.equals("1")) {
            cai.setIsFree(true);
        }
        // The row takes its level from the Mark itself, which is why setMarkLevels has nothing to
        // store.
        cai.setMarkLevel(mk.getChapterMarkLevel());
        if (curIndex == position) {
            cai.setCurChapter(true);
        } else {
            cai.setCurChapter(false);
        }
        return cai;
    }

    @Override
    public void addMark(Object obj) {
        if (obj != null && obj instanceof Mark) {
            marks.add((Mark) obj);
        }

    }

    @Override
    public void setAllBought(boolean isPurchased) {
        this.purchased = isPurchased;
    }

    @Override
    public void clearData() {
        marks.clear();
    }

    @Override
    public void addData(Collection<? extends Object> mks) {
        if (mks != null) {
            marks.addAll((Collection<? extends Mark>) mks);
        }
    }

    /**
     * Switches getView between forcing every row to downloaded and purchased, and deriving both
     * from each mark and the purchased flag.
     */
    public void setCheckDownloaded(boolean b) {
        this.checkDownloaded = b;
    }

    @Override
    public void setMarkLevels(ArrayList<Integer> levels) {
    }

    @Override
    public void setCurrentPosition(int position) {
        curIndex = position;
    }
}
