/*
 * Saves and loads through the service's SAVE_CACHE and LOAD_CACHE actions and checks that a load
 * replaces the live cache and records loadedFilename, while a failed load records nothing.
 */
package com.zaldator.music2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {

    final ServiceHost host = new ServiceHost();
    final AudioCacheService service = host.service(AudioCacheService.class);

    @Test
    public void savedCacheLoadsBack() throws Exception {
        service.setPositionAndStatus("http://host/a.mp3", 7, CacheStatus.DOWNLOADED);
        service.setFilePath("http://host/a.mp3", "/music/a.mp3");
        service.setAvailable("http://host/a.mp3", true);
        // An empty FILENAME is answered with CACHE_FILE, so empty stands for the default file.
        host.send("SAVE_CACHE", "FILENAME", "");
        assertEquals(AudioCacheService.CACHE_FILE,
                host.await("SAVED").getStringExtra("com.zaldator.music2018.extra.FILENAME"));

        // Changes made after the save must vanish on load: a goes back to DOWNLOADED, and b was
        // never saved.
        service.setStatus("http://host/a.mp3", CacheStatus.ERROR);
        service.setStatus("http://host/b.mp3", CacheStatus.QUEUED);
        host.send("LOAD_CACHE", "FILENAME", AudioCacheService.CACHE_FILE);
        assertNotNull(host.await("LOADED"));
        assertEquals(CacheStatus.DOWNLOADED, service.getStatus("http://host/a.mp3"));
        assertEquals(7, service.getItem("http://host/a.mp3").position);
        assertEquals("/music/a.mp3", service.getFilePath("http://host/a.mp3"));
        assertTrue(service.hasFile("http://host/a.mp3"));
        // b is gone rather than kept, so a load replaces the entries instead of merging them.
        assertFalse(service.contains("http://host/b.mp3"));
        assertEquals(AudioCacheService.CACHE_FILE, service.loadedFilename);
    }

    @Test
    public void loadingAFileNeverSavedEndsInError() throws Exception {
        host.send("LOAD_CACHE", "FILENAME", "never-saved.dat");
        assertNotNull(host.await("ERROR"));
        assertNull(host.received("LOADED"));
        // A failed load leaves loadedFilename at its empty value.
        assertEquals("", service.loadedFilename);
    }

    @Test
    public void requestLoadSavesTheLoadedFileThenLoadsTheOther() throws Exception {
        // Both files are saved from the same state, other.dat first.
        for (String filename : new String[] {"other.dat", "first.dat"}) {
            host.send("SAVE_CACHE", "FILENAME", filename);
            host.await("SAVED");
            host.broadcasts.clear();
        }
        host.send("LOAD_CACHE", "FILENAME", "first.dat");
        host.await("LOADED");
        host.broadcasts.clear();
        service.setStatus("http://host/a.mp3", CacheStatus.READY);

        // requestLoad first saves the loaded first.dat, now holding the a entry, then loads
        // other.dat, which lacks it.
        service.requestLoad("other.dat");
        host.runUntil(() -> "other.dat".equals(service.loadedFilename));
        assertEquals("first.dat", host.received("SAVED").getStringExtra("com.zaldator.music2018.extra.FILENAME"));
        assertEquals("other.dat", service.loadedFilename);
        assertFalse(service.contains("http://host/a.mp3"));
    }

    @Test
    public void destroyWritesTheLoadedFile() throws Exception {
        host.send("SAVE_CACHE", "FILENAME", "loaded.dat");
        host.await("SAVED");
        host.send("LOAD_CACHE", "FILENAME", "loaded.dat");
        host.await("LOADED");
        File file = host.app.getFileStreamPath("loaded.dat");
        // Length as saved before a was added; a larger file after onDestroy shows the live cache
        // was written back to the loaded file.
        long before = file.length();
        service.setStatus("http://host/a.mp3", CacheStatus.READY);

        service.onDestroy();
        host.runUntil(() -> file.length() > before);
        assertTrue(file.length() > before);
    }
}
