package com.torratro.core;

/**
 * What the app hands the comic module (its network parts).
 */
public class AppComponent {
    private final NetComponent netComponent;

    public AppComponent(NetComponent netComponent) {
        this.netComponent = netComponent;
    }

    public NetComponent getNetComponent() {
        return netComponent;
    }
}
