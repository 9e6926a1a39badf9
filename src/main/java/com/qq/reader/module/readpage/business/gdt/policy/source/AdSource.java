/*
 * Supplies ad items for a slot, the default one or any one by key, and holds the slot id.
 */
package com.qq.reader.module.readpage.business.gdt.policy.source;

import com.qq.reader.module.readpage.business.gdt.AdItem;

public interface AdSource {
    public AdItem getFreeAd();

    public AdItem getAd(String key);

    public void setSlotId(String slotId);

    public String getSlotId();
}
