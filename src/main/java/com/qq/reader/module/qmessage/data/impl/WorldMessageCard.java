/*
 * Shows a world-news message whose text reads "<nick> 打赏《<book>》<num>书币>>", filled either from
 * message JSON in parseData or from a stored WorldNewsModel in setData; both paths leave the data
 * in mWorldNewsModel, which the id, time, card id and JSON getters read first. When mFrom is 0,
 * parsing also stores the model through WorldNewsDao and starts SelectMessageIdTask, whose result
 * sets isShowRedDot for showRedDot to apply on the UI thread. A click opens a world-news page or a
 * book depending on mFrom, and onActivityResult clears the dot and may swap in a model returned by
 * that page, re-registering the card with MessageDataManager.
 */
package com.qq.reader.module.qmessage.data.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.listener.ActivityResultListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.qmessage.data.MessageDataManager;
import com.qq.reader.module.qmessage.data.MessageSetReadTask;
import com.qq.reader.module.worldnews.controller.WorldNewsController;
import com.qq.reader.module.worldnews.controller.WorldNewsDao;
import com.qq.reader.module.worldnews.model.WorldNewsModel;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WorldMessageCard extends MessageBaseCard implements ActivityResultListener {
    /**
     * mFrom is compared against the literals 0 and 1 in this class, which are the values of these
     * two constants.
     */
    public static final int FROM_MY_MESSAGE = 0;
    public static final int FROM_WORLD_MESSAGE_PAGE = 1;
    /**
     * Set to true only by SelectMessageIdTask and reset to false only by onActivityResult.
     */
    private boolean isShowRedDot = false;
    private int mFrom;
    private WorldNewsModel mWorldNewsModel;

    public WorldMessageCard(BaseNativePage page, int from) {
        super(page);
        this.mFrom = from;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.message_world_msg_layout;
    }

    @Override
    protected boolean parseData(JSONObject cardJson) throws Exception {
        super.parseData(cardJson);
        // Only the my-message list runs the red-dot check and the DAO insert below.
        if (this.mFrom == 0) {
            TaskScheduler.getInstance().execute(new SelectMessageIdTask());
        }
        this.mWorldNewsModel = new WorldNewsModel();
        long messageId = cardJson.optLong("mid");
        // The card id is the decimal text of "mid", matching what getCardId later derives from the
        // model.
        setCardId(messageId + "");
        this.mWorldNewsModel.setMessageId(messageId);
        this.mWorldNewsModel.setTime(cardJson.optLong("ctime"));
        JSONObject extJson = cardJson.optJSONObject("data").optJSONObject("ext");
        this.mWorldNewsModel.setBookName(extJson.optString("btitle"));
        this.mWorldNewsModel.setBookId(extJson.optLong("bid"));
        this.mWorldNewsModel.setCategoryId(extJson.optString("cid"));
        this.mWorldNewsModel.setBillNo(extJson.optString("billno"));
        this.mWorldNewsModel.setNum(extJson.optLong("num"));
        this.mWorldNewsModel.setNickName(extJson.optString("nick"));
        this.mWorldNewsModel.setGid(extJson.optString("gid"));
        if (this.mFrom == 0) {
            // Queued after every setter above has run, so the insert task gets a fully populated
            // model.
            TaskScheduler.getInstance().execute(new ReaderDBTask() {
                @Override
                public void run() {
                    super.run();
                    WorldNewsDao.getInstance().insert(WorldMessageCard.this.mWorldNewsModel);
                }
            });
        }
        return true;
    }

    @Override
    public void attachView() {
        super.attachView();
        View view = getCardRootView();
        // Binding needs a model, so a card filled by neither parseData nor setData binds nothing.
        if (view != null && this.mWorldNewsModel != null) {
            showRedDot();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskScheduler.getInstance().execute(new MessageSetReadTask(WorldMessageCard.this.getMessageId()));
                    // From the my-message list the click opens the world-news page at this
                    // message's time; from the world-news page it opens the book by id, category
                    // and gid and logs event_Z642.
                    if (WorldMessageCard.this.mFrom == 0) {
                        JumpUtil.openWorldNewsPage(WorldMessageCard.this.getEvnetListener().getFromActivity(), WorldMessageCard.this.mWorldNewsModel.getTime(), null);
                    } else if (WorldMessageCard.this.mFrom == 1) {
                        JumpUtil.openWorldNewsBook(WorldMessageCard.this.getEvnetListener().getFromActivity(), WorldMessageCard.this.mWorldNewsModel.getBookId(), WorldMessageCard.this.mWorldNewsModel.getCategoryId(), WorldMessageCard.this.mWorldNewsModel.getGid(), null);
                        Map<String, String> map = new HashMap<>();
                        map.put("origin", String.valueOf(WorldMessageCard.this.getMessageId()));
                        RDM.stat("event_Z642", map, WorldMessageCard.this.getEvnetListener().getFromActivity());
                    }
                    // Both origins report the click to the listener with function_type 16 and the
                    // message id.
                    Bundle bundle = new Bundle();
                    bundle.putInt("function_type", 16);
                    bundle.putLong("stat_params", WorldMessageCard.this.getMessageId());
                    WorldMessageCard.this.getEvnetListener().doFunction(bundle);
                    StatProxy.onClick(v);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unhandled, so no long-press action
                    // happens for this card.
                    return false;
                }
            });
            TextView contentView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.content);
            TextView timeView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.time);
            // Each view is null-checked, so a layout without the time or content view still binds
            // the rest.
            if (timeView != null) {
                timeView.setText(CountFormatter.formatTime(this.mWorldNewsModel.getTime()));
            }
            // For nick "A", book "B" and num 100 the text becomes "A 打赏《B》100书币>>".
            StringBuilder sb = new StringBuilder();
            sb.append(this.mWorldNewsModel.getNickName()).append(" ");
            sb.append("打赏《").append(this.mWorldNewsModel.getBookName()).append("》").append(this.mWorldNewsModel.getNum()).append("书币>>");
            if (contentView != null) {
                contentView.setText(sb.toString());
            }
        }
    }

    private void showRedDot() {
        // Skips when the root view, listener or activity is missing; otherwise posts to the UI
        // thread so the view change happens on the main thread even when called from a background
        // task.
        if (!(getCardRootView() == null || getEvnetListener() == null || getEvnetListener().getFromActivity() == null)) {
            getEvnetListener().getFromActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView redIcon = (ImageView) ViewHolderUtils.findCachedView(WorldMessageCard.this.getCardRootView(), R.id.icon_red_dot);
                    if (WorldMessageCard.this.isShowRedDot) {
                        redIcon.setVisibility(View.VISIBLE);
                    } else {
                        redIcon.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Only a non-null model replaces the current one, and the card id is reset from that model's
     * message id.
     */
    public void setData(WorldNewsModel model) {
        if (model != null) {
            this.mWorldNewsModel = model;
            setCardId(this.mWorldNewsModel.getMessageId() + "");
            this.mDataState = 1001;
        }
    }

    @Override
    public Object getOrginCardJsonOjb() {
        // Built only when no JSON is cached; the "mid", "ctime" and "data"/"ext" keys mirror what
        // parseData reads, and the result stays cached until onActivityResult clears it.
        if (this.mWorldNewsModel != null && this.mOrginCardJsonOjb == null) {
            try {
                JSONObject cardObj = new JSONObject();
                cardObj.put("mid", this.mWorldNewsModel.getMessageId());
                cardObj.put("ctime", this.mWorldNewsModel.getTime());
                cardObj.put("type", 1);
                cardObj.put("subtype", 272);
                cardObj.put("uitype", 5);
                JSONObject dataObj = new JSONObject();
                JSONObject extObj = new JSONObject();
                extObj.put("nick", this.mWorldNewsModel.getNickName());
                extObj.put("num", this.mWorldNewsModel.getNum());
                extObj.put("btitle", this.mWorldNewsModel.getBookName());
                extObj.put("bid", this.mWorldNewsModel.getBookId());
                extObj.put("billno", this.mWorldNewsModel.getBillNo());
                extObj.put("cid", this.mWorldNewsModel.getCategoryId());
                extObj.put("gid", this.mWorldNewsModel.getGid());
                dataObj.put("ext", extObj);
                cardObj.put("data", dataObj);
                this.mOrginCardJsonOjb = cardObj;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this.mOrginCardJsonOjb;
    }

    /**
     * Never returns null: an empty model is created and kept on first call.
     */
    public WorldNewsModel getData() {
        if (this.mWorldNewsModel == null) {
            this.mWorldNewsModel = new WorldNewsModel();
        }
        return this.mWorldNewsModel;
    }

    @Override
    public long getMessageTime() {
        // Each of these getters prefers the model and falls back to the base card only when no
        // model is set.
        if (this.mWorldNewsModel == null) {
            return super.getMessageTime();
        }
        return this.mWorldNewsModel.getTime();
    }

    @Override
    public long getMessageId() {
        if (this.mWorldNewsModel != null) {
            return this.mWorldNewsModel.getMessageId();
        }
        return super.getMessageId();
    }

    @Override
    public String getCardId() {
        if (this.mWorldNewsModel != null) {
            return this.mWorldNewsModel.getMessageId() + "";
        }
        return super.getCardId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The red dot is cleared for every result, whatever the request or result code.
        this.isShowRedDot = false;
        ImageView redIcon = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.icon_red_dot);
        if (redIcon != null) {
            redIcon.setVisibility(View.GONE);
        }
        // Only result code 1019 on a my-message card swaps in the returned model.
        if (resultCode == 1019 && this.mFrom == 0) {
            WorldNewsModel newsModel = (WorldNewsModel) data.getParcelableExtra("para_world_news");
            if (newsModel != null && this.mWorldNewsModel != null) {
                // The old id is saved before the swap because the queued task must remove the
                // entry under that id, not the new one.
                final long lastMessageId = this.mWorldNewsModel.getMessageId();
                this.mWorldNewsModel = newsModel;
                TaskScheduler.getInstance().execute(new ReaderDBTask() {
                    @Override
                    public void run() {
                        super.run();
                        MessageDataManager.getInstance().removeById(lastMessageId);
                        // Clearing the cached JSON makes the next getOrginCardJsonOjb call rebuild
                        // it from the new model.
                        WorldMessageCard.this.mOrginCardJsonOjb = null;
                        MessageDataManager.getInstance().addCard(WorldMessageCard.this);
                    }
                });
                // Rebinds immediately with the new model without waiting for the queued task.
                attachView();
            }
        }
    }

    /**
     * Decides the red dot: it loads the order ids stored for the logged-in uin and drops those
     * already in WorldNewsController's cached set; for example stored [a, b, c] with cached {a, b}
     * leaves [c], so the dot is set.
     */
    class SelectMessageIdTask extends ReaderDBTask {
        @Override
        public void run() {
            super.run();
            long userUin = AppConfig.UserConfig.getLoginUin();
            List<String> orderIdlist = WorldNewsDao.getInstance().loadOrderIdsAfter(userUin);
            Set<String> cachedOrderIds = WorldNewsController.getInstance().getCachedNames();
            if (orderIdlist != null && orderIdlist.size() > 0) {
                if (cachedOrderIds != null && cachedOrderIds.size() > 0) {
                    for (String tempId : cachedOrderIds) {
                        if (orderIdlist.contains(tempId)) {
                            // Removes from the list returned by loadOrderIdsAfter itself, so that
                            // list must be modifiable.
                            orderIdlist.remove(tempId);
                        }
                    }
                }
                // The flag is only ever set to true here; when nothing remains it is left as it
                // was.
                if (orderIdlist.size() > 0) {
                    WorldMessageCard.this.isShowRedDot = true;
                }
            }
        }
    }
}
