/*
 * AudioCacheMap calls it from setStatus, after the new status is stored.
 */
package com.zaldator.music2018;

/**
 * Told of every status change in an AudioCache.
 */
public interface CacheListener {

    void onStatusChanged(String fileKey, CacheStatus status);
}
