/*
 * Names the push platforms; toString gives the lowercase tag that PushManager sends as the
 * "platform" statistic.
 */
package com.qq.reader.common.push;

public enum PushPlatform {

    XIAOMI("xiaomi"), HUAWEI("huawei"), OPPO("oppo"), IXLEFEN("ixlefen"), NONE("none");


    private String platform;

    PushPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        return platform;
    }


}
