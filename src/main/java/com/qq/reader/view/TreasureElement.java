/*
 * Places a treasure icon on a reading page and, when the user taps it, claims the treasure from
 * the server and reports the outcome through TreasureCallback. For the current page's laid-out
 * lines, processElement decides whether the icon belongs there and calls placeIcon to set bounds,
 * which draw then uses. draw depends on that order, since the icon drawable is only loaded in
 * placeIcon. onTouchEvent turns a tap inside the widened hit area into fetchTreasure, going
 * through login first if needed. A successful claim resets chapterId to -1, so later pages stop
 * matching.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.ServerUrl;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.LoginNextTask;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.readengine.interaction.TouchArea;
import com.qq.reader.readengine.fileparse.BaseFileParser;
import com.qq.reader.readengine.fileparse.FileParser;
import com.qq.reader.readengine.kernel.epublib.EpubEngine;

import format.epub.common.utils.EpubUtils;
import format.epub.view.TextElementArea;
import format.epub.view.ZLTextElementAreaArrayList;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 神秘宝藏浮层TouchArea
 */
public class TreasureElement extends TouchArea {
    private Context context;
    /**
     * Chapter that holds the treasure. It becomes -1 after a successful claim.
     */
    private int chapterId = -1;
    private Drawable treasureIcon;
    private TreasureCallback callback;
    private int tid;

    // 用于判断本次触摸是否为点击
    private int downX = 0;
    private int downY = 0;
    private boolean isTap = true;
    /**
     * Movement of 30 px or more on either axis since the down event cancels the tap.
     */
    private int touchSlop = 30;

    /**
     * Holds the paragraph index for EPUB books or the chapter index for other formats. A value of
     * -1 means a non-EPUB position has not been picked yet.
     */
    private int position = -1;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
    /**
     * @param chapterId 宝藏所在的cid
     * @param tId       宝藏tid
     */
    public TreasureElement(Context mContext, int chapterId, int tId) {
        super(new Rect());
        this.chapterId = chapterId;
        this.context = mContext;
        this.tid = tId;
    }

    /**
     * 获取宝藏图标位置
     */
    public void placeIcon(TextElementArea line, float childViewHeights) {
        if (AppConfig.ThemeConfig.nightMode) {
            treasureIcon = context.getResources().getDrawable(R.drawable.treasure_icon_night);
        } else {
            treasureIcon = context.getResources().getDrawable(R.drawable.treasure_icon);
        }
        // Centres the icon vertically in the space the line leaves after the icon and the child
        // views. With top 100, bottom 160, icon height 40 and childViewHeights 10, space is 10, so
        // the icon spans 105 to 145. Horizontally it starts at the line's left edge and uses its
        // intrinsic width.
        int space = (int) (line.getBottom() - line.getTop() - treasureIcon.getIntrinsicHeight() - childViewHeights);
        int dashBoardTopSpace = space / 2;
        bounds.top = dashBoardTopSpace + (int) line.getTop();
        bounds.bottom = bounds.top + treasureIcon.getIntrinsicHeight();
        bounds.left = (int) line.getLeft();
        bounds.right = bounds.left + treasureIcon.getIntrinsicWidth();
    }

    /**
     * 扩大Rect点击范围
     */
    @Override
    public boolean contains(int x, int y) {
        if (bounds != null) {
            // The icon's width is added as a margin on all four sides. For bounds left 100, right
            // 140, top 105 and bottom 145, x from 60 to 180 and y from 65 to 185 count as hits.
            int size = bounds.right - bounds.left;
            return bounds.top - size <= y && bounds.bottom + size >= y && bounds.right + size >= x && bounds.left - size <= x;
        }
        return false;
    }

