/*
 * Picks a rank bucket number from stored config text, falling back to a two-way split on the guid
 * hash. setRankConfig stores and parses new config text. getRankBucket parses the stored text into
 * the shared rankMap when the map is empty, then reads the entry 'rank_635'.
 */
package com.qq.reader.common.rank;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.config.DebugConfig;

import java.util.HashMap;

/**
 * rank 分桶工具类
 */
public class RankBucketHelper {
    /**
     * Parsed config shared by every method; filled only by parseRankConfig and emptied only when
     * setRankConfig receives 'null'.
     */
    private static HashMap<String, Integer> rankMap = new HashMap<>();

    /**
     * Order: DebugConfig override, then "rank_635" unless absent or -1, then guid hash; any
     * exception gives 0.
     */
    public static int getRankBucket() {
        // Locks the class monitor; computeRankBucket takes the same lock again, which Java allows
        // because monitors are reentrant.
        synchronized (RankBucketHelper.class) {
            int bucket = 0;
            try {
                // 已指定分桶值时优先使用
                if (DebugConfig.rankBucket != -1) {
                    return DebugConfig.rankBucket;
                }

                // An empty map triggers a reload, so when the stored text is empty or yields no
                // entries the reload repeats on every call.
                if (rankMap != null && rankMap.isEmpty()) {
                    loadRankConfig();
                }
                Integer bucketNow = rankMap.get("rank_635");
                if (bucketNow != null && bucketNow != -1) {
                    bucket = bucketNow;
                } else {
                    bucket = computeRankBucket();
                }
            } catch (Exception e) {
                bucket = 0;
            }
            return bucket;
        }
    }

    /**
     * Math.abs of the hash followed by % 2 stays at 0 or 1, even for Integer.MIN_VALUE, whose abs
     * is still negative but even and so gives 0; a hash of -7 gives 1. Any exception gives 0.
     */
    private static int computeRankBucket() {
        try {
            synchronized (RankBucketHelper.class) {
                // 按 guid 的哈希值分为两个桶
                return Math.abs(((AppConfig.AppConfigGuidProvider) null)
                        .getGuid(ReaderApplication.getApplicationImp()).hashCode()) % 2;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static void setRankConfig(String rankConfig) {
        try {
            if (TextUtils.isEmpty(rankConfig)) {
                return;
            }
            // 设置新配置时才进行更新操作
            if (!((AppConfig.AppConfigGuidProvider) null).getRankConfig(ReaderApplication.getApplicationImp())
                    .equals(rankConfig)) {
                // The literal text 'null' clears both the stored config and rankMap; other text is
                // stored and parsed into rankMap without clearing it, so keys that the new text
                // omits keep their old values.
                if ("null".equals(rankConfig)) {
                    ((AppConfig.AppConfigGuidProvider) null).setRankConfig(ReaderApplication.getApplicationImp(), "");
                    rankMap.clear();
                } else {
                    ((AppConfig.AppConfigGuidProvider) null).setRankConfig(ReaderApplication.getApplicationImp(),
                            rankConfig);
                    parseRankConfig(rankConfig);
                }
            }
        } catch (Exception e) {
            ((AppConfig.AppConfigGuidProvider) null).setRankConfig(ReaderApplication.getApplicationImp(), "");
        }
    }

    private static void loadRankConfig() {
        parseRankConfig(((AppConfig.AppConfigGuidProvider) null).getRankConfig(ReaderApplication.getApplicationImp()));
    }

    // 配置格式为 key:value-key:value
    private static void parseRankConfig(String rankConfig) {
        try {
            if (!TextUtils.isEmpty(rankConfig)) {
                // 'rank_635:1-rank_700:0' yields {rank_635=1, rank_700=0}. Because '-' splits
                // items, 'rank_635:-1' becomes 'rank_635:' and '1'; the first has no value part,
                // throws, and ends parsing with earlier entries kept.
                String[] rankArray = rankConfig.split("-");
                for (String rankItem : rankArray) {
                    String[] itemKV = rankItem.split(":");
                    rankMap.put(itemKV[0], Integer.valueOf(itemKV[1]));
                }
            }
        } catch (Exception e) {
        }
    }
}
