package com.tencent.tads.splash;

import com.tencent.adcore.view.AdCoreServiceHandler;

/**
 * The services the host app lends the splash ad (its dialogs and share panel).
 */
public abstract class SplashServiceHandler extends AdCoreServiceHandler {
}
