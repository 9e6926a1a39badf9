/*
 * Holds one process-wide mutable static flag, which stays false until it is set.
 */
package com.qq.reader.cservice.onlineread;

public class OnlineReadFlags
{
  public static boolean enabled;
  
  public OnlineReadFlags() {}
}
