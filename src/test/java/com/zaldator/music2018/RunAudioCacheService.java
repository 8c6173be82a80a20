/*
 * Waits on broadcasts rather than on time, so it ends once the download and the save are both
 * answered.
 */
package com.zaldator.music2018;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's run command, not a test: hosts AudioCacheService under Robolectric, sends it
 * DOWNLOAD for the URL given as -Durl, then SAVE_CACHE, and prints each AudioCache broadcast that
 * arrives, with its extras.
 */
@RunWith(RobolectricTestRunner.class)
public class RunAudioCacheService {

    @Test
    public void run() throws Exception {
        ServiceHost host = new ServiceHost();
        host.send("DOWNLOAD", "FROM_URI", System.getProperty("url"));
        // Any of the three ends the wait, since the URL may fail or already be cached.
        host.runUntil(() -> host.received("DOWNLOADED") != null || host.received("ERROR") != null
                || host.received("ALREADY_IN_CACHE") != null);
        // The save names CACHE_FILE, the same file an empty FILENAME maps to in SaveLoadTest.
        host.send("SAVE_CACHE", "FILENAME", AudioCacheService.CACHE_FILE);
        host.runUntil(() -> host.received("SAVED") != null);
        for (Intent intent : host.broadcasts) {
            System.out.println(intent.getAction() + " " + intent.getExtras());
        }
    }
}
