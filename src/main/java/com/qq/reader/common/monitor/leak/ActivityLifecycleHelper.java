package com.qq.reader.common.monitor.leak;

public class ActivityLifecycleHelper {
}
