/*
 * Applies the results of a cache save to the owning AudioCacheService. A result is ignored unless
 * its FILENAME extra equals service.savingFilename. SAVED, CANCELLED and ERROR each re-broadcast,
 * clear the saving state, and then start loading service.pendingFilename if requestLoad left one.
 * The file switch therefore goes ahead whether or not the save succeeded.
 */
package com.zaldator.music2018;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{

  final AudioCacheService service;


  public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService  service)
  {
    this.service = service;
  }


  @Override
  public void onReceive(Context  context, Intent  intent)
  {
    final String action = intent.getAction();

    if ("com.zaldator.music2018.AudioCacheSaver.broadcast.SAVED".equals(action)) {
        String filename = intent.getStringExtra("com.zaldator.music2018.extra.FILENAME");
        // make sure that we are saving this filename
        if (filename == null || !filename.equals(service.savingFilename)) {
            return;
        }
        service.broadcastSaved(filename);
        service.saving = false;
        service.savingFilename = "";
        // Example: "a.dat" is loaded and requestLoad("b.dat") sets pending to "b.dat" and saves
        // "a.dat"; the SAVED result for "a.dat" lands here and starts the load of "b.dat".
        if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
            service.loadCache(service.pendingFilename);
            // loadCache already clears a matching pending name; this also clears it when loadCache
            // returned early on a null cache or a duplicate load.
            service.pendingFilename = "";
        }
    } else if ("com.zaldator.music2018.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
        String filename = intent.getStringExtra("com.zaldator.music2018.extra.FILENAME");
        if (filename == null || !filename.equals(service.savingFilename)) {
            return;
        }
        service.broadcastCancelled(filename);
        service.saving = false;
        service.savingFilename = "";
        // A cancelled save still continues the switch, so the pending file is not left waiting
        // forever.
        if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
            service.loadCache(service.pendingFilename);
            service.pendingFilename = "";
        }
    } else if ("com.zaldator.music2018.AudioCacheSaver.broadcast.ERROR".equals(action)) {
        String filename = intent.getStringExtra("com.zaldator.music2018.extra.FILENAME");
        if (filename == null || !filename.equals(service.savingFilename)) {
            return;
        }
        service.broadcastError();
        service.saving = false;
        service.savingFilename = "";
        // The pending file is loaded even after a failed save, and the loader receiver then
        // replaces the cache with the loaded map.
        if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
            service.loadCache(service.pendingFilename);
            service.pendingFilename = "";
        }
    }
  }

}
