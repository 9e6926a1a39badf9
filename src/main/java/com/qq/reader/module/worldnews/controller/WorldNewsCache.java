/*
 * Keeps an in-memory list of incoming world news models with no repeated bill numbers, picks the
 * newest one that may be shown, and saves each accepted model in the background. addWorldNews
 * records the bill number, appends the model, asks getLatestModel for a candidate, posts any
 * result to WorldNewsController and schedules a DAO insert. getLatestModel filters by the stored
 * last-news time, the blocked ids and a one-day age limit. Blocked ids are read from AppConfig
 * once, in the constructor.
 */
package com.qq.reader.module.worldnews.controller;

import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.report.ChildCountReporter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.module.worldnews.model.WorldNewsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorldNewsCache {

  private List<WorldNewsModel> worldNewsModels = Collections.synchronizedList(new ArrayList<>());

  private Set<String> seenIds = Collections.synchronizedSet(new HashSet<>());

  private Set<String> blockedIds = Collections.synchronizedSet(new HashSet<>());

  public WorldNewsCache() {
    loadBlockedIds();
  }

  public void addWorldNews(WorldNewsModel worldNewsModel) {

    if (worldNewsModel == null) {
      return;
    }

    String billNo = worldNewsModel.getBillNo();
    // The bill number is the duplicate key: a second model with the same bill number is dropped
    // with no post and no save.
    if (seenIds.contains(billNo)) {
      return;
    }

    seenIds.add(billNo);
    worldNewsModels.add(worldNewsModel);

    // The posted model need not be the one just added; getLatestModel returns the newest in the
    // whole list, or null when that one fails a filter.
    WorldNewsModel latestModel = getLatestModel();
    if (latestModel != null) {
      WorldNewsController.getInstance().postModel(latestModel);
    }

    ReaderIOTask saveTask = new ReaderIOTask() {
      @Override public void run() {
        WorldNewsDao.getInstance().insert(worldNewsModel);
      }
    };
    TaskScheduler.getInstance().addTask(saveTask);
  }

  /**
   * 上报屏蔽世界消息
   */
  public void reportBlockedMessage() {
    ChildCountReporter.report("屏蔽世界消息");
  }

  public WorldNewsModel getLatestModel() {

    if (worldNewsModels.size() == 0) {
      return null;
    }

    // 按时间倒序排列
    Collections.sort(worldNewsModels, new Comparator<WorldNewsModel>() {
      @Override public int compare(WorldNewsModel o1, WorldNewsModel o2) {
        long time1 = o1.getTime();
        long time2 = o2.getTime();

        if (time1 < time2) {
          return 1;
        } else if (time1 > time2) {
          return -1;
        }

        return 0;
      }
    });

    WorldNewsModel timeNewsModel = worldNewsModels.get(0);
    long lastTime = AppConfig.WorldNewsConfig.getLastNewsTime();
    long time = timeNewsModel.getTime();

    /**
     * 不是最新消息
     */
    if (time < lastTime) {
      return null;
    }

    // A newest time equal to the stored time still passes. The stored time only moves forward, and
    // it moves before the block and age checks, so a blocked newest item still advances it.
    if (time > lastTime) {
      AppConfig.WorldNewsConfig.setLastNewsTime(time);
    }

    String billNo = timeNewsModel.getBillNo();
    /**
     * 被屏蔽了
     */
    if (blockedIds.contains(billNo)) {
      return null;
    }

    /**
     * 不在一天之内
     */
    if (System.currentTimeMillis() - time > 24 * 3600 * 1000) {
      return null;
    }

    return timeNewsModel;
  }

  public String getBlockedIdsText() {
    return AppConfig.WorldNewsConfig.getBlockedIds();
  }

  /**
   * 加载已经屏蔽的id
   */
  private void loadBlockedIds() {
    String ids = getBlockedIdsText();

    if (!TextUtils.isEmpty(ids)) {
      // A value with no comma becomes one id; "a,b" becomes two ids.
      if (ids.contains(",")) {
        String[] idArray = ids.split(",");

        if (idArray != null && idArray.length > 0) {
          for (int i = 0; i < idArray.length; i++) {
            blockedIds.add(idArray[i]);
          }
        }
      } else {
        blockedIds.add(ids);
      }
    }
  }

  /**
   * Returns the live set itself, so a caller's add or remove changes what getLatestModel filters
   * out.
   */
  public Set<String> getBlockedIds() {
    return blockedIds;
  }

  public void clearBlockedIds() {
    blockedIds.clear();

    // Also empties the stored text, so a new cache's loadBlockedIds finds nothing and starts with
    // no blocked ids.
    AppConfig.WorldNewsConfig.setBlockedIds("");
  }
}
