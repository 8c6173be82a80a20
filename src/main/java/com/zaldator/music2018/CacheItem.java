/*
 * Plain mutable fields that AudioCacheMap writes directly; a new item has no file path, position
 * zero, status NONE and is not available.
 */
package com.zaldator.music2018;

/**
 * One cache entry.
 */
public class CacheItem {

    public String filePath = "";
    public int position;
    public CacheStatus status = CacheStatus.NONE;
    public boolean available;

    /**
     * What a cache gives for a key it has no entry for.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
