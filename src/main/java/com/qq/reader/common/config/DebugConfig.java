package com.qq.reader.common.config;

/**
 * Values set by hand for a test build, which override the ones the app works out itself.
 */
public class DebugConfig {

    /**
     * The rank bucket to use instead of the one from the server's config or the guid; -1 for
     * none.
     */
    public static int rankBucket = -1;
}
