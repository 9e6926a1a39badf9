/*
 * Holds the mutable result of a load strategy: whether the current page should show an ad, and a
 * running count of how many times that was true.
 */
package com.qq.reader.module.readpage.business.gdt.policy.load;

public class LoadState {
    // 发起广告加载的数目
    private int loadCount = 0;

    // 是否需要展示广告
    private boolean active = false;


    public void updateActive(boolean active) {

        if (active){
            loadCount++;
        }
        this.active = active;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public boolean isActive() {
        return active;
    }
}
