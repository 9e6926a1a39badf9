/*
 * A StatEvent that writes its class name into a StatInfo, overwriting any earlier value even with
 * null, and ignoring a null info.
 */
package com.qq.reader.common.stat.newstat.card;

import com.qq.reader.common.stat.newstat.StatInfo;

public class ClassStatInfo implements StatEvent {

    private String className;

    public ClassStatInfo (String className){
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public void applyTo(StatInfo info) {
        if (info != null) {
            info.setClassName(className);
        }
    }
}
