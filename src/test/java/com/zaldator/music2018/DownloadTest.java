/*
 * Runs a local HTTP server and sends the service DOWNLOAD requests against it: a plain audio
 * answer, an HTML answer that must be refused, and one held open mid-body to test cancelling. The
 * latch holds that answer until the test or the teardown releases it.
 */
package com.zaldator.music2018;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    final ServiceHost host = new ServiceHost();
    final AudioCacheService service = host.service(AudioCacheService.class);
    final byte[] song = "not really a song, but bytes all the same".getBytes();
    final CountDownLatch release = new CountDownLatch(1);
    HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; url reads the bound port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, song.length);
            exchange.getResponseBody().write(song);
            exchange.close();
        });
        server.createContext("/page.html", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, song.length);
            exchange.getResponseBody().write(song);
            exchange.close();
        });
        // sends half the song, then holds the answer open until the test releases it
        server.createContext("/held.mp3", exchange -> {
            // The declared length is twice what is sent first, so the client's read blocks after
            // the first copy instead of seeing end of stream.
            exchange.sendResponseHeaders(200, 2 * song.length);
            exchange.getResponseBody().write(song);
            exchange.getResponseBody().flush();
            try {
                release.await();
            } catch (InterruptedException e) {
                return;
            }
            exchange.getResponseBody().write(song);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // Releasing first lets a held handler finish before the server stops.
        release.countDown();
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void downloadsThenFindsTheFileInCache() throws Exception {
        String uri = url("/song.mp3");
        host.send("DOWNLOAD", "FROM_URI", uri);
        Intent downloaded = host.await("DOWNLOADED");
        String path = downloaded.getStringExtra("com.zaldator.music2018.extra.TO_PATH");
        // The file at the broadcast TO_PATH must hold exactly the served bytes.
        assertArrayEquals(song, Files.readAllBytes(new File(path).toPath()));
        assertEquals(CacheStatus.DOWNLOADED, service.getStatus(uri));
        assertTrue(service.hasFile(uri));
        assertNotNull(host.received("DOWNLOADING"));

        // A second request for a key whose file is present answers ALREADY_IN_CACHE with the same
        // path.
        host.send("DOWNLOAD", "FROM_URI", uri);
        assertEquals(path, host.await("ALREADY_IN_CACHE").getStringExtra("com.zaldator.music2018.extra.TO_PATH"));
    }

    @Test
    public void cancelStopsARunningDownloadAndRemovesItsFile() throws Exception {
        String uri = url("/held.mp3");
        host.send("DOWNLOAD", "FROM_URI", uri);
        // TO_PATH is read from DOWNLOADING, which is sent before any byte is copied.
        String path = host.await("DOWNLOADING").getStringExtra("com.zaldator.music2018.extra.TO_PATH");
        service.cancelDownload(uri);
        host.runUntil(() -> true);
        // The cancel is already in place while the read is blocked; once the second copy arrives
        // the read returns, FileDownloader sees the flag and deletes the partial file.
        release.countDown();
        host.runUntil(() -> service.getStatus(uri) == CacheStatus.CANCELLED);
        assertEquals(CacheStatus.CANCELLED, service.getStatus(uri));
        assertFalse(new File(path).exists());
        assertNull(host.received("DOWNLOADED"));
    }

    @Test
    public void withoutNetworkNothingStarts() {
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network isConnected is false, downloadFile returns false and no service
        // is started.
        assertFalse(service.downloadFile(url("/song.mp3"), false, false));
        assertNull(shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void anHtmlAnswerEndsInError() throws Exception {
        // text/html; charset=utf-8 reaches FileDownloader's Content-Type check as text/html.
        String uri = url("/page.html");
        host.send("DOWNLOAD", "FROM_URI", uri);
        assertNotNull(host.await("ERROR"));
        assertEquals(CacheStatus.ERROR, service.getStatus(uri));
        assertFalse(service.hasFile(uri));
    }
}