    /**
     * 此TreasureElement可以消耗掉事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, tap or not, so touches over the icon never reach the page
        // beneath.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTap = true;
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTap) {
                    float x = event.getX();
                    float y = event.getY();
                    int deltaX = (int) (x - downX);
                    int deltaY = (int) (y - downY);
                    // Once the slop is crossed, the gesture stays a drag until the next down
                    // event.
                    if (Math.abs(deltaX) >= touchSlop || Math.abs(deltaY) >= touchSlop) {
                        isTap = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A CANCEL or a drag ends without a claim. Only an UP that is still a tap goes on.
                if (isTap && event.getAction() == MotionEvent.ACTION_UP) {
                    if (LoginManager.isLoggedIn()) {
                        fetchTreasure();
                    } else {
                        // Without a login, the context is used as the reader activity, and the
                        // claim is retried only when the login result is 1.
                        ReaderBaseActivity activity = (ReaderBaseActivity) context;
                        if (activity != null) {
                            activity.startLogin();
                            activity.setLoginNextTask(new LoginNextTask() {
                                @Override
                                public void onLoginResult(int result) {
                                    if (result == 1) {
                                        fetchTreasure();
                                    }
                                }
                            });
                        }
                    }
                    // This statistic fires for every tap, whether the claim starts now or waits
                    // for login.
                    RDM.stat("event_z489", null, ReaderApplication.getApplicationImp());
                }
                isTap = false;
                break;
        }
        return true;
    }

    /**
     * 判断是否显示宝藏图标
     */
    @Override
    public boolean processElement(int chapterId, ZLTextElementAreaArrayList lineList, BaseFileParser bookExtra, float childViewHeights) {
        // Nothing is placed for another chapter or for an empty line list.
        if (this.chapterId != chapterId || lineList == null || lineList.size() == 0) {
            return false;
        }
        if (bookExtra instanceof EpubEngine) {
            // EPUB books use a fixed paragraph index of 6. The scan runs only if the page's first
            // line is at or before that paragraph, and it picks the first line in paragraph 6 that
            // is flagged both first and last.
            setPosition(6);
            if (EpubUtils.getParagraphIndex(lineList.get(0).getElementPosition().getCharOffset()) <= getPosition()) {
                for (int i = 0; i < lineList.size(); ++i) {
                    TextElementArea line = lineList.get(i);
                    if (line != null && EpubUtils.getParagraphIndex(line.getElementPosition().getCharOffset()) == getPosition()
                            && line.isFirst() && line.isLast()) {
                        placeIcon(line, childViewHeights);
                        return true;
                    }
                }
            }
        } else {
            // Other formats pick a random chapter index once and keep it in position. With 12
            // files the bound is 7, giving 0 to 6. With 3 files the bound 3 - 5 is not positive,
            // so the full range 0 to 2 is used.
            if (getPosition() < 0) {
                int totalPage = ((FileParser) bookExtra).getBook().getFileCount();
                if (totalPage <= 0) {
                    return false;
                }
                Random random = new Random();
                int width = totalPage - 5;
                setPosition(random.nextInt(width <= 0 ? totalPage : width));
            }
            // Skips the scan when the page already begins past the chosen index.
            if (lineList.get(0).getElementPosition().getChapterIndex() <= getPosition()) {
                for (int i = 0; i < lineList.size(); ++i) {
                    TextElementArea line = lineList.get(i);
                    if (line != null && line.getElementPosition().getChapterIndex() == getPosition() && line.isFirst() && line.isLast()) {
                        placeIcon(line, childViewHeights);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 绘制宝藏Icon
     */
    @Override
    public void draw(Canvas canvas) {
        treasureIcon.setBounds(bounds);
        treasureIcon.draw(canvas);
        // The display statistic is sent on every draw call.
        RDM.stat("event_z488", null, ReaderApplication.getApplicationImp());
    }

    /**
     * 下发领取宝藏的状态
     */
    public void setCallback(TreasureCallback callback) {
        this.callback = callback;
    }

    /**
     * 下发宝藏领取得到的操作回调
     */
    public interface TreasureCallback {
        /**
         * 领取宝藏成功，结果回调
         */
        void onSuccess(String tips);

        /**
         * 领取宝藏结果回调
         */
        void onFailure(String erroMsg);
    }

    private void fetchTreasure() {
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask();
        task.setUrl(ServerUrl.baseUrl + "manitoTreasure/get?tid=" + tid);
        task.registerNetTaskListener(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String result, long etag) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Codes 0 and -1 both count as a claimed treasure. Any other code passes the
                    // server's msg to onFailure.
                    final int code = object.optInt("code");
                    final String msg = object.optString("msg");
                    switch (code) {
                        case 0:
                        case -1:
                            // 领取成功
                            TreasureElement.this.chapterId = -1;
                            // Each result is dropped when no callback has been set.
                            if (callback != null) {
                                callback.onSuccess(msg);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onFailure(msg);
                            }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable response and a network error both report fixed messages
                    // instead of server text.
                    if (callback != null) {
                        callback.onFailure("出错啦，请稍后重试");
                    }
                }
            }
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception ex) {
                if (callback != null) {
                    callback.onFailure("网络异常，请稍后重试");
                }
            }
        });
        // The request runs through the shared task scheduler, so its results arrive through the
        // listener above and nothing is returned here.
        TaskScheduler.getInstance().addTask(task);
    }

}
