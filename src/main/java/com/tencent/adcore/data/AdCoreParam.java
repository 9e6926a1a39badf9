package com.tencent.adcore.data;

/**
 * Names of the parameters of ad requests; each ad module's own table extends it.
 */
public class AdCoreParam {
}
