/*
 * Binding yields the service object itself, so a client calls its AudioCache methods directly on
 * that instance.
 */
package com.zaldator.music2018;

import android.os.Binder;

/**
 * Hands the bound AudioCacheService to its client.
 */
public class ServiceBinder extends Binder {

    private final AudioCacheService service;

    public ServiceBinder(AudioCacheService service) {
        this.service = service;
    }

    public AudioCacheService getService() {
        return service;
    }
}
