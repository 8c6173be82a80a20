/*
 * Each DOWNLOAD start gets its own thread running download; CANCEL starts no work and only sets
 * the flag that thread polls. download checks the target, HTTP status and Content-Type in that
 * order, broadcasts DOWNLOADING, copies the body, then picks the result action; every path ends by
 * dropping the URI from running and sending one result broadcast with FROM_URI.
 */
package com.zaldator.music2018;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH off the main thread and reports through FileDownloader broadcasts:
 * DOWNLOADING when the transfer starts, then DOWNLOADED, ERROR, or CANCELLED once a CANCEL intent
 * for the same FROM_URI has stopped it and its partial file is removed.
 */
public class FileDownloader extends Service {

    /**
     * Running downloads by FROM_URI; the value turns true when a CANCEL asks the download to stop,
     * which it does at its next read.
     */
    private final Map<String, Boolean> running = new ConcurrentHashMap<String, Boolean>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        final String fromUri = intent.getStringExtra("com.zaldator.music2018.extra.FROM_URI");
        if ("com.zaldator.music2018.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // replace acts only on a URI present in running, so a CANCEL for a download that is
            // not running, or has finished, changes nothing.
            running.replace(fromUri, true);
        } else {
            running.put(fromUri, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(intent, fromUri);
                    stopSelf(startId);
                }
            }).start();
        }
        return START_NOT_STICKY;
    }

    private void download(Intent intent, String fromUri) {
        String toPath = intent.getStringExtra("com.zaldator.music2018.extra.TO_PATH");
        File file = new File(toPath);
        Intent resultIntent = new Intent("com.zaldator.music2018.FileDownloader.broadcast.DOWNLOADED");
        try {
            // Without OVERWRITE an existing target ends in ERROR rather than being replaced.
            if (file.exists() && !intent.getBooleanExtra("com.zaldator.music2018.extra.OVERWRITE", false)) {
                throw new IOException(toPath + " already exists");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
            connection.setRequestProperty("Accept",
                    intent.getStringExtra("com.zaldator.music2018.extra.ACCEPT_HEADER"));
            int code = connection.getResponseCode();
            // Only 2xx passes: 404 / 100 is 4 and fails, 206 / 100 is 2 and passes; a reply that
            // is not valid HTTP gives -1, and -1 / 100 is 0.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + fromUri);
            }
            String type = connection.getContentType();
            ArrayList<String> unacceptables = intent.getStringArrayListExtra(
                    "com.zaldator.music2018.extra.UNACCEPTABLE_MIME_TYPES");
            // Parameters are cut before the lookup, so text/html; charset=utf-8 is compared as
            // text/html; with no Content-Type or no list the check is skipped.
            if (type != null && unacceptables != null && unacceptables.contains(type.split(";")[0].trim())) {
                throw new IOException("unacceptable Content-Type " + type + " for " + fromUri);
            }
            // Sent only once all checks pass and before the first byte is copied, so a receiver
            // knows TO_PATH is now being written.
            Intent downloadingIntent = new Intent("com.zaldator.music2018.FileDownloader.broadcast.DOWNLOADING");
            downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
            downloadingIntent.putExtra("com.zaldator.music2018.extra.FROM_URI", fromUri);
            downloadingIntent.putExtra("com.zaldator.music2018.extra.TO_PATH", toPath);
            sendBroadcast(downloadingIntent);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // The flag is read after each read returns, so a cancel during a blocking read
                // takes effect only when that read yields; bytes from that last read are not
                // written.
                for (int n = in.read(buffer); n != -1 && !Boolean.TRUE.equals(running.get(fromUri)); n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            // A CANCEL that lands after the last read but before this check still counts and
            // deletes the whole file; a cancelled result carries no TO_PATH.
            if (Boolean.TRUE.equals(running.get(fromUri))) {
                file.delete();
                resultIntent.setAction("com.zaldator.music2018.FileDownloader.broadcast.CANCELLED");
            } else {
                resultIntent.putExtra("com.zaldator.music2018.extra.TO_PATH", toPath);
                resultIntent.putExtra("com.zaldator.music2018.extra.AUTOPLAY",
                        intent.getBooleanExtra("com.zaldator.music2018.extra.AUTOPLAY", false));
            }
        } catch (Exception e) {
            resultIntent.setAction("com.zaldator.music2018.FileDownloader.broadcast.ERROR");
            // e.toString() keeps the exception class, as in java.io.IOException: HTTP 404 for the
            // URI.
            resultIntent.putExtra("com.zaldator.music2018.extra.ERROR_MESSAGE", e.toString());
        }
        // Removed on every path before the result goes out, so a later CANCEL for this URI is
        // ignored and a new DOWNLOAD starts with a fresh flag.
        running.remove(fromUri);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.zaldator.music2018.extra.FROM_URI", fromUri);
        sendBroadcast(resultIntent);
    }
}
