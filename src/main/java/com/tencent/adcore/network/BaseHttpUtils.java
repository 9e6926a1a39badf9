package com.tencent.adcore.network;

/**
 * Base of the ad modules' HTTP helpers.
 */
public abstract class BaseHttpUtils {
}
