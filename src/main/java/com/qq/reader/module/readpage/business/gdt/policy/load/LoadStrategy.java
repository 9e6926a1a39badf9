/*
 * Decides on each page change whether an ad slot is active and whether its ad should be fetched
 * now.
 */
package com.qq.reader.module.readpage.business.gdt.policy.load;

public interface LoadStrategy {

    LoadState shouldLoad(long curIndex, float lastPercent);

    void setInterval(int frequency);

    void setActive(boolean active);

    boolean isLoadable();
}
