/*
 * A SectionBase subclass that hands the data service to its parent and declares no observer class,
 * returning null.
 */
package com.torratro.section;

import com.torratro.core.BarrageDataService;
import com.torratro.core.EventObserver;

public class SectionLoader extends SectionBase {
    public SectionLoader(BarrageDataService module) {
        super(module);
    }

    @Override
    protected Class<? extends EventObserver> getObserverClass() {
        return null;
    }

}
