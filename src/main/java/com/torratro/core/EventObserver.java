package com.torratro.core;

/**
 * Told of the comic module's events: key names the event, sticky says it was kept for observers
 * that came later, event carries its data.
 */
public interface EventObserver {
    void onUpdate(int key, boolean sticky, Object event);
}
