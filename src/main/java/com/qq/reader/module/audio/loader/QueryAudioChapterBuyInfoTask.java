/*
 * Builds a JSON protocol task whose URL queries an audio book's chapter purchase info, appending
 * the book id as the bid parameter.
 */
package com.qq.reader.module.audio.loader;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class QueryAudioChapterBuyInfoTask extends ReaderProtocolJSONTask {

  public QueryAudioChapterBuyInfoTask(String bookId) {
    mUrl = AppConfig3.AUDIO_CHAPTER_BUY_INFO_URL + "bid=" + bookId;
  }

}
