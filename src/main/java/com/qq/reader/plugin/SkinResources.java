package com.qq.reader.plugin;

/**
 * The ids of the resources that a skin package replaces, in ascending order (ImageLoadHelper
 * looks them up with a binary search). No skin package is loaded here (the skin engine is a
 * stand-in), so no resource is a skin's.
 */
public class SkinResources {

    public static final int[] resIds = {};
}
