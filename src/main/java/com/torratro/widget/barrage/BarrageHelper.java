/*
 * Static entry points that the reading activities use to show, load, send and count barrages.
 * showBarrage validates the current picture, applies any pending reset, and, when canShowBarrage
 * passes, hands visible pictures to the activity's barrage container after applyFitScale has set
 * their scale. Vertical reading also supplies a transform matrix. loadScrollBarrage and
 * loadAdjacentBarrage pick the pictures near the current one that are at least two height units
 * tall and pass them to barrage task manager 5 for fetching. All state lives on the activity and
 * its ReaderLauncher, except bottomBarMode, a static that gates loading for every activity.
 */
package com.torratro.widget.barrage;

import android.graphics.Matrix;
import android.view.View;

import com.torratro.core.CommonConstants;
import com.torratro.activity.reader.TorraTroReadingBaseActivity;
import com.torratro.activity.reader.TorraTroReadingVerticalActivity;
import com.torratro.activity.reader.ReaderLauncher;
import com.torratro.entity.ComicBarrageInfo;
import com.torratro.entity.ComicSectionPicInfo;
import com.torratro.manager.AppManager;
import com.torratro.manager.BarrageTaskManager;
import com.torratro.section.BarrageRequester;
import com.torratro.util.DebugLog;
import com.torratro.widget.barrage.dispatch.BarrageTaskListener;
import com.torratro.widget.reader.TorraTroReaderBottomBar;
import com.torratro.widget.reader.ScrollPageAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 获取弹幕相关数据或者对弹幕进行操作的帮助类 </br> 请使用此类的static方法对弹幕进行操作
 */
public class BarrageHelper
{
    public final static String TAG = BarrageHelper.class.getSimpleName();

    /**
     * Static, so one mode applies to every activity; refreshBarrage, loadScrollBarrage and
     * loadAdjacentBarrage load only in MODE_NORMAL, which is also the starting value.
     */
    private static int bottomBarMode = TorraTroReaderBottomBar.MODE_NORMAL;

    /**
     * 显示当前图片的弹幕
     * 
     * @param qrActivityBase
     */
    public static void showBarrage(TorraTroReadingBaseActivity qrActivityBase)
    {
        if(DebugLog.isEnabled()){
            DebugLog.print("SHOW_BARRAGE", DebugLog.LEVEL_DEBUG, "showBarrage " + new RuntimeException("6666").getStackTrace());
        }
        int readerMode = qrActivityBase.readerMode;
        ReaderLauncher readerInfo = qrActivityBase.readerInfo;
        // Nothing is shown without a picture list, or with a current index outside it.
        if (readerInfo.picInfoList == null)
        {
            return;
        }

        if (readerInfo.currentPicIndex < 0 || readerInfo.currentPicIndex >= readerInfo.picInfoList.size())
        {
            if (DebugLog.isEnabled())
            {
                DebugLog.print(TAG, DebugLog.LEVEL_DEBUG, "showBarrage currentPicIndex = " + readerInfo.currentPicIndex + ", comicPicInfoList.size = "
                        + readerInfo.picInfoList.size());
            }
            return;
        }
        ComicSectionPicInfo curPicInfo = readerInfo.picInfoList.get(readerInfo.currentPicIndex);
        // A pending refresh or reset clears every barrage and resets both flags, so it happens
        // only once. It then recomputes the current picture's scale and passes it to the container
        // before any new display.
        if (qrActivityBase.pendingRefresh || qrActivityBase.pendingReset)
        {
            qrActivityBase.barrageContainer.clearBarrages();
            qrActivityBase.pendingRefresh = false;
            qrActivityBase.pendingReset = false;
            applyFitScale(qrActivityBase, curPicInfo, qrActivityBase.readerMode);
            qrActivityBase.barrageContainer.setInitScale(curPicInfo.initScale, curPicInfo.picId);
        }

        // Mode 0 loads every visible page; other modes set the transform matrix first and show
        // only the current picture.
        if (canShowBarrage(qrActivityBase))
        {
            if (readerMode == 0)
            {
                loadVisiblePageBarrage(qrActivityBase);
            } else
            {
                applyVerticalMatrix(qrActivityBase, readerMode);
                loadPicBarrage(qrActivityBase, curPicInfo);
            }
        }
    }

