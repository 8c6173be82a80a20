/*
 * Android service that owns an AudioCache and forwards every AudioCache call to it, returning
 * defaults once the cache is gone. Loading, saving, downloading and cancelling are handed to the
 * AudioCacheLoader, AudioCacheSaver and FileDownloader services with startService. Their results
 * come back as broadcasts to the three receivers registered in onCreate, which update the shared
 * fields loading, loadingFilename, saving, savingFilename, loadedFilename, pendingFilename and
 * cache. Switching files runs requestLoad, then saveCache of the current file, then the saver
 * receiver's loadCache, then the loader receiver installing the new map. Changes are re-announced
 * to the app through AudioCache.broadcast actions.
 */
package com.zaldator.music2018;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service
    implements AudioCache {

    /**
     * Filename used by the SAVE_CACHE and LOAD_CACHE commands when the FILENAME extra is missing
     * or empty.
     */
    public static final String CACHE_FILE = "com.zaldator.music2018_cache.dat";


    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private final Handler handler = new Handler();
    /**
     * Set through setListener; this is separate from the listener attached to the inner cache.
     */
    CacheListener listener;
    boolean loading;
    /**
     * Name of the file whose load is in flight, or empty when none. It is null until onCreate
     * runs; equals against null just returns false, so that case does not throw.
     */
    String loadingFilename;
    boolean saving;
    /**
     * Name of the file being saved, or empty. Only results whose filename equals this value are
     * accepted by the saver receiver.
     */
    String savingFilename;
    /**
     * Name of the file the current cache came from. Empty means nothing is loaded yet, which makes
     * requestLoad load right away and makes the save in onDestroy a no-op.
     */
    String loadedFilename = "";
    /**
     * File that requestLoad asked for while another file was loaded; it waits until the save of
     * the current file reports back.
     */
    String pendingFilename = "";

    /**
     * Delegate for all cache calls. It is null after onDestroy, which is why every forwarding
     * method checks it.
     */
    AudioCache cache;
    public AudioCacheService() {
        // Created in the constructor so delegate calls work even before onCreate.
        cache = new AudioCacheMap();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // A null cache or the shared EMPTY instance is replaced with a fresh map before a listener
        // is attached to it.
        if(cache == null || cache == AudioCacheMap.EMPTY){
            cache = new AudioCacheMap();
        }
        cache.setListener(new ServiceCacheListener(this));
        // Assigned before any command runs, because downloadFile and deleteFile both call
        // ConnectivityUtil.isConnected().
        ConnectivityUtil.context = getApplicationContext();
        // Need to register a downloader broadcast receiver to get broadcasts from the
        // FileDownloader service. We listen for DOWNLOADING, DOWNLOADED, CANCELLED, and ERROR
        // messages.
        if (downloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.zaldator.music2018.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.zaldator.music2018.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.zaldator.music2018.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.zaldator.music2018.FileDownloader.broadcast.ERROR");
            // The result broadcasts carry CATEGORY_DEFAULT, and an intent matches a filter only if
            // every category it carries is in that filter.
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, downloaderFilter);
            }
        }

        // Register to receive saver broadcasts. We listen for SAVED, CANCELLED, and ERROR.
        if (saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("com.zaldator.music2018.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.zaldator.music2018.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.zaldator.music2018.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverFilter);
                // Saving and loading state is reset only when a receiver is newly registered, so a
                // repeated onCreate leaves in-flight state alone.
                saving = false;
                savingFilename = "";
            }
        }

        // Register a loader broadcast to receive LOADED, CANCELLED, and ERROR broadcasts
        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.zaldator.music2018.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.zaldator.music2018.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.zaldator.music2018.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderFilter);
                loading = false;
                loadingFilename = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 a receiver can be registered with an export flag; RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent and its action must be non-null, because the action is the receiver of each
        // equals call below.
        String action = intent.getAction();
        if (action.equals("com.zaldator.music2018.AudioCache.action.START")) {
            // nothing to do
        } else if (action.equals("com.zaldator.music2018.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.zaldator.music2018.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = CACHE_FILE;
            }
            // saveCache does nothing if this filename is already being saved.
            saveCache(filename);
        } else if (action.equals("com.zaldator.music2018.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.zaldator.music2018.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = CACHE_FILE;
            }
            // A direct LOAD_CACHE goes straight to loadCache and does not save the current file
            // first, unlike requestLoad.
            loadCache(filename);
        } else if (action.equals("com.zaldator.music2018.AudioCache.action.SET_ITEM")) {
            // nothing to do
        } else if (action.equals("com.zaldator.music2018.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.zaldator.music2018.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.zaldator.music2018.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.zaldator.music2018.extra.AUTOPLAY", false);
            // A missing FROM_URI reaches downloadFile as null, which returns false.
            downloadFile(fromUri, overwrite, autoplay);
        } else if (action.equals("com.zaldator.music2018.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.zaldator.music2018.extra.FROM_URI");
            deleteFile(fromUri);
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before the cache is saved and nulled, so no result broadcast
        // can reach a receiver that dereferences a null cache. As a result, the SAVED result of
        // the final save is not received here.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFilename = "";
        }

        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFilename = "";
        }
        // The cache is handed to the saver before it is released; an empty loadedFilename makes
        // saveCache skip this.
        saveCache(loadedFilename);
        if (cache != null) {
            cache.setListener(null);
        }
        // After this, every forwarding method returns its default value and downloads, deletes and
        // loads are refused.
        cache = null;
    }

    private void saveCache(String filename) {
        if (filename != null && filename.length() > 0 && cache != null) {
            // Only a repeat of the same name is skipped. A different name starts a second save,
            // and savingFilename then follows the newer one, so the older result is ignored by the
            // saver receiver.
            if (filename.equals(savingFilename)) {
                // this filename is already being saved, do nothing
                return;
            }
            Intent saverIntent = new Intent(this, AudioCacheSaver.class);
            // Passing the cache as this extra requires the delegate to be an AudioCacheMap.
            saverIntent.putExtra("com.zaldator.music2018.extra.AUDIO_CACHE",
                    (AudioCacheMap) cache);
            saverIntent.putExtra("com.zaldator.music2018.extra.FILENAME", filename);
            // The saving state is set before startService so that the saver's result broadcast
            // matches savingFilename when it arrives.
            saving = true;
            savingFilename = filename;
            startService(saverIntent);
        }
    }
    
    @Override
    public final CacheItem getItem(String fileKey) {
        CacheItem retItem;
        if (cache != null) {
            retItem = cache.getItem(fileKey);
        } else {
            retItem = CacheItem.empty();
        }
        return retItem;
    }

    @Override
    public final String getDirectory() {
        String dirName = "";
        if (cache != null) {
            dirName = cache.getDirectory();
        }
        return dirName;
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setPosition(String fileKey, int position) {
        if (cache != null) {
            cache.setPosition(fileKey, position);
        }
    }

    @Override
    public final void setPositionAndStatus(String fileKey, int position, CacheStatus status) {
        if (cache != null) {
            cache.setPositionAndStatus(fileKey, position, status);
        }
    }

    @Override
    public final void setStatus(String fileKey, CacheStatus status) {
        if (cache != null) {
            cache.setStatus(fileKey, status);
        }
    }

    @Override
    public final void setFilePath(String fileKey, String filepath) {
        if (cache != null) {
            cache.setFilePath(fileKey, filepath);
        }
    }

    @Override
    public final void setAvailable(String fileKey, boolean available) {
        if (cache != null) {
            cache.setAvailable(fileKey, available);
        }
    }

    /**
     * Returns true when a usable cached copy was found or a download was started. It returns false
     * when the cache is gone, the key is null or empty, or there is no network.
     */
    public final boolean downloadFile(String fromUri, boolean overwrite, boolean autoplay) {
        if (cache == null || fromUri == null || fromUri.length() == 0) {
            return false;
        }

        // if we don't want to overwrite existing files, check to see if we already have it
        if (!overwrite && cache.hasFile(fromUri)) {
            // it's already in our cache! But is the file still there?
            String filepath = cache.getFilePath(fromUri);
            File file = new File(filepath);
            if (file.exists()) {
                // we already have the file downloaded
                cache.setStatus(fromUri, CacheStatus.READY);
                Intent downloadedIntent = new Intent();
                downloadedIntent.setAction("com.zaldator.music2018.AudioCache.broadcast.ALREADY_IN_CACHE");
                downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                downloadedIntent.putExtra("com.zaldator.music2018.extra.FROM_URI", fromUri);
                downloadedIntent.putExtra("com.zaldator.music2018.extra.TO_PATH", filepath);
                downloadedIntent.putExtra("com.zaldator.music2018.extra.AUTOPLAY", autoplay);
                sendBroadcast(downloadedIntent);
                return true;
            }
        }
        // We need to download the file from the server. First we need to make sure that
        // we're connected to the network.
        if (ConnectivityUtil.isConnected()) {
            // QUEUED is set first, so cancelDownload leaves this entry alone until the downloader
            // reports DOWNLOADING.
            cache.setStatus(fromUri, CacheStatus.QUEUED);
            // try to create the directory we need to hold the files
            File dir = new File(cache.getDirectory());
            // The result of mkdirs is not checked; it also returns false when the directory
            // already exists.
            dir.mkdirs();

            // generate the path to the file, save it to the cache
            String filepath = cache.generateFilePath(fromUri);
            // The generated path is stored before the downloader starts, so getFilePath returns it
            // while the download runs and the TO_PATH extra below reads it back.
            cache.setFilePath(fromUri, filepath);

            // create intent to download the file
            Intent downloaderIntent = new Intent(this, FileDownloader.class);
            downloaderIntent.putExtra("com.zaldator.music2018.extra.FROM_URI", fromUri);
            downloaderIntent.putExtra("com.zaldator.music2018.extra.TO_PATH",
                    cache.getFilePath(fromUri));
            downloaderIntent.putExtra("com.zaldator.music2018.extra.ACCEPT_HEADER", "audio/*");
            downloaderIntent.putExtra("com.zaldator.music2018.extra.AUTOPLAY", autoplay);
            // The downloader always gets OVERWRITE false. The caller's overwrite argument only
            // decides whether the cached copy above is reused.
            downloaderIntent.putExtra("com.zaldator.music2018.extra.OVERWRITE", false);
            // text/html is passed to FileDownloader as an unacceptable type, alongside the audio
            // Accept header.
            ArrayList<String> unacceptables = new ArrayList<String>();
            unacceptables.add("text/html");
            downloaderIntent.putStringArrayListExtra(
                    "com.zaldator.music2018.extra.UNACCEPTABLE_MIME_TYPES", unacceptables);
            startService(downloaderIntent);
        } else {
            // no network connection, nothing to do.
            return false;
        }
        return true;
    }

    @Override
    public final boolean contains(String fileKey) {
        boolean contains = false;
        if (cache != null) {
            contains = cache.contains(fileKey);
        }
        return contains;
    }

    @Override
    public final boolean hasFile(String fileKey) {
        boolean hasfile = false;
        if (cache != null) {
            hasfile = cache.hasFile(fileKey);
        }
        return hasfile;
    }

    /**
     * Only a download in DOWNLOADING state is sent a CANCEL. QUEUED, NONE and other states are
     * left as they are. Any CANCELLED broadcast that follows is handled by the downloader
     * receiver, which sets the status.
     */
    public final void cancelDownload(String fileKey) {
        if (cache == null || fileKey == null || fileKey.length() == 0) {
            return;
        }
        CacheStatus status = cache.getStatus(fileKey);
        if (status == CacheStatus.QUEUED) {
            // queued downloads are not cancelled

        } else if (status == CacheStatus.DOWNLOADING) {
            // The CANCEL action is addressed explicitly to the FileDownloader component, with no
            // data URI.
            Intent cancelIntent = new Intent("com.zaldator.music2018.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
            cancelIntent.putExtra("com.zaldator.music2018.extra.FROM_URI", fileKey);
            startService(cancelIntent);
        }
    }

    @Override
    public final CacheStatus getStatus(String fileKey) {
        // NONE is returned when the cache is gone.
        CacheStatus ret = CacheStatus.NONE;
        if (cache != null) {
            ret = cache.getStatus(fileKey);
        }
        return ret;
    }

    @Override
    public final String generateFilePath(String fileKey) {
        String filePath = "";
        if (cache != null) {
            filePath = cache.generateFilePath(fileKey);
        }
        return filePath;
    }
    @Override
    public final String getFilePath(String fileKey) {
        String filePath = "";
        if (cache != null) {
            filePath = cache.getFilePath(fileKey);
        }
        return filePath;
    }

    @Override
    public final String getFileKey(String filePath) {
        String fileKey = "";
        if (cache != null) {
            fileKey = cache.getFileKey(filePath);
        }
        return fileKey;
    }

    /**
     * Returns false when the cache is gone, the key is empty, the device is offline, or the cache
     * has no file for the key. Otherwise it returns true, even when the stored path is empty and
     * nothing is deleted.
     */
    public final boolean deleteFile(String fileKey) {
        if (cache == null || fileKey == null || fileKey.length() == 0 || !ConnectivityUtil.isConnected()) {
            return false;
        }
        // check to make sure we have the file in our cache
        if (!cache.hasFile(fileKey)) {
            return false;
        }
        String filePath = cache.getFilePath(fileKey);
        if (filePath == null || filePath.length() == 0) {
            return true;
        }
        // check to see if the file actually exists on the device. Ideally it would.
        File file = new File(filePath);
        // An existing file is deleted off the calling thread by FileDeleteTask. The key and path
        // are given to DeleteCallback for the follow-up.
        if (file.exists()) {
            // have the delete task asynchronously delete the file.
            FileDeleteTask deleteTask = new FileDeleteTask(
                    new DeleteCallback(this, fileKey, filePath));

            deleteTask.execute(filePath);
        } else {
            // The file doesn't exist on the device. Set our cache state as if we've deleted.
            cache.setAvailable(fileKey, false);
            cache.setStatus(fileKey, CacheStatus.READY);
        }
        return true;
    }

    /**
     * Starts an asynchronous load of a named cache file and records it as the one in flight. The
     * loader receiver accepts only results for this name.
     */
    final void loadCache(String filename) {
        if (filename == null || filename.length() == 0 || cache == null) {
            return;
        }
        if (filename.equals(loadingFilename)) {
            // we're already trying to load this file, just return.
            return;
        }
        Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
        loaderIntent.putExtra("com.zaldator.music2018.extra.FILENAME", filename);
        // The loading state is set before startService so that the loader's result matches
        // loadingFilename.
        loading = true;
        loadingFilename = filename;
        startService(loaderIntent);
        // A pending name is consumed once its load has been started, so the saver receiver will
        // not start it again.
        if (filename.equals(pendingFilename)) {
            pendingFilename = "";
        }
    }

    public void requestLoad(String filename) {
        // If nothing is loaded yet, the file is loaded right away. If another file is loaded, it
        // is saved first and the requested filename is kept as pending; the saver receiver loads
        // the pending file once saving has finished.
        if (filename == null || filename.length() == 0) {
            return;
        }
        if (loadedFilename == null || loadedFilename.length() == 0) {
            // nothing has been loaded yet
            loadCache(filename);
        } else if (!filename.equals(loadedFilename)) {
            // a different filename has been given to load, store this filename in the pending file
            // variable and go ahead and try to save the current file. Once it saves successfully
            // then we will try to load the file again.
            pendingFilename = filename;
            // Example: with "a.dat" loaded, requestLoad("b.dat") sets pending to "b.dat" and saves
            // "a.dat". Whatever the save's outcome, the saver receiver then calls
            // loadCache("b.dat").
            saveCache(loadedFilename);
        } else {
            // same file is being asked to load, no need to change cache
            pendingFilename = "";
        }
    }

    /**
     * Announces a finished load. Like every broadcast method here, it sends an implicit intent
     * with CATEGORY_DEFAULT.
     */
    final void broadcastLoaded(String filename) {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction("com.zaldator.music2018.AudioCache.broadcast.LOADED");
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedIntent.putExtra("com.zaldator.music2018.extra.FILENAME", filename);
        sendBroadcast(loadedIntent);
    }

    final void broadcastCancelled(String filename) {
        Intent cancelledIntent = new Intent();
        cancelledIntent.setAction("com.zaldator.music2018.AudioCache.broadcast.CANCELLED");
        cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cancelledIntent.putExtra("com.zaldator.music2018.extra.FILENAME", filename);
        sendBroadcast(cancelledIntent);
    }

    /**
     * Error broadcast that puts its argument in the FILE extra and adds no ERROR_MESSAGE.
     */
    final void broadcastErrorForFile(String filename) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.zaldator.music2018.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.zaldator.music2018.extra.FILE", filename);
        sendBroadcast(errorIntent);
    }

    final void broadcastSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction("com.zaldator.music2018.AudioCache.broadcast.SAVED");
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra("com.zaldator.music2018.extra.FILENAME", filename);
        sendBroadcast(savedIntent);
    }
    /**
     * Announces a deleted file under the same FROM_URI and TO_PATH extras that the download
     * broadcasts use.
     */
    final void broadcastDeleted(String fileKey, String filePath) {
        Intent deletedIntent = new Intent();
        deletedIntent.setAction("com.zaldator.music2018.AudioCache.broadcast.DELETED");
        deletedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        deletedIntent.putExtra("com.zaldator.music2018.extra.FROM_URI", fileKey);
        deletedIntent.putExtra("com.zaldator.music2018.extra.TO_PATH", filePath);
        sendBroadcast(deletedIntent);
    }
    /**
     * Error broadcast that carries both a message and the affected file path.
     */
    final void broadcastErrorMessage(String filePath, String message) {
        Intent errorMessageIntent = new Intent();
        errorMessageIntent.setAction("com.zaldator.music2018.AudioCache.broadcast.ERROR");
        errorMessageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorMessageIntent.putExtra("com.zaldator.music2018.extra.ERROR_MESSAGE", message);
        errorMessageIntent.putExtra("com.zaldator.music2018.extra.FILE", filePath);
        sendBroadcast(errorMessageIntent);
    }

    final void broadcastError() {
        // broadcasts an error without a message and with an empty file
        Intent errorBroadcastIntent = new Intent();
        errorBroadcastIntent.setAction("com.zaldator.music2018.AudioCache.broadcast.ERROR");
        errorBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcastIntent.putExtra("com.zaldator.music2018.extra.FILE", "");
        sendBroadcast(errorBroadcastIntent);
    }
    /**
     * Re-announces a finished download with the path and autoplay flag taken from the downloader's
     * result.
     */
    final void broadcastDownloaded(String fileKey, String filePath, boolean autoPlay) {
        Intent downloadedBroadcast = new Intent();
        downloadedBroadcast.setAction("com.zaldator.music2018.AudioCache.broadcast.DOWNLOADED");
        downloadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        downloadedBroadcast.putExtra("com.zaldator.music2018.extra.FROM_URI", fileKey);
        downloadedBroadcast.putExtra("com.zaldator.music2018.extra.TO_PATH", filePath);
        downloadedBroadcast.putExtra("com.zaldator.music2018.extra.AUTOPLAY", autoPlay);
        sendBroadcast(downloadedBroadcast);
    }

    final void broadcastDownloading(String fileKey, String filePath) {
        Intent downloadingBroadcast = new Intent();
        downloadingBroadcast.setAction("com.zaldator.music2018.AudioCache.broadcast.DOWNLOADING");
        downloadingBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        downloadingBroadcast.putExtra("com.zaldator.music2018.extra.FROM_URI", fileKey);
        downloadingBroadcast.putExtra("com.zaldator.music2018.extra.TO_PATH", filePath);
        sendBroadcast(downloadingBroadcast);
    }
    /**
     * The status is sent as its enum name, so status must be non-null and a receiver can restore
     * it with CacheStatus.valueOf.
     */
    final void broadcastStatusChange(String fileKey, CacheStatus status) {
        Intent statusChangeIntent = new Intent();
        statusChangeIntent.setAction("com.zaldator.music2018.AudioCache.broadcast.STATUS_CHANGE");
        statusChangeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        statusChangeIntent.putExtra("com.zaldator.music2018.extra.STATUS", status.name());
        statusChangeIntent.putExtra("com.zaldator.music2018.extra.FILE", fileKey);
        sendBroadcast(statusChangeIntent);
    }
}
