/*
 * Only the file write runs on a new thread, and the bytes it writes are fixed before that thread
 * starts, so later changes to the map do not reach this save. Each save answers with one broadcast
 * carrying its FILENAME, then stops the service for that start id.
 */
package com.zaldator.music2018;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.FileOutputStream;

/**
 * Writes the AUDIO_CACHE extra, in its Parcel form, to the app's private file named by FILENAME,
 * and broadcasts AudioCacheSaver SAVED, or ERROR when writing fails.
 */
public class AudioCacheSaver extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String filename = intent.getStringExtra("com.zaldator.music2018.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.zaldator.music2018.extra.AUDIO_CACHE");
        // The map is turned into bytes here, on the main thread that changes it.
        Parcel parcel = Parcel.obtain();
        cache.writeToParcel(parcel, 0);
        // These are the bytes AudioCacheLoader later hands to unmarshall.
        final byte[] data = parcel.marshall();
        parcel.recycle();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent savedIntent = new Intent("com.zaldator.music2018.AudioCacheSaver.broadcast.SAVED");
                // MODE_PRIVATE replaces earlier contents rather than appending, so the file holds
                // one cache, not a sequence of them.
                try (FileOutputStream out = openFileOutput(filename, MODE_PRIVATE)) {
                    out.write(data);
                } catch (Exception e) {
                    savedIntent.setAction("com.zaldator.music2018.AudioCacheSaver.broadcast.ERROR");
                }
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra("com.zaldator.music2018.extra.FILENAME", filename);
                sendBroadcast(savedIntent);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }
}