    private static void loadVisiblePageBarrage(TorraTroReadingBaseActivity qrActivityBase)
    {

        // 只加载非推荐页的弹幕
        if (qrActivityBase.pageContainer == null)
        {
            return;
        }
        // Only children tagged with an ItemHolder whose picture is not a recommendation page are
        // loaded; untagged children are skipped.
        int childCount = qrActivityBase.pageContainer.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = qrActivityBase.pageContainer.getChildAt(i);
            ScrollPageAdapter.ItemHolder holder = (ScrollPageAdapter.ItemHolder)child.getTag();
            if (holder != null && holder.picInfo != null && holder.picInfo.mComicRecommendPageInfo == null)
            {
                loadPicBarrage(qrActivityBase, holder.picInfo);
            }
        }

    }

    public static void loadPicBarrage(TorraTroReadingBaseActivity qrActivityBase, ComicSectionPicInfo picInfo)
    {
        try
        {
            
            // The checks are repeated because callers can reach this without going through
            // showBarrage; any exception is printed and swallowed.
            if(canShowBarrage(qrActivityBase) && picInfo.mComicRecommendPageInfo==null)
            {
                // The scale is computed first, so the picture carries its current initScale when
                // it is handed to the container.
                applyFitScale(qrActivityBase, picInfo, qrActivityBase.readerMode);
                qrActivityBase.barrageContainer.displayPic(picInfo, qrActivityBase.readerMode);
            } 
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * 计算适配屏幕时的缩放系数，保存为picInfo的成员变量：redundantXSpace
     * 
     * @param qrActivityBase
     * @param picInfo
     * @param readerMode 
     */
    public static void applyFitScale(TorraTroReadingBaseActivity qrActivityBase, ComicSectionPicInfo picInfo, int readerMode)
    {
        // 计算图片的初始缩放系数
        if (readerMode == 1)
        {
            picInfo.top = 0;
        } else
        {
            // Mode 0 resets to a scale of 1 with no extra width; any mode other than 0 and 1
            // returns and leaves the picture unchanged, so only mode 1 goes on to compute a scale.
            if (readerMode == 0)
            {
                // 纯净模式不缩放
                picInfo.redundantXSpace = 0;
                picInfo.initScale = 1f;
            }
            return;
        }

        // 初始缩放系数
        float initScale = 1f;

        if (picInfo.bitmap != null)
        {
            // When the bitmap keeps the picture's full width, or reports 0, the stored width is
            // used; otherwise the bitmap's own width is used. With a view of 1000, a picture 2000
            // wide and a bitmap 1000 wide, the scale is 1000/1000 = 1.
            if (picInfo.bitmap.getWidth() == picInfo.width || picInfo.bitmap.getWidth() == 0)
            {
                // 说明图片宽度没有发生压缩
                initScale = (float)qrActivityBase.viewWidth / picInfo.width;
            } else
            {
                // 说明图片宽度发生了压缩
                initScale = (float)qrActivityBase.viewWidth / picInfo.bitmap.getWidth();
            }
        } else
        {
            // bitmap为空的时候的计算

            // inSampleSize即缩放因子
            float inSampleSize = Math.round((float)picInfo.width / qrActivityBase.viewWidth) == 0 ? 1 : Math.round((float)picInfo.width / qrActivityBase.viewWidth);
            // Without a bitmap, the sample factor is the ratio of picture width to view width,
            // rounded, with 0 raised to 1. With a view of 1000 and a picture 500 wide, 0.5 rounds
            // to 1, leaving 500, so initScale is 2.
            float sampledWidth = picInfo.width / inSampleSize;
            initScale = (float)qrActivityBase.viewWidth / sampledWidth;
        }

        // redundantXSpace代表图片缩放系数与屏幕的缩放系数不同时多出来的宽度
        picInfo.redundantXSpace = (int)((int)(qrActivityBase.viewWidth * initScale - qrActivityBase.viewWidth) / initScale);
        // The extra width is stored in picture units: with a view of 1000 and a scale of 2, (2000
        // - 1000) / 2 = 500. A scale below 1 makes it negative; a scale of 0.5 gives -500 / 0.5 =
        // -1000.
        picInfo.initScale = initScale;
    }

    private static boolean canShowBarrage(TorraTroReadingBaseActivity qrActivityBase)
    {
        // Every condition must hold: the container is visible, the activity is not loading or
        // blocked, the page controller is idle, the pages are ready, the mode is 0 or is 1 without
        // auto-play, and the bottom bar is absent or shown. Any other mode yields false, and
        // barrageContainer must be non-null.
        return qrActivityBase != null
                && qrActivityBase.barrageContainer.getVisibility() == View.VISIBLE
                && !qrActivityBase.isLoading//非Loading
                && !qrActivityBase.isBlocked()
                && !qrActivityBase.pageController.isBusy()
                && !isPageNotReady(qrActivityBase)
                && (qrActivityBase.readerMode == 0
                || (qrActivityBase.readerMode == 1
                && !qrActivityBase.readerInfo.isAutoPlay))//非自动翻页
                && (qrActivityBase.bottomBar == null || (qrActivityBase.bottomBar != null && qrActivityBase.bottomBar
                        .isBottomBarShown()));
    }

    /**
     * 漫画垂直显示时计算转化Matrix
     * 
     * @param qrActivityBase
     * @param readerMode 
     */
    private static void applyVerticalMatrix(TorraTroReadingBaseActivity qrActivityBase, int readerMode)
    {
        try
        {
            // Only the vertical reading activity supplies a matrix; for other activities the
            // container's matrix is left as it is.
            if (!(qrActivityBase instanceof TorraTroReadingVerticalActivity))
            {
                return;
            }
            TorraTroReadingVerticalActivity torraTroReadingVertical = (TorraTroReadingVerticalActivity)qrActivityBase;
            Matrix matrix = new Matrix();
            if (readerMode == 0)
            {
                matrix.reset();//恢复默认的不进行匹配屏幕的缩放
            } else
            {
                List<View> list = torraTroReadingVertical.verticalViews;
                if (list == null || list.size() <= 0)
                {
                    return;
                }
                // The index is taken modulo the list size, so verticalIndex may exceed the number
                // of views held.
                View nowView = list.get(torraTroReadingVertical.verticalIndex % list.size()); // 当前view
                if (nowView.getTag() != null && nowView.getTag() instanceof TorraTroReadingVerticalActivity.PageHolder)
                {
                    TorraTroReadingVerticalActivity.PageHolder curHolder = (TorraTroReadingVerticalActivity.PageHolder)nowView.getTag();//当前Tag
                    // Without a visible zoom view, the picture is fitted to the view width;
                    // otherwise the container receives the zoom view's current matrix.
                    if (curHolder.zoomView == null || curHolder.zoomView.getVisibility() != View.VISIBLE)
                    {
                        fillFitMatrix(qrActivityBase, matrix); // matrix图像居中
                    } else
                    {
                        matrix = curHolder.zoomView.getCurrentMatrix(); // 获取缩放变换后的matrix
                    }
                } else
                {
                    fillFitMatrix(qrActivityBase, matrix);
                }
            }
            qrActivityBase.barrageContainer.setTransformMatrix(matrix);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Scales the current picture to the view width and centres it vertically when it ends up
     * shorter than the view. With a 1080x1920 view and a 720x960 picture, the scale is 1.5, the
     * height 1440 and the offset (1920-1440)/2 = 240; taller pictures stay at the top.
     * currentPicIndex must lie within the list.
     */
    private static void fillFitMatrix(TorraTroReadingBaseActivity qrActivityBase, Matrix matrix)
    {
        ReaderLauncher readerInfo = qrActivityBase.readerInfo;
        if (readerInfo.picInfoList != null)
        {
            // 当前图片的宽度和高度
            ComicSectionPicInfo currentPicInfo = readerInfo.picInfoList.get(readerInfo.currentPicIndex);
            int picWidth = currentPicInfo.width; // 当前图片的宽度
            int picHeight = currentPicInfo.height; // 当前图片的高度
            int viewWidth = qrActivityBase.viewWidth;// 视图的宽度
            int viewHeight = qrActivityBase.viewHeight;// 视图的高度
            float scale = viewWidth / (float)picWidth;
            matrix.setScale(scale, scale); // 根据图像与屏幕的比例进行缩放
            float y = (viewHeight - picHeight * scale) > 0.0f ? (viewHeight - picHeight * scale) / 2.0f : 0.0f; // 图像居中
            matrix.postTranslate(0, y);
        }
    }

    /**
     * 更新当前图片
     * 
     * @param qrActivityBase
     * @param picInfo
     */
    public static void setBarrageSource(TorraTroReadingBaseActivity qrActivityBase, ComicSectionPicInfo picInfo)
    {
        // Removes the given picture's barrages from the container; a null picture is ignored.
        if (null != picInfo)
        {
            qrActivityBase.barrageContainer.removePicBarrage(picInfo);
        }

    }

    /**
     * 停止弹幕
     * 
     * @param qrActivityBase
     */
    public static void stopBarrage(TorraTroReadingBaseActivity qrActivityBase)
    {
        // Calls the container's restartBarrages when a container exists.
        if (null != qrActivityBase.barrageContainer)
        {
            qrActivityBase.barrageContainer.restartBarrages();
        }
    }

    /**
     * 准备弹幕动画
     * 
     * @param qrActivityBase
     */
    public static void startBarrage(TorraTroReadingBaseActivity qrActivityBase)
    {
        // Calls the container's clearBarrages when a container exists.
        if (null != qrActivityBase.barrageContainer)
        {
            qrActivityBase.barrageContainer.clearBarrages();
        }
    }

    /**
     * 通知弹幕记数
     * 
     * @param qrActivityBase
     * @param count
     */
    public static void notifyBarrageIndex(TorraTroReadingBaseActivity qrActivityBase, int count)
    {
        // Counts reach the container only while it is visible; a hidden container does not receive
        // them.
        if (qrActivityBase.barrageContainer != null && qrActivityBase.barrageContainer.getVisibility() == View.VISIBLE)
        {
            qrActivityBase.barrageContainer.updateVisibility(count);

        }
    }

    /**
     * 返回true时不显示弹幕
     * 
     * @return
     */
    public static boolean isPageNotReady(TorraTroReadingBaseActivity qrActivityBase)
    {
        try
        {
            // Returns false, letting barrages show, only when the mode's page view reports all
            // pages loaded and no flip is in progress. Mode 0 asks pageContainer and mode 1 asks
            // the current image view of horizontalAdapter; other modes and any exception return
            // true.
            if (qrActivityBase.readerMode == 0) // 针对纯净模式
            {
                return !((qrActivityBase.pageContainer != null && qrActivityBase.pageContainer.isAllPagesLoaded()) && !qrActivityBase.isFlipping);
            } else if (qrActivityBase.readerMode == 1) // 针对记忆模式
            {
                return !((qrActivityBase.horizontalAdapter != null
                        && qrActivityBase.horizontalAdapter.getCurImageView().isAllPagesLoaded()) && !qrActivityBase.isFlipping);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 发送弹幕
     * 
     * @param msg
     *            发送内容
     * @param color
     *            发送颜色
     * @param retry
     *            当前图片的高度小于<code>PIC_HEIGHT_UNIT</code>时，若retry为true，
     *            则把弹幕发送到相邻的图片，否则不发送
     * @return true 发送成功
     */
    public static boolean sendBarrage(TorraTroReadingBaseActivity qrActivityBase
            , CharSequence msg, String color, boolean retry)
    {
        ReaderLauncher readerInfo = qrActivityBase.readerInfo;
        // Only the upper bound is checked, so picInfoList must be non-null and currentPicIndex
        // must not be negative.
        if (readerInfo.currentPicIndex >= readerInfo.picInfoList.size())
        {
            return false;
        }

        String comicId = readerInfo.comicId;
        String secId = readerInfo.comicInfo.sectionId;
        ComicSectionPicInfo curPicInfo = readerInfo.picInfoList.get(readerInfo.currentPicIndex);
        int index = readerInfo.currentPicIndex;
        // A known height, meaning non-zero, below one unit is too short for rows. With retry, the
        // barrage goes to the next picture, or else to the previous one; in a one-picture list the
        // index stays put and the short picture is used.
        if (curPicInfo.dstHeight!=0 && curPicInfo.dstHeight < CommonConstants.PIC_HEIGHT_UNIT)
        {
            if (!retry)
            {
                return false;
            } 
            if (readerInfo.currentPicIndex + 1 < readerInfo.picInfoList.size())
            {
                index = readerInfo.currentPicIndex + 1;
            } else if (readerInfo.currentPicIndex - 1 >= 0)
            {
                index = readerInfo.currentPicIndex - 1;
            }
            curPicInfo = readerInfo.picInfoList.get(index);
        }
        String picId = curPicInfo.picId;

        ComicBarrageInfo info = new ComicBarrageInfo(comicId, secId, picId, msg, msg.toString(), -1, -1);
        info.uin = qrActivityBase.comicData.getUin(true);
        info.frontColor = color;

        // The handler registered under 1 must be a BarrageRequester or this cast throws. True only
        // means the barrage was handed to the requester.
        BarrageRequester requester = (BarrageRequester)AppManager.getInstance().getService().getHandler(1);
        // index differs from currentPicIndex when retry has moved the barrage to a neighbour.
        requester.send(comicId, secId, index, picId, info);

        return true;
    }

    /**
     * 更新本地保存的该图片的弹幕计数
     * 
     * @param comicId
     * @param picId
     */
    public static void recordBarrageSent( TorraTroReadingBaseActivity qrActivityBase
            ,String comicId, String picId)
    {
        // Counts per picture key: the first call stores 1 and each later call adds 1, after which
        // the page controller is notified so the shown counts refresh.
        String picKey = qrActivityBase.getPicKey(comicId, picId);
        ReaderLauncher readerInfo = qrActivityBase.readerInfo;
        Integer value = readerInfo.picReadCount.get(picKey);
        if (value == null)
        {
            value = 1;
        } else
        {
            value++;
        }
        readerInfo.picReadCount.put(picKey, value);
        qrActivityBase.pageController.notifyPageChanged(); // 统计个数变化后，通知到页
    }

    public static void refreshBarrage(TorraTroReadingBaseActivity qrActivityBase)
    {
        // Acts only in MODE_NORMAL: mode 0 refreshes the bottom bar, mode 1 loads barrages for the
        // current picture and its neighbours, and other modes do nothing.
        if (bottomBarMode == TorraTroReaderBottomBar.MODE_NORMAL)
        {
            if (qrActivityBase.readerMode == 0)
            {
                if (qrActivityBase.bottomBar != null) qrActivityBase.bottomBar.refreshBottomBar();
            } else if (qrActivityBase.readerMode == 1)
            {
                loadAdjacentBarrage(qrActivityBase);
            }
        }
    }

    public static void loadScrollBarrage(TorraTroReadingBaseActivity qrActivityBase, int reqItemIndex, List<ComicSectionPicInfo> picInfoList, BarrageTaskListener listener)
    {
        // Requires normal bottom-bar mode, a visible container and a shown bottom bar.
        if (bottomBarMode == TorraTroReaderBottomBar.MODE_NORMAL
                && qrActivityBase.barrageContainer != null
                && qrActivityBase.barrageContainer.getVisibility() == View.VISIBLE
                && qrActivityBase.bottomBar != null
                && qrActivityBase.bottomBar.isBottomBarShown())
        {
            // A missing list, or an index outside it, is only logged.
            if (picInfoList == null || reqItemIndex < 0 || reqItemIndex >= picInfoList.size())
            {
                if (DebugLog.isEnabled())
                {
                    DebugLog.print(TAG, DebugLog.LEVEL_DEBUG, "loadBarrageInScrollMode : " + (picInfoList == null ? "picInfoList = nul" : (reqItemIndex < 0 ? "reqItemIndex < 0" : "reqItemIndex >= picinfoList.size()")));
                }
                return;
            }
            List<ComicSectionPicInfo> reqBarragePicInfoList = new ArrayList<ComicSectionPicInfo>();
            ComicSectionPicInfo reqPicInfo = picInfoList.get(reqItemIndex);
            ReaderLauncher readerInfo = qrActivityBase.readerInfo;
            if (readerInfo.picInfoList != null && readerInfo.currentPicIndex >= 0 && readerInfo.currentPicIndex < readerInfo.picInfoList.size())
            {
                ComicSectionPicInfo curPicInfo = qrActivityBase.readerInfo.picInfoList.get(qrActivityBase.readerInfo.currentPicIndex);
                // The current picture must be at or after the requested index; indexOf returns -1
                // when the picture is not in this list, and that case also returns here.
                if (picInfoList.indexOf(curPicInfo) < reqItemIndex)
                {
                    if(DebugLog.isEnabled()){
                        DebugLog.print(TAG,
                                DebugLog.LEVEL_DEBUG,
                                "curPicIndex < firstVisibleItemIndex, curPicInfo sectionId = " + curPicInfo.sectionId
                                        + ", picIndex = " + curPicInfo.index);
                    }
                    
                    return;
                }
                // Walks forward to the current picture, which the check above guarantees is found
                // before the list ends. For example, a request index of 2 with the current picture
                // at 4 leaves reqItemIndex at 4.
                while (!reqPicInfo.equals(curPicInfo))
                {
                    reqPicInfo = picInfoList.get(++reqItemIndex);
                }
                // 当前图片及其后面的图片
                collectBarragePic(qrActivityBase, reqBarragePicInfoList, curPicInfo);
                // After the current picture, later pictures are collected, then earlier ones, each
                // side stopping after its first invisible picture.
                if (reqItemIndex < picInfoList.size() - 1)
                {
                    for (int i = reqItemIndex + 1; i < picInfoList.size(); i++)
                    {
                        ComicSectionPicInfo nextPicInfo = picInfoList.get(i);
                        collectBarragePic(qrActivityBase, reqBarragePicInfoList, nextPicInfo);
                        // The break comes after collecting, so the first invisible picture on each
                        // side is requested too.
                        if (!nextPicInfo.isVisible)
                        {
                            break;
                        }
                    }
                }
                // 当前图片的前面图片
                if (reqItemIndex > 0)
                {
                    for (int i = reqItemIndex - 1; i >= 0; i--)
                    {
                        ComicSectionPicInfo prePicInfo = picInfoList.get(i);
                        collectBarragePic(qrActivityBase, reqBarragePicInfoList, prePicInfo);
                        if (!prePicInfo.isVisible)
                        {
                            break;
                        }
                    }
                }

                if (reqBarragePicInfoList.size() > 0)
                {
                    // The manager registered under 5 is cast to BarrageTaskManager, and the cast
                    // throws if another type is registered there; nothing is requested when no
                    // picture passed the height check.
                    BarrageTaskManager taskMgr = (BarrageTaskManager)qrActivityBase.comicData.getManager(5);
                    taskMgr.loadBarrages(reqBarragePicInfoList, listener);
                }
            } else
            {
                if (DebugLog.isEnabled())
                {
                    DebugLog.print(TAG, DebugLog.LEVEL_DEBUG, "loadBarrageInScrollMode currentPicIndex = " + readerInfo.currentPicIndex + ", currentPicInfoList.size = "
                            + (readerInfo.picInfoList == null ? "" : readerInfo.picInfoList.size()));
                }
            }
        }
    }

    private static void collectBarragePic(TorraTroReadingBaseActivity qrActivityBase, List<ComicSectionPicInfo> reqBarragePicInfoList, ComicSectionPicInfo nextPicInfo)
    {
        if (nextPicInfo != null)
        {
            // The height is cached on the picture by computeDstHeight; only pictures at least two
            // units tall are collected.
            nextPicInfo.dstHeight = computeDstHeight(qrActivityBase.viewWidth, nextPicInfo);
            if (nextPicInfo.dstHeight >= CommonConstants.PIC_HEIGHT_UNIT * 2)
            {
                reqBarragePicInfoList.add(nextPicInfo);
            }
        }
    }

    /**
     * 加载当前图片及前后相邻图片的弹幕，用于记忆模式
     * 
     * @param qrActivityBase
     */
    public static void loadAdjacentBarrage(TorraTroReadingBaseActivity qrActivityBase)
    {

        List<ComicSectionPicInfo> picInfoList = qrActivityBase.readerInfo.picInfoList;
        // Runs only in normal bottom-bar mode, with a visible container and a picture list.
        if (bottomBarMode == TorraTroReaderBottomBar.MODE_NORMAL && qrActivityBase.barrageContainer != null
                && qrActivityBase.barrageContainer.getVisibility() == View.VISIBLE && picInfoList != null)
        {
            ComicSectionPicInfo curInfo = null;
            // An index past the end falls back to the last picture.
            if (qrActivityBase.readerInfo.currentPicIndex >= picInfoList.size())
            {
                curInfo = qrActivityBase.readerInfo.picInfoList.get(picInfoList.size() - 1);
            } else
            {
                curInfo = qrActivityBase.readerInfo.picInfoList.get(qrActivityBase.readerInfo.currentPicIndex);
            }
            if (curInfo != null)
            {
                List<ComicSectionPicInfo> bigerHeightPicInfos = new ArrayList<ComicSectionPicInfo>();
                collectBarragePic(qrActivityBase, bigerHeightPicInfos, curInfo);

                // Neighbours are found through curInfo.index, so that field must equal the
                // picture's position in picInfoList.
                int curIndex = curInfo.index;
                // At the last picture, the next chapter's first picture is used instead; likewise,
                // at the first picture the previous chapter's last picture is used.
                if (curIndex < picInfoList.size() - 1)
                {
                    // 后一张
                    ComicSectionPicInfo nextPicInfo = picInfoList.get(curIndex + 1);
                    collectBarragePic(qrActivityBase, bigerHeightPicInfos, nextPicInfo);
                } else if (qrActivityBase.readerInfo.nextPicInfoList != null && qrActivityBase.readerInfo.nextPicInfoList.size() > 0)
                {
                    // 下一章
                    ComicSectionPicInfo nextSecFirstPicInfo = qrActivityBase.readerInfo.nextPicInfoList.get(0);
                    collectBarragePic(qrActivityBase, bigerHeightPicInfos, nextSecFirstPicInfo);
                }

                if (curIndex > 0)
                {
                    // 前一张
                    ComicSectionPicInfo prePicInfo = picInfoList.get(curIndex - 1);
                    collectBarragePic(qrActivityBase, bigerHeightPicInfos, prePicInfo);
                } else if (qrActivityBase.readerInfo.prevPicInfoList != null && qrActivityBase.readerInfo.prevPicInfoList.size() > 0)
                {
                    // 上一章
                    ComicSectionPicInfo preSecLastPicInfo = qrActivityBase.readerInfo.prevPicInfoList.get(qrActivityBase.readerInfo.prevPicInfoList.size() - 1);
                    collectBarragePic(qrActivityBase, bigerHeightPicInfos, preSecLastPicInfo);
                }
                if (bigerHeightPicInfos.size() > 0)
                {
                    BarrageTaskManager taskMgr = (BarrageTaskManager)qrActivityBase.comicData.getManager(5);
                    // Results go to the activity's own barrageTaskListener, whereas
                    // loadScrollBarrage uses the listener its caller passes in.
                    taskMgr.loadBarrages(bigerHeightPicInfos, qrActivityBase.barrageTaskListener);
                }
            }
        }
    }

    public static int computeDstHeight(int dstWidth, ComicSectionPicInfo picInfo)
    {
        // Computed only while dstHeight is not positive, then reused even if dstWidth changes.
        // With width 720, height 1440 and dstWidth 1080, the ratio 0.5 gives 2160.
        if (picInfo.dstHeight <= 0)
        {
            picInfo.dstHeight = (int)(dstWidth / ((float)picInfo.width / picInfo.height));
        }

        return picInfo.dstHeight;
    }

    public static <T> void removeDuplicates(List<T> list)
    {
        // The LinkedHashSet keeps the first of each group of equal items in their original order;
        // equality uses the equals and hashCode of T.
        Set<T> set = new LinkedHashSet<T>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
    }

    public static void setBottomBarMode(int mode)
    {
        // The field is static, so the new mode affects every caller.
        bottomBarMode = mode;
    }

}
