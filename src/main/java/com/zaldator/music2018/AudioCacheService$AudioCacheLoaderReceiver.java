/*
 * Applies the results of a cache load to the owning AudioCacheService. Every action is ignored
 * unless its FILENAME extra equals service.loadingFilename, so results for a load that was never
 * started or was superseded change nothing. LOADED installs the parcelled map as the service's
 * cache, attaches a listener and re-broadcasts. CANCELLED and ERROR only re-broadcast. All three
 * then clear the loading state.
 */
package com.zaldator.music2018;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{

  /**
   * Service whose package-private load fields and cache this receiver reads and writes directly.
   */
  final AudioCacheService service;


  public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService  service)
  {
    this.service = service;
  }


  @Override
  public void onReceive(Context  context, Intent  intent)
  {
    final String action = intent.getAction();

    if ("com.zaldator.music2018.AudioCacheLoader.broadcast.LOADED".equals(action)) {
        String filename = intent.getStringExtra("com.zaldator.music2018.extra.FILENAME");
        // make sure that we are loading this filename
        if (filename == null || !filename.equals(service.loadingFilename)) {
            return;
        }
        service.loadedFilename = filename;
        // The whole cache object is replaced, so entries held in memory before the load are no
        // longer reachable through the service.
        service.cache = (AudioCacheMap) intent.getParcelableExtra("com.zaldator.music2018.extra.AUDIO_CACHE");
        // Clearing a matching pending name stops the saver receiver from starting a second load of
        // this same file after a later save.
        if (filename.equals(service.pendingFilename)) {
            service.pendingFilename = "";
        }
        service.cache.setListener(new LoaderCacheListener(this));
        service.broadcastLoaded(filename);
        service.loading = false;
        // Resetting to empty lets loadCache start a new load of this file again, since its
        // duplicate check compares against this field.
        service.loadingFilename = "";
    } else if ("com.zaldator.music2018.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
        String filename = intent.getStringExtra("com.zaldator.music2018.extra.FILENAME");
        if (filename == null || !filename.equals(service.loadingFilename)) {
            return;
        }
        service.broadcastCancelled(filename);
        service.loading = false;
        service.loadingFilename = "";
    } else if ("com.zaldator.music2018.AudioCacheLoader.broadcast.ERROR".equals(action)) {
        String filename = intent.getStringExtra("com.zaldator.music2018.extra.FILENAME");
        if (filename == null || !filename.equals(service.loadingFilename)) {
            return;
        }
        service.broadcastError();
        service.loading = false;
        service.loadingFilename = "";
    }
  }

}
