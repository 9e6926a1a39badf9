/*
 * Provides one shared, mutable PushInfo that PushManager reads when it builds its statistics
 * reports.
 */
package com.qq.reader.common.push;

public class PushInfoHolder {
    public static PushInfo info=new PushInfo();
}
