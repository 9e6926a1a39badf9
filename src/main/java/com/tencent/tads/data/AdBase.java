/*
 * Base ad state: a channel, a per-instance UUID load id and an overridable no-op pingEmpty.
 */
package com.tencent.tads.data;

import com.tencent.tads.utility.TadUtil;

public abstract class AdBase
{
  public String channel;
  public String loadId = TadUtil.getUUID();

  public void pingEmpty()
  {
  }
}
