/*
 * Fetches a book's introduction. Both constructors fill the four placeholders of
 * AppConfig3.bookIntroUrl. run() logs the URL before the base task runs. Both report hooks first
 * call the base reporting, then send an event_query_bookinfo action to RDM and log the outcome
 * under the PullBookIntro tag.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import java.util.HashMap;
import java.util.Map;

public class QueryBookIntroTask extends ReaderProtocolJSONTask
{
  public static final int QUERYBOOKINFO_TID_BOOKTYPE = -100;
  public static final int QUERYBOOKINFO_TID_SYNC_CHAPTERINFO = -101;
  private static final String TAG = "PullBookIntro";

  public QueryBookIntroTask(ReaderTaskCallback paramReaderTaskCallback, String paramString, long paramLong1, long paramLong2, long paramLong3)
  {
    super(paramReaderTaskCallback);
    // The book id fills the first slot and the three longs fill the rest in order, e.g. ("123", 5,
    // 6, 7) puts 123, 5, 6 and 7 into the pattern's four slots.
    this.mUrl = String.format(AppConfig3.bookIntroUrl, new Object[] { paramString, Long.valueOf(paramLong1), Long.valueOf(paramLong2), Long.valueOf(paramLong3) });
    setFailedType(1, 2);
  }

  public QueryBookIntroTask(ReaderTaskCallback paramReaderTaskCallback, String paramString)
  {
    super(paramReaderTaskCallback);
    // Short form: the three numeric slots get 0, the same URL the long constructor builds when
    // called with zeros.
    this.mUrl = String.format(AppConfig3.bookIntroUrl, new Object[] { paramString, Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0) });
    setFailedType(1, 2);
  }

  @Override
  public void run()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("start :  url=");
    localStringBuilder.append(this.mUrl);
    Logger.i("PullBookIntro", localStringBuilder.toString(), true);
    // Logging comes before super.run(), so the URL is recorded even if the request later fails.
    super.run();
  }

  @Override
  protected void reportFinallyErrorToRDM(boolean paramBoolean, Exception paramException)
  {
    super.reportFinallyErrorToRDM(paramBoolean, paramException);
    String str = "normal&";
    // RDM is told of the failure only when paramBoolean is true; otherwise only the log line is
    // written, with rdmMsg "normal&".
    if (paramBoolean)
    {
      Map<String, String> localHashMap = new HashMap<String, String>();
      if (paramException != null)
      {
        localHashMap.put("querybookinfo", paramException.toString());
        str = "normal&" + paramException.toString() + "&";
      }
      RDM.onUserAction("event_query_bookinfo", false, getTaskExecTime(), 0L, localHashMap, true, false, ReaderApplication.getApplicationImp());
      str = str + "event_query_bookinfo";
    }
    Logger.e("PullBookIntro", "fail :  url=" + this.mUrl + " rdmMsg=" + str);
  }

  @Override
  protected void reportSuccessToRDM(boolean paramBoolean)
  {
    super.reportSuccessToRDM(paramBoolean);
    RDM.onUserAction("event_query_bookinfo", true, getTaskExecTime(), 0L, null, ReaderApplication.getApplicationImp());
    Logger.i("PullBookIntro", "success :  url=" + this.mUrl + " rdmMsg=event_query_bookinfo", true);
  }
}
