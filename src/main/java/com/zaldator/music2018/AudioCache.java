/*
 * Declares the per-key operations a cache must offer: setters each write one field of a key's
 * entry, getters read them back, and getFileKey maps a stored path back to its key.
 * generateFilePath and getFileKey together let a caller pick a fresh download path and later find
 * which key owns it.
 */
package com.zaldator.music2018;

/**
 * Per-file cache state, keyed by file key (the download URI): status, file path, playback
 * position and availability.
 */
public interface AudioCache {

    CacheItem getItem(String fileKey);

    String getDirectory();

    void setListener(CacheListener listener);

    void setPosition(String fileKey, int position);

    void setPositionAndStatus(String fileKey, int position, CacheStatus status);

    void setStatus(String fileKey, CacheStatus status);

    void setFilePath(String fileKey, String filepath);

    void setAvailable(String fileKey, boolean available);

    boolean contains(String fileKey);

    boolean hasFile(String fileKey);

    CacheStatus getStatus(String fileKey);

    String generateFilePath(String fileKey);

    String getFilePath(String fileKey);

    String getFileKey(String filePath);
}
