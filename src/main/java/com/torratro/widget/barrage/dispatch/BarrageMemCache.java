/*
 * Keeps a size-bounded in-memory store of barrage data, keyed by each request key's cacheKey
 * string. Two maps share that string, one for the data and one for the latest key object. put
 * writes both maps and then trims them. trimToSize ranks the key objects by queueSeq and subSeq
 * and evicts from the low end, and each eviction clears the picture's barrage list. After close,
 * put refuses new data while get keeps working.
 */
package com.torratro.widget.barrage.dispatch;

import android.support.v4.util.ArrayMap;

import com.torratro.downloader.core.cache.BarrageRequestKey;
import com.torratro.util.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicBoolean;

public class BarrageMemCache<K extends BarrageRequestKey,V>
{

    private static final String tag = BarrageMemCache.class.getSimpleName();

    /**
     * Only put checks this flag, and close has no inverse.
     */
    private AtomicBoolean closed = new AtomicBoolean(false);

    // 缓存的数据
    private ArrayMap<String, V> values;

    // 数据的主键对象
    private ArrayMap<String, K> keys;

    // 最大的缓存条目数
    private int maxSize;

    /**
     * maxSize is the entry count put trims to after every insert.
     */
    public BarrageMemCache(int maxSize)
    {
        values = new ArrayMap<String, V>();
        keys = new ArrayMap<String, K>();
        this.maxSize = maxSize;
    }

    /**
     * 从内存缓冲中获取数据
     * @param key    缓存的主键
     * @return       数据对象，若没有返回null
     */
    public V get(K key)
    {
        if (key == null)
        {
            throw new NullPointerException("key == null");
        }
        synchronized (this)
        {
            V mapValue = values.get(key.cacheKey);
            if (mapValue != null)
            {
                // A hit stores the caller's key object, so later trimming ranks the entry by the
                // caller's queueSeq and subSeq. Reading with a newer sequence therefore protects
                // the entry.
                keys.put(key.cacheKey, key);
            }
            return mapValue;
        }
    }

    /**
     * 放进缓存
     * @param key                    主键信息对象
     * @param value                  数据对象
     * @return                       是否放进了缓存
     */
    public boolean put(K key,V value)
    {
        // 只要关闭就会返回false
        if (closed.get())
        {
            return false;
        }

        if (key == null)
        {
            throw new NullPointerException("key == null");
        }

        synchronized (this)
        {
            // A repeated cacheKey overwrites both maps, so the entry count is the number of
            // distinct cacheKey strings.
            values.put(key.cacheKey, value);
            keys.put(key.cacheKey, key);
            trimToSize(maxSize);
        }
        return true;
    }

    /**
     * 根据最大缓存条目数去删除多余的缓存
     * @param maxNum    最大的缓存条目数
     */
    public void trimToSize(int maxNum)
    {
        // Returns while the key count is within maxNum. evictAll passes -1, so any non-empty cache
        // goes on to be trimmed.
        if (values.isEmpty() || keys.isEmpty() || keys.size() <= maxNum)
        {
            return;
        }

        if (DebugLog.isEnabled())
        {
            DebugLog.debug(tag, DebugLog.LEVEL_DEV, "barrage memcache trimToNum to " + maxNum + ",map size=" + values.size()
                    + ",key size=" + keys.size());
        }

        synchronized (this)
        {
            Collection<K> allKeys = keys.values();
            ArrayList<K> keyList = new ArrayList<K>(allKeys);
            // 序号大的排在前面，序号相同时次序号小的排在前面，从末尾开始删除
            Collections.sort(keyList, new Comparator<K>()
            {
                // Example: keys with (queueSeq, subSeq) of (5,0), (3,1) and (3,0) sort to (5,0),
                // (3,0), (3,1). Trimming to 1 removes (3,1) and then (3,0).
                @Override
                public int compare(K object1, K object2)
                {
                    return compareKeys(object1, object2);
                }

                public int compareKeys(K key1, K key2)
                {
                    int result = 0;
                    if (key1.queueSeq != key2.queueSeq)
                    {
                        result = key1.queueSeq > key2.queueSeq ? -1 : 1;
                    }
                    else if (key1.subSeq != key2.subSeq)
                    {
                        result = key1.subSeq < key2.subSeq ? -1 : 1;
                    }
                    return result;
                }

            });
            // Walks backwards from the lowest-ranked key and stops as soon as the map is within
            // maxNum or the list is used up.
            for (int size = keyList.size() ; keys.size() > maxNum && size > 0 ; )
            {
                BarrageRequestKey removedKey;
                size--;
                removedKey = keyList.get(size);
                if (removedKey != null)
                {
                    String removedMapKey = removedKey.cacheKey;
                    V removedValue = values.remove(removedMapKey);
                    keys.remove(removedMapKey);

                    if (removedValue != null)
                    {
                        // The hook runs only when a value was actually stored under that cacheKey.
                        entryRemoved((K)removedKey,removedValue);
                    }
                }

            }
        }
    }

    /**
     * Clears picInfo.barrageList so the picture no longer holds the evicted list, which
     * BarrageTask.applyBatch shares with the cached pair.
     */
    public void entryRemoved(K removedKey,V removedValue)
    {
        if (DebugLog.isEnabled())
        {
            DebugLog.debug(tag, DebugLog.LEVEL_DEV, "entryRemoved = " + removedKey.picInfo);
        }
        // 置为null
        if (removedKey.picInfo != null)
        {
            removedKey.picInfo.barrageList = null;
        }
    }

    /**
     * keys.size() is never below zero, so trimming to -1 removes every entry, each through
     * entryRemoved.
     */
    public void evictAll()
    {
        trimToSize(-1);
    }

    /**
     * Later puts return false, but entries already stored stay readable.
     */
    public void close()
    {
        closed.set(true);
    }

    public boolean isClosed()
    {
        return closed.get();
    }
}
