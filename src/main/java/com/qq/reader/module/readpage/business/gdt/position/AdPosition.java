/*
 * One ad slot on the reading page. It gets a container, a source and a load strategy, and load()
 * is called on each page change to return whether the ad shows there. canShow and isReady report
 * whether the slot may show and whether an ad is rendered, and release frees the view.
 */
package com.qq.reader.module.readpage.business.gdt.position;

import android.view.ViewGroup;

import com.qq.reader.module.readpage.business.gdt.policy.source.AdSource;
import com.qq.reader.module.readpage.business.gdt.policy.load.LoadState;
import com.qq.reader.module.readpage.business.gdt.policy.load.LoadStrategy;
import com.tencent.util.WeakReferenceHandler;

public interface AdPosition {
    public boolean canShow();

    public boolean isReady();

    public void release();

    public void setActive(boolean active);

    public boolean load(WeakReferenceHandler handler, long curIndex, float lastPercent);

    public void setContainer(ViewGroup container);

    public void setAdSource(AdSource adSource);

    public void setLoadStrategy(LoadStrategy loadStrategy);

    public LoadState getLoadState();

    public AdSource getAdSource();
}
