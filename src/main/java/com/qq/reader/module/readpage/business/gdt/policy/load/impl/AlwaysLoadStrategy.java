/*
 * Always allows fetching but never marks a page active. Its state is never updated, so isActive
 * stays false and loadCount stays 0, and the interval and active settings are ignored.
 */
package com.qq.reader.module.readpage.business.gdt.policy.load.impl;

import com.qq.reader.module.readpage.business.gdt.policy.load.LoadState;

public class AlwaysLoadStrategy extends AbstractLoadStrategy{

    @Override
    public void setInterval(int frequency) {
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public boolean isLoadable() {
        return true;
    }

    @Override
    public LoadState shouldLoad(long curIndex, float lastPercent) {
        return state;
    }

}
