/*
 * Drives the scrolling comments, or barrages, shown over one comic picture. It copies the
 * picture's barrage list and splits the upper half of the picture into rows spaced one height unit
 * apart. It then feeds barrages into those rows using views taken from a pool held by the
 * container. A ticker posted on the container fills each row once, 350 ms apart; after that, each
 * finished animation frees its row and places the next barrage there, and once every barrage has
 * been shown, start() rewinds the list. The reader's observable reports the picture's bitmap and
 * newly fetched barrages through update(), while stateFlags is the state shared by all these
 * paths.
 */
package com.torratro.widget.barrage;

import android.view.View;
import android.view.ViewGroup;

import com.torratro.core.CommonConstants;
import com.torratro.core.ComicDownloadTask;
import com.torratro.core.ComicTaskScheduler;
import com.torratro.activity.reader.ReaderLauncher;
import com.torratro.entity.ComicBarrageInfo;
import com.torratro.entity.ComicSectionPicInfo;
import com.torratro.util.DebugLog;
import com.torratro.util.DimenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class BarrageController implements Observer
{
    private static final String TAG = BarrageController.class.getSimpleName();
    /**
     * Bit flags ORed into stateFlags: READY is 1, PAUSED 2, SUSPENDED 4 and ENDED 8. isStarted()
     * tests ENDED, which start() sets together with READY only once playback really begins, and
     * stop() clears all four.
     */
    private static int STATE_READY = 0x1 << 0;// 准备开始
    private static int STATE_PAUSED = 0x1 << 1;// 暂停
    private static int STATE_SUSPENDED = 0x1 << 2;// 停止
    private static int STATE_ENDED = 0x1 << 3;

    /**
     * Counts the barrages whose animation finished in the current pass; once it reaches the list
     * size, onBarrageFinished calls start() to replay from the first barrage.
     */
    private int displayedCount = 0; // 已经显示多少条
    private int cycleCount = 0;// 循环播放次数

    /**
     * Picture whose barrages are shown; update() ignores messages about any picture not equal to
     * it, and stop() nulls it.
     */
    private ComicSectionPicInfo currentPicInfo = null;
    private List<ComicBarrageInfo> barrageInfos;
    /**
     * Y offsets of the rows, as multiples of the height unit built by setDataSource; occupiedRows
     * maps each offset to whether a view is currently running in that row.
     */
    private List<Integer> positions;
    private Map<Integer, Boolean> occupiedRows;
    /**
     * Cursors into barrageInfos and positions. They are rebuilt after the merge in update()
     * appends to the list, because an ArrayList iterator fails on its next call after the list is
     * changed behind it.
     */
    private ListIterator<ComicBarrageInfo> barrageIterator;
    private ListIterator<Integer> positionIterator;
    private TorraTroBarrageContainer container;
    /**
     * Views currently animating; placeBarrageAt keeps their count at or below the number of rows,
     * and finished views move back to the container's pool.
     */
    private ArrayList<TorraTroBarrageView> barrageViews;

    /** 弹幕容器的显示状态 */
    private int stateFlags;
    private BarrageTicker ticker;
    /**
     * Observable that reports bitmaps and barrage arrivals to update(); start() registers this
     * controller and stop() removes it.
     */
    ReaderLauncher readerInfo;

    /**
     * Both collections start empty; rows only appear once setDataSource sees a tall enough
     * picture.
     */
    public BarrageController(TorraTroBarrageContainer container)
    {
        this.container = container;
        readerInfo = container.getActivity().readerInfo;
        positions = new ArrayList<Integer>();
        occupiedRows = new HashMap<Integer, Boolean>();
    }

    /**
     * 设置弹幕显示的数据源
     * 
     * @param picInfo
     */
    public void setDataSource(ComicSectionPicInfo picInfo)
    {
        this.currentPicInfo = picInfo;
        int pctHeight = (int)CommonConstants.PIC_HEIGHT_UNIT;
        // Pictures up to twice the height unit get no rows and leave the list unchanged, although
        // the picture is still recorded as current. With a unit of 100, a dstHeight of 200 is
        // skipped and 201 is accepted.
        if (picInfo.dstHeight > 2*pctHeight)
        {
            // An empty or missing list on the picture leaves barrageInfos as it was.
            if (picInfo.barrageList != null && picInfo.barrageList.size() > 0)
            {
                if (DebugLog.isEnabled()) {
					DebugLog.print(TAG, DebugLog.LEVEL_DEBUG,
							"setDataSource mBarrageInfos != null, picIndex="
									+ picInfo.index);
				}
                
                // 创建本地数据源
                barrageInfos = new ArrayList<ComicBarrageInfo>();
                barrageInfos.addAll(picInfo.barrageList);
            }

            this.positions.clear();
            this.occupiedRows.clear();

            // One row per two height units, capped at MAX_BARRAGE_ROWS. With a unit of 100 and a
            // dstHeight of 650, 650/2/100 gives 3 rows at offsets 0, 100 and 200, so the rows
            // cover only the upper half of the picture.
            int en = Math.min(picInfo.dstHeight / 2 / pctHeight, CommonConstants.MAX_BARRAGE_ROWS);
            for (int i = 0; i < en; i++)
            {
                positions.add(i * pctHeight);
                // Every new row starts free; placeBarrageAt marks it taken and onBarrageFinished
                // frees it again.
                this.occupiedRows.put(i * pctHeight, false);
            }
        }
    }

    /**
     * Hands the current picture to every live view.
     */
    protected void refreshViewsData(boolean changed, int l, int t, int r, int b)
    {
        if (barrageViews != null) for (TorraTroBarrageView child : barrageViews)
        {
            child.setPicInfo(currentPicInfo);
        }
    }

    public void start()
    {
        // Registration comes first, even when nothing can be shown yet, so a later bitmap or
        // barrage message can call start() again through update().
        readerInfo.addObserver(this);
        // 去掉暂停状态才能正常开始
        stateFlags &= ~STATE_PAUSED;
        // 当前图片的弹幕信息为空或者数量与图片保存的数量不同时，从图片对象中重新拷贝
        if (barrageInfos == null
                || (currentPicInfo != null && currentPicInfo.barrageList != null && barrageInfos.size() != currentPicInfo.barrageList.size())
                || positions == null || positions.size() == 0)
        {
            // Reached when there is no list, when the picture's list size differs from the local
            // copy, or when no rows exist. currentPicInfo must be non-null here, because
            // setDataSource reads its fields.
            setDataSource(currentPicInfo);
        }

        // 开始显示
        if (currentPicInfo.bitmap != null && !currentPicInfo.bitmap.isRecycled() && barrageInfos != null && barrageInfos.size() > 0)
        {
            // Reached only with a live bitmap and at least one barrage; otherwise the flags stay
            // unset and isStarted() stays false. Each call rewinds both cursors to the first
            // barrage and the first row, so the same call also serves as the replay step when a
            // pass ends.
            cycleCount = 1;
            displayedCount = 0;
            barrageIterator = barrageInfos.listIterator();
            positionIterator = positions.listIterator();

            if (barrageViews == null)
            {
                barrageViews = new ArrayList<TorraTroBarrageView>();
            }

            if (ticker == null)
            {
                ticker = new BarrageTicker();
            }

            // Posting defers the first tick, so when start() runs on the UI thread, the flags set
            // just below are in place before the ticker runs.
            ticker.start();
            stateFlags |= STATE_ENDED;
            stateFlags |= STATE_READY;
        }
    }

    /**
     * 停止弹幕，并清空相关资源
     */
    public void stop()
    {
        // The ticker is cancelled first, so no queued tick places a view while the views are being
        // torn down.
        cancelScheduled();
        if (barrageViews != null)
        {
            for (TorraTroBarrageView child : this.barrageViews)
            {
                // Each view is released and detached; unlike a view whose animation ended, it is
                // not returned to the container's pool.
                child.release();
                this.container.removeView(child);
            }
            this.barrageViews.clear();
        }

        positions.clear();

        occupiedRows.clear();

        readerInfo.deleteObserver(this);

        // 清空数据源
        barrageInfos = null;
        currentPicInfo = null;

        // 清空所有迭代器
        barrageIterator = null;
        positionIterator = null;

        displayedCount = 0;

        // 重置状态
        stateFlags &= ~STATE_PAUSED;
        stateFlags &= ~STATE_READY;
        stateFlags &= ~STATE_ENDED;
        stateFlags &= ~STATE_SUSPENDED;
        if(this.cycleCount > 0){
        	
        }
        this.cycleCount = 0;
    }

    public void cancelScheduled()
    {
        // Drops any pending tick; views that are already animating keep running.
        if (ticker != null)
        {
            ticker.cancel();
        }
    }

    public void showViews()
    {
        if (barrageViews != null && barrageViews.size() > 0)
        {
            for (TorraTroBarrageView barrageView : barrageViews)
            {
                barrageView.show();
            }
        }
    }

    public void hideViews()
    {
        if (barrageViews != null && barrageViews.size() > 0)
        {
            for (TorraTroBarrageView barrageView : barrageViews)
            {
                barrageView.hide();
            }
        }
    }

    public boolean isPaused()
    {
        // Paused counts only while started, that is, while the ENDED bit is set.
        return isStarted() && ((stateFlags & STATE_PAUSED) == STATE_PAUSED);
    }

    public boolean isStarted()
    {
        return ((stateFlags & STATE_ENDED) == STATE_ENDED);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void update(Observable observable, Object data)
    {
        if (data != null)
        {
            // A message is an Object[] holding an Integer type and an Object[] of values whose
            // first entry is the picture; any other shape throws on these casts.
            Object[] objs = (Object[])data;
            int msgType = (Integer)objs[0];
            Object[] values = (Object[])objs[1];
            // Messages are ignored while the container is hidden, which leaves this controller
            // registered.
            if (container.getVisibility() != View.VISIBLE || values.length == 0 || values[0] == null || !(values[0] instanceof ComicSectionPicInfo))
            {
                return;
            }
            ComicSectionPicInfo picInfo = (ComicSectionPicInfo)values[0];
            // Only the picture being shown counts; equals decides, so an equal copy of it is
            // accepted as well.
            if (!picInfo.equals(currentPicInfo)) return;

            // 当前图片下载完成
            if (msgType == 9)
            {
                // The bitmap is copied onto the current picture and registration ends. Playback
                // starts only when the controller is neither paused nor ready, so a running or
                // paused display is not restarted.
                if(picInfo.bitmap == null || picInfo.bitmap.isRecycled()){
                    return;
                }
                currentPicInfo.bitmap = picInfo.bitmap;
                this.readerInfo.deleteObserver(this);
                if ((stateFlags & STATE_PAUSED) != STATE_PAUSED && (stateFlags & STATE_READY) != STATE_READY) start();
            }

            // 收到当前图片的弹幕，准备追加
            if (msgType == 13 && picInfo.barrageList != null && picInfo.barrageList.size() > 0)
            {
                // Reached with a non-empty list of fetched barrages for the current picture.
                this.readerInfo.deleteObserver(this);
                
                // With nothing held locally, the fetched list becomes the shown list and is
                // written back to the picture, so the size check in start() then finds the two
                // equal.
                if (barrageInfos == null || barrageInfos.size() == 0)
                {
                    barrageInfos = new ArrayList<ComicBarrageInfo>();
                    barrageInfos.addAll(picInfo.barrageList);
                    currentPicInfo.barrageList = barrageInfos;
                    if ((stateFlags & STATE_PAUSED) != STATE_PAUSED) start();
                } else
                {
                    if (ticker == null)
                    {
                        ticker = new BarrageTicker();
                    }
                    // Ticking stops during the merge, so no row is filled from a cursor that is
                    // about to be replaced.
                    ticker.cancel();
                    // 去重合并
                    final List<ComicBarrageInfo> merged = new ArrayList<ComicBarrageInfo>();
                    final List<ComicBarrageInfo> target = barrageInfos;
                    // Snapshots give the background task lists that the UI thread does not change;
                    // target remembers which list this merge belongs to.
                    final List<ComicBarrageInfo> existing = new ArrayList<ComicBarrageInfo>(barrageInfos);
                    final List<ComicBarrageInfo> incoming = new ArrayList<ComicBarrageInfo>(picInfo.barrageList);
                    ComicTaskScheduler.execute(new ComicDownloadTask()
                    {

                        @Override
                        public void run()
                        {
                            try
                            {
                                if (barrageInfos != null)
                                {
                                    if(DebugLog.isEnabled()){
                                        DebugLog.print(TAG, DebugLog.LEVEL_DEBUG, "before BarrageInfos size=" + barrageInfos.size() + ",picIndex=" + currentPicInfo.index);
                                    }
                                   
                                    merged.addAll(existing);
                                    merged.addAll(incoming);
                                    // A LinkedHashSet keeps the first of each group of equal items
                                    // in order, so existing barrages keep their places and only
                                    // new ones follow.
                                    BarrageHelper.removeDuplicates(merged);
                                    if(DebugLog.isEnabled()){
                                        DebugLog.print(TAG, DebugLog.LEVEL_DEBUG, "after BarrageInfos size=" + barrageInfos.size() + ",picIndex=" + currentPicInfo.index);
                                    }
                                    
                                    
                                    ComicTaskScheduler.getInstance().post(new ComicDownloadTask()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try
                                            {
                                                // stop() may have run while the merge was in the
                                                // background; it nulls both fields, and a later
                                                // start uses a new list. Either way the merge is
                                                // dropped.
                                                if (currentPicInfo == null || barrageInfos == null || barrageInfos != target)
                                                {
                                                    return;
                                                }
                                                for (ComicBarrageInfo info : merged)
                                                {
                                                    // Only missing items are appended, so barrages
                                                    // submitted while the merge ran keep their positions
                                                    // and none is added twice.
                                                    if (!barrageInfos.contains(info)) barrageInfos.add(info);
                                                }
                                                currentPicInfo.barrageList = barrageInfos;

                                                // New iterators resume at the old indexes. For
                                                // example, with 4 barrages consumed, the new barrage
                                                // iterator starts at index 4, so the merged barrages
                                                // come after those still pending.
                                                int offset = barrageIterator != null ? barrageIterator.nextIndex() : 0;
                                                barrageIterator = barrageInfos.listIterator(offset);

                                                offset = positionIterator != null ? positionIterator.nextIndex() : 0;
                                                // The row cursor is rebuilt at its index in the same
                                                // way, then ticking resumes unless paused.
                                                positionIterator = positions.listIterator(offset);
                                                if ((stateFlags & STATE_PAUSED) != STATE_PAUSED) ticker.start();
                                            } catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Kept registered so a later bitmap message still reaches this controller.
                this.readerInfo.addObserver(this);

            }
        }
    }

    /**
     * Called by a view when its animation ends. It recycles the view and refills the freed row at
     * once, so after the ticker's single pass this is what keeps the rows busy.
     */
    TorraTroBarrageView.BarrageAnimListener animListener = new TorraTroBarrageView.BarrageAnimListener()
    {
        @Override
        public void onBarrageFinished(TorraTroBarrageView barrageView)
        {
            // After stop() the ENDED bit is clear, so late callbacks neither touch the pool nor
            // place views.
            if ((stateFlags & STATE_ENDED) != STATE_ENDED) return;
            container.removeView(barrageView);
            barrageView.setStyle(1);
            // The restyled view goes to the container's queue, which placeBarrageAt polls before
            // creating a new view.
            container.barrageViews.offer(barrageView);
            barrageViews.remove(barrageView);

            // placeBarrageAt set coordinateY to the row offset, so it identifies the row to free
            // and refill.
            int numTh = barrageView.getBarrageInfo().coordinateY;
            occupiedRows.put(numTh, false);

            placeBarrageAt(numTh);
            displayedCount++;
            // When every barrage has finished once, start() rewinds both cursors and zeroes
            // displayedCount; with 5 barrages, the fifth finish triggers the replay.
            if (displayedCount >= barrageInfos.size())
            {
                BarrageController.this.start();
                cycleCount += 1;
            }
        }
    };

    /**
     * 布局弹幕View
     * 
     * @param numTh
     *            弹幕所在的纵坐标
     */
    private void placeBarrageAt(int numTh)
    {
        // Nothing is placed when every row already has a view, when this row is taken, or when the
        // list is used up; a used-up list only moves again after a replay rewinds it or
        // submitBarrage inserts at the cursor.
        if ((barrageViews != null && barrageViews.size() >= positions.size()) || (occupiedRows.get(numTh) != null && occupiedRows.get(numTh)) || !barrageIterator.hasNext())
        {
            return;
        }

        ComicBarrageInfo barrageInfo = barrageIterator.next();

        // Views come from the container's pool when one is available; new views get 4 dp of
        // horizontal padding.
        TorraTroBarrageView barrageView = container.barrageViews.poll();
        if (barrageView == null)
        {
            barrageView = new TorraTroBarrageView(container.getContext());
            int dp4 = DimenUtil.DimenResolver.dpToPx(container.getContext(), 4);
            barrageView.setPadding(dp4, 0, dp4, 0);
        }
        // A pooled view may still have a parent, and ViewGroup.addView throws for a child that
        // already has one.
        if (barrageView.getParent() instanceof ViewGroup)
        {
            if (DebugLog.isEnabled()) DebugLog.print(TAG, DebugLog.LEVEL_DEBUG, "remove child :" + barrageView.hashCode());
            ((ViewGroup)barrageView.getParent()).removeView(barrageView);
        }

        // 为View 配置弹幕信息
        barrageInfo.coordinateY = numTh;
        // The coordinateY just set records the row for onBarrageFinished. The view is then added
        // at child index 0, so by default it is drawn beneath the views already shown, and it is
        // started.
        barrageView.setBarrageAnimListener(animListener);
        barrageView.setDataSource(barrageInfo);
        barrageView.setScale(currentPicInfo.initScale);
        
        // 布局
        container.addView(barrageView, 0, LAYOUT_PARAMS);
        barrageView.start();

        if (barrageViews == null)
        {
            barrageViews = new ArrayList<TorraTroBarrageView>();
        }
        barrageViews.add(barrageView);

        // The row is marked taken only after its view starts; onBarrageFinished clears the mark.
        occupiedRows.put(numTh, true);
    }

    /**
     * 暂停弹幕显示
     */
    public void pause()
    {
        // Stops ticking, pauses every live view, sets PAUSED and clears READY; the ENDED bit stays
        // set, so isPaused() then returns true.
        if (ticker != null)
        {
            ticker.cancel();
        }

        dispatchBarrageState(0);
        stateFlags |= STATE_PAUSED;
        stateFlags &= ~STATE_READY;
    }

    /**
     * 恢复弹幕显示
     */
    public void resume()
    {
        // container.currentIndex serves as the reading mode here. Views resume in mode 1 always
        // and in mode 0 only while SUSPENDED is clear; other values leave them paused even though
        // ticking restarts.
        int readerMode = container.currentIndex;
        if (readerMode == 1
                || (readerMode == 0 && (stateFlags & STATE_SUSPENDED) != STATE_SUSPENDED))
        {
            dispatchBarrageState(1);
        }

        if (ticker != null)
        {
            // Ticking resumes after 350 ms, the same gap as between ticks.
            ticker.startDelayed();
        }
        stateFlags &= ~STATE_PAUSED;
        stateFlags |= STATE_READY;
    }

    private void dispatchBarrageState(int state)
    {
        if (barrageViews != null && barrageViews.size() > 0)
        {
            for (TorraTroBarrageView barrageView : barrageViews)
            {
                // State 0 pauses and state 1 resumes every live view; other values do nothing.
                if (state == 0)
                {
                    barrageView.pause();
                    if(DebugLog.isEnabled()){
                        DebugLog.print(TAG, DebugLog.LEVEL_DEBUG, " 弹幕暂停了"+barrageView.getDataSource().picId);
                    }
                    
                } else if (state == 1)
                {
                    barrageView.resume();
                    if(DebugLog.isEnabled()){
                        DebugLog.print(TAG, DebugLog.LEVEL_DEBUG, " 弹幕开始了"+barrageView.getDataSource().picId);
                    }
                    
                }
            }
        }
    }

    /**
     * 发射弹幕
     * 
     * @param barrageInfo
     */
    public void submitBarrage(ComicBarrageInfo barrageInfo)
    {
        if (barrageInfo == null)
        {
            throw new IllegalArgumentException("submitBarrage barrageInfo=null");
        }

        // While started, ListIterator.add inserts the barrage just before the cursor and
        // previous() steps back over it, so the next placement shows it first. currentPicInfo must
        // be non-null.
        if ((stateFlags & STATE_ENDED) == STATE_ENDED)
        {
            barrageIterator.add(barrageInfo);
            barrageIterator.previous();
            // The picture shares this list, so the size comparison in start() still matches.
            currentPicInfo.barrageList = barrageInfos;
            if (null != ticker)
            {
                ticker.start();
            }
        } else
        {
            // When not started, the barrage goes to the head of the list and start() runs, which
            // shows it first if a bitmap is present; otherwise it waits in the list.
            if (barrageInfos == null)
            {
                barrageInfos = new ArrayList<ComicBarrageInfo>();
            }
            barrageInfos.add(0, barrageInfo);
            currentPicInfo.barrageList = barrageInfos;
            this.start();
        }
    }

    /**
     * Two controllers are equal when their pictures are equal, and also whenever either one has no
     * picture.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        } else if (o instanceof BarrageController)
        {
            BarrageController param = (BarrageController)o;
            if (currentPicInfo != null && param.currentPicInfo != null)
            {
                return currentPicInfo.equals(param.currentPicInfo);
            }
            return true;
        }
        return false;
    }

    /**
     * Fills the rows one by one. Each run takes the next row offset, places a barrage there and
     * reposts itself after 350 ms, and it stops once every row has been visited or the list runs
     * out; onBarrageFinished refills rows after that.
     */
    private class BarrageTicker implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                // 还有空余位置且还有弹幕时继续布局
                if (positionIterator != null && positionIterator.hasNext() && barrageIterator.hasNext())
                {
                    Integer first = positionIterator.next();
                    placeBarrageAt(first);
                    container.postDelayed(this, 350L);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        public void start()
        {
            // Cancelling first keeps at most one pending tick of this instance on the container's
            // queue.
            cancel();
            container.post(this);
        }

        public void startDelayed()
        {
            cancel();
            container.postDelayed(this, 350L);
        }

        public void cancel()
        {
            container.removeCallbacks(this);
        }
    };

    /**
     * Shared wrap-content parameters for every view that placeBarrageAt adds.
     */
    public final static ViewGroup.LayoutParams LAYOUT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
}
