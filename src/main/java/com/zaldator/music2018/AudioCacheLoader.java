/*
 * Runs each load on its own thread so reading never blocks the main thread, then answers with one
 * broadcast that always carries the requested FILENAME, so a receiver can tell several requests
 * apart. The service then stops for that start id.
 */
package com.zaldator.music2018;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.FileInputStream;

/**
 * Reads the app's private file named by FILENAME, as AudioCacheSaver wrote it, back into an
 * AudioCacheMap, and broadcasts AudioCacheLoader LOADED with it, or ERROR when the file is missing
 * or unreadable.
 */
public class AudioCacheLoader extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String filename = intent.getStringExtra("com.zaldator.music2018.extra.FILENAME");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent loadedIntent = new Intent("com.zaldator.music2018.AudioCacheLoader.broadcast.LOADED");
                Parcel parcel = Parcel.obtain();
                try (FileInputStream in = openFileInput(filename)) {
                    byte[] data = in.readAllBytes();
                    parcel.unmarshall(data, 0, data.length);
                    // unmarshall leaves the read position at the end, so it is reset before
                    // CREATOR reads the entry count.
                    parcel.setDataPosition(0);
                    loadedIntent.putExtra("com.zaldator.music2018.extra.AUDIO_CACHE",
                            AudioCacheMap.CREATOR.createFromParcel(parcel));
                } catch (Exception e) {
                    // Any failure ends here: a missing file, a short parcel, or a status name
                    // valueOf does not know; AUDIO_CACHE is then absent, since putExtra runs only
                    // after a successful read.
                    loadedIntent.setAction("com.zaldator.music2018.AudioCacheLoader.broadcast.ERROR");
                }
                parcel.recycle();
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                loadedIntent.putExtra("com.zaldator.music2018.extra.FILENAME", filename);
                sendBroadcast(loadedIntent);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }
}
