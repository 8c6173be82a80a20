/*
 * Checks AudioCacheService's cache through a bound client, and AudioCacheMap's key and path rules
 * on their own. The first test goes through onBind and ServiceBinder; the others use a bare map,
 * so fallbacks and path generation are tested without any service.
 */
package com.zaldator.music2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    final ServiceHost host = new ServiceHost();

    @Test
    public void boundClientKeepsEntriesAndHearsStatusChanges() throws Exception {
        AudioCacheService bound = host.service(AudioCacheService.class);
        // onBind must give a ServiceBinder, whose getService is the object under test.
        AudioCache service = ((ServiceBinder) bound.onBind(new Intent(host.app, AudioCacheService.class))).getService();
        final List<String> heard = new ArrayList<String>();
        service.setListener((fileKey, status) -> heard.add(fileKey + " " + status));

        service.setPositionAndStatus("http://host/a.mp3", 42, CacheStatus.READY);
        service.setFilePath("http://host/a.mp3", "/music/a.mp3");
        service.setAvailable("http://host/a.mp3", true);

        Intent change = host.await("STATUS_CHANGE");
        assertEquals("http://host/a.mp3", change.getStringExtra("com.zaldator.music2018.extra.FILE"));
        assertEquals("READY", change.getStringExtra("com.zaldator.music2018.extra.STATUS"));
        // Exactly one entry, because only setPositionAndStatus changes a status; the path and
        // availability setters notify no listener.
        assertEquals("[http://host/a.mp3 READY]", heard.toString());
        CacheItem item = service.getItem("http://host/a.mp3");
        assertEquals(42, item.position);
        assertTrue(service.hasFile("http://host/a.mp3"));
        assertEquals("/music/a.mp3", service.getFilePath("http://host/a.mp3"));
        assertEquals("http://host/a.mp3", service.getFileKey("/music/a.mp3"));
    }

    @Test
    public void unknownKeysGiveTheEmptyEntry() {
        AudioCacheMap map = new AudioCacheMap();
        assertFalse(map.contains("x"));
        assertFalse(map.hasFile("x"));
        assertEquals(CacheStatus.NONE, map.getStatus("x"));
        assertEquals("", map.getFilePath("x"));
        assertEquals("", map.getFileKey("/nowhere"));
        // Any setter creates the entry, yet it stays unavailable until setAvailable.
        map.setPosition("x", 1);
        assertTrue(map.contains("x"));
        assertFalse(map.hasFile("x"));
    }

    @Test
    public void generatedPathsNameNoExistingFileNorEntry() throws Exception {
        AudioCacheMap map = new AudioCacheMap();
        String first = map.generateFilePath("http://host/dir/song.mp3");
        assertEquals(new File(map.getDirectory(), "song.mp3").getPath(), first);
        // The directory must exist for createNewFile to succeed.
        new File(map.getDirectory()).mkdirs();
        assertTrue(new File(first).createNewFile());
        // Same last segment, and song.mp3 is now on disk, so the generated name becomes
        // 1_song.mp3.
        String second = map.generateFilePath("http://host/other/song.mp3");
        assertNotEquals(first, second);
        map.setFilePath("http://host/other/song.mp3", second);
        // song.mp3 exists and 1_song.mp3 belongs to an entry although no file was written, so this
        // gives 2_song.mp3.
        String third = map.generateFilePath("http://host/third/song.mp3");
        assertNotEquals(first, third);
        assertNotEquals(second, third);
    }
}
