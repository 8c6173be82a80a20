/*
 * Saved caches store these by constant name, so names must stay stable.
 */
package com.zaldator.music2018;

public enum CacheStatus {
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR
}
