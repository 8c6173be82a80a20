/*
 * Drives the service's DELETE action for a key whose entry points at a file in the app's files
 * dir, once with the file present and once with it never created.
 */
package com.zaldator.music2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeleteTest {

    final ServiceHost host = new ServiceHost();
    final AudioCacheService service = host.service(AudioCacheService.class);
    final String uri = "http://host/song.mp3";

    @Test
    public void deleteRemovesTheFileAndTellsClients() throws Exception {
        File file = new File(host.app.getFilesDir(), "song.mp3");
        assertTrue(file.createNewFile());
        service.setFilePath(uri, file.getPath());
        service.setAvailable(uri, true);

        host.send("DELETE", "FROM_URI", uri);
        Intent deleted = host.await("DELETED");
        assertEquals(uri, deleted.getStringExtra("com.zaldator.music2018.extra.FROM_URI"));
        // DELETED names both the key and the removed path.
        assertEquals(file.getPath(), deleted.getStringExtra("com.zaldator.music2018.extra.TO_PATH"));
        assertFalse(file.exists());
        assertFalse(service.hasFile(uri));
        // The entry ends READY and unavailable, as DeleteCallback sets it.
        assertEquals(CacheStatus.READY, service.getStatus(uri));
    }

    @Test
    public void aFileAlreadyGoneOnlyMarksTheEntry() throws Exception {
        service.setFilePath(uri, new File(host.app.getFilesDir(), "gone.mp3").getPath());
        service.setAvailable(uri, true);

        host.send("DELETE", "FROM_URI", uri);
        // No broadcast is expected here, so the test waits on the entry instead.
        host.runUntil(() -> !service.hasFile(uri));
        assertFalse(service.hasFile(uri));
        assertEquals(CacheStatus.READY, service.getStatus(uri));
        assertNull(host.received("DELETED"));
    }
}
