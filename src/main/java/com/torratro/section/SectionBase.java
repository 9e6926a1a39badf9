package com.torratro.section;

import com.torratro.core.BarrageDataService;
import com.torratro.core.EventObserver;

/**
 * Base of the module's section workers: the service they work for, and the observer class (if any)
 * that takes their events.
 */
public abstract class SectionBase {
    protected final BarrageDataService module;

    public SectionBase(BarrageDataService module) {
        this.module = module;
    }

    protected abstract Class<? extends EventObserver> getObserverClass();
}
