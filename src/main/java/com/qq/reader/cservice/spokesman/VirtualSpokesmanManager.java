/*
 * Fetches and stores spokesman links through one lazily created instance. requestSpokesmanUrls
 * queues a network task whose callback parses the reply and writes three URLs into the
 * AppConfig.SpokesmanConfig slots 0 to 2. getSpokesmanUrl reads a slot back only when
 * isSpokesmanEnabled allows it, so the stored links are not returned while that check yields
 * false.
 */
package com.qq.reader.cservice.spokesman;

import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.RequestVirtualSpokesmanTask;

import org.json.JSONObject;

/** 虚拟发言人管理类 */
public class VirtualSpokesmanManager {

  private static VirtualSpokesmanManager instance = null;

  private VirtualSpokesmanManager() {
  }

  public static VirtualSpokesmanManager getInstance() {
    if (null == instance) {
      instance = new VirtualSpokesmanManager();
    }
    return instance;
  }

  /** 是否打开开关，当前始终关闭 */
  public boolean isSpokesmanEnabled(int type) {
    return false;
  }


  /** 向网络请求发言人的各类链接 */
  public void requestSpokesmanUrls() {
    RequestVirtualSpokesmanTask t = new RequestVirtualSpokesmanTask(
        new ReaderTaskCallback() {
          @Override
          public void onConnectionRecieveData(ReaderProtocolTask task,
              String data, long objId) {
            try {
              if (TextUtils.isEmpty(data)) {
                // An empty reply is turned into an exception so it takes the same error path as a
                // JSON parse failure.
                throw new NullPointerException("'str' is null or empty");
              }
              JSONObject obj = new JSONObject(data);
              parseSpokesmanUrls(obj);
            } catch (Exception e) {
              // Failures are only printed, and any URLs stored earlier stay as they were.
              onConnectionError(task, e);
            }
          }

          @Override
          public void onConnectionError(ReaderProtocolTask task,
              Exception exp) {
            exp.printStackTrace();
          }
        });
    t.setPriority(1);
    TaskScheduler.getInstance().addTask(t);
  }

  private void parseSpokesmanUrls(JSONObject obj) {
    JSONObject spokesmanJson = obj.optJSONObject("spokesmanUrlVo");
    // A reply without this object leaves the stored URLs untouched.
    if (null == spokesmanJson) {
      return;
    }
    // A missing key yields an empty string, which then overwrites the earlier stored value for
    // that slot.
    String book_url = spokesmanJson.optString("bookUrl", "");
    String audio_url = spokesmanJson.optString("audioUrl", "");
    String cartoon_url = spokesmanJson.optString("cartoonUrl", "");
    // Slot 0 holds the book link, 1 the audio link and 2 the cartoon link; getSpokesmanUrl uses
    // its type as this same slot index.
    AppConfig.SpokesmanConfig.setUrl(0, book_url);
    AppConfig.SpokesmanConfig.setUrl(1, audio_url);
    AppConfig.SpokesmanConfig.setUrl(2, cartoon_url);
  }

  /** 获取发言人链接，开关关闭时返回空串 */
  public String getSpokesmanUrl(final int type) {
    // 如果开关是打开的
    return isSpokesmanEnabled(type) ? AppConfig.SpokesmanConfig
        .getUrl(type) : "";
  }

  /** 保存长整型配置值 */
  public void setLongValue(final int key, final long value) {
    AppConfig.SpokesmanConfig
        .setLongValue(key, value);
  }
}
