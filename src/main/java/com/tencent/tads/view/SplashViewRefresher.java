/*
 * Runnable that calls refresh on the H5 splash view it holds.
 */
package com.tencent.tads.view;

class SplashViewRefresher implements Runnable {

    final SplashAdH5View splashView;

    SplashViewRefresher(SplashAdH5View view) {
        splashView = view;
    }

    @Override
    public void run() {
        splashView.refresh();
    }
}
