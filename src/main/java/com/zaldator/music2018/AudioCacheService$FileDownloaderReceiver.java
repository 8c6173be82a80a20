/*
 * Mirrors progress broadcasts from FileDownloader into the owning service's cache and re-announces
 * them under the service's own action names. Each branch acts only when FROM_URI is non-empty and
 * already a key in service.cache, so results for unknown keys are dropped. DOWNLOADING sets the
 * status and re-broadcasts with the target path. DOWNLOADED marks the entry available, sets its
 * status and forwards the autoplay flag. CANCELLED only sets the status, without a broadcast.
 * ERROR sets the status and broadcasts an error.
 */
package com.zaldator.music2018;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{

  final AudioCacheService service;


  public AudioCacheService$FileDownloaderReceiver(AudioCacheService  service)
  {
    this.service = service;
  }


  @Override
  public void onReceive(Context  context, Intent  intent)
  {
    final String action = intent.getAction();
    if ("com.zaldator.music2018.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
        String fromUri = intent.getStringExtra("com.zaldator.music2018.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
            String filepath = intent.getStringExtra("com.zaldator.music2018.extra.TO_PATH");
            // The path is not written to the cache here; downloadFile stored it before starting
            // the download.
            service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
            service.broadcastDownloading(fromUri, filepath);
        }
    }
    if ("com.zaldator.music2018.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
        // mark the downloaded file as available and update its status
        String fromUri = intent.getStringExtra("com.zaldator.music2018.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {

            // TO_PATH is forwarded as received and may be null if the downloader omitted it.
            String filepath = intent.getStringExtra("com.zaldator.music2018.extra.TO_PATH");
            // Availability and status are both written before the broadcast is sent, so a receiver
            // that queries the service finds the entry in its final state.
            service.cache.setAvailable(fromUri, true);
            service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
            // Defaults to false when absent; downloadFile put the caller's flag on the downloader
            // intent, and it travels back here.
            boolean autoplay = intent.getBooleanExtra("com.zaldator.music2018.extra.AUTOPLAY", false);
            service.broadcastDownloaded(fromUri, filepath, autoplay);
        }
    } else if ("com.zaldator.music2018.FileDownloader.broadcast.CANCELLED".equals(action)) {
        // set the status to be cancelled
        String fromUri = intent.getStringExtra("com.zaldator.music2018.extra.FROM_URI");
        // only for files known to the cache
        if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
            service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
        }
    } else if ("com.zaldator.music2018.FileDownloader.broadcast.ERROR".equals(action)) {

        String fromUri = intent.getStringExtra("com.zaldator.music2018.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
            // The status is set even when no message is present; only the kind of error broadcast
            // depends on the message.
            service.cache.setStatus(fromUri, CacheStatus.ERROR);
            String errorMessage = intent.getStringExtra("com.zaldator.music2018.extra.ERROR_MESSAGE");
            if (errorMessage != null && errorMessage.length() > 0) {
                // The message text is passed as the broadcast's FILE extra.
                service.broadcastErrorForFile(errorMessage);
            } else {
                service.broadcastError();
            }
        }
    }
  }

}
