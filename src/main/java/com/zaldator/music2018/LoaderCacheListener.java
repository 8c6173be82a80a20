/*
 * Differs from its parent only in taking the service from the receiver's service field.
 */
package com.zaldator.music2018;

/**
 * The ServiceCacheListener of a cache that the loader brought.
 */
public class LoaderCacheListener extends ServiceCacheListener {

    public LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
