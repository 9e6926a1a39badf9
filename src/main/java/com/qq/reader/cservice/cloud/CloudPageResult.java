/*
 * Holds one immutable page of read-progress items together with its start and end page numbers.
 */
package com.qq.reader.cservice.cloud;

import com.qq.reader.framework.progress.ReadProgress;

import java.util.List;

public class CloudPageResult
{
  public final List<ReadProgress> items;
  public final int pageEnd;
  public final int pageStart;

  public CloudPageResult(int pageStart, int pageEnd, List<ReadProgress> items)
  {
    this.pageStart = pageStart;
    this.pageEnd = pageEnd;
    this.items = items;
  }
}
