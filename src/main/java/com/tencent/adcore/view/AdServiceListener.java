package com.tencent.adcore.view;

/**
 * Handed to the host app's share services, to hear how an ad page's share went. The ad pages of
 * this build never share, so nothing is called on it.
 */
public interface AdServiceListener {
}
