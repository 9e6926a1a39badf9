/*
 * Requests a book's chapter purchase information by book id, with no callback given to the base
 * task.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class QueryChapterBuyInfoTask extends ReaderProtocolJSONTask
{
  public QueryChapterBuyInfoTask(String bookId, int netType)
  {
    this.mUrl = (AppConfig3.chapterBuyInfoUrl + "bid=" + bookId);
    // Only network type 4 adds restype, e.g. bookId "88" gives "...bid=88&restype=4"; any other
    // value leaves only bid.
    if (netType == 4)
    {
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append(this.mUrl);
      localStringBuilder.append("&restype=");
      localStringBuilder.append(netType);
      this.mUrl = localStringBuilder.toString();
    }
  }
}
