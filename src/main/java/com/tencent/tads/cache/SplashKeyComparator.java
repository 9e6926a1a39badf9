package com.tencent.tads.cache;

import java.util.Comparator;

/**
 * Orders the channels of the splash index by name, so their creatives get priorities in a fixed order.
 */
class SplashKeyComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        return a.compareTo(b);
    }
}
