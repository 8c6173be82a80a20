/*
 * The broadcast goes out first, then the client listener; service.listener is read on every call,
 * so a listener set or cleared later takes effect on the next change.
 */
package com.zaldator.music2018;

/**
 * Broadcasts each status change of the service's cache as STATUS_CHANGE and hands it on to the
 * client's listener, when one is set.
 */
public class ServiceCacheListener implements CacheListener {

    final AudioCacheService service;

    public ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String fileKey, CacheStatus status) {
        service.broadcastStatusChange(fileKey, status);
        if (service.listener != null) {
            service.listener.onStatusChanged(fileKey, status);
        }
    }
}
