/*
 * Every setter goes through item(), so writing to an unknown key adds an entry, while getters fall
 * back to a fresh CacheItem and add nothing. Only setStatus notifies the listener; path, position
 * and availability changes are silent. writeToParcel and CREATOR must agree field for field,
 * because the saver stores exactly these bytes and the loader reads them back.
 */
package com.zaldator.music2018;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * AudioCache held in a map of entries by file key. A setter creates a missing entry; a getter
 * gives the empty entry's values for an unknown key. The listener is not parcelled.
 */
public class AudioCacheMap implements AudioCache, Parcelable {

    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    /**
     * Returns the stored entry, adding a default one first; getItem, by contrast, never adds.
     */
    private CacheItem item(String fileKey) {
        CacheItem item = items.get(fileKey);
        if (item == null) {
            item = new CacheItem();
            items.put(fileKey, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String fileKey) {
        CacheItem item = items.get(fileKey);
        // The fallback is a new object on each call, so fields set on it are not kept in the map.
        return item != null ? item : CacheItem.empty();
    }

    /**
     * The map has no Context, so its files go to a fixed folder in the shared Music folder.
     */
    @Override
    public String getDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "com.zaldator.music2018").getPath();
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPosition(String fileKey, int position) {
        item(fileKey).position = position;
    }

    @Override
    public void setPositionAndStatus(String fileKey, int position, CacheStatus status) {
        setPosition(fileKey, position);
        setStatus(fileKey, status);
    }

    @Override
    public void setStatus(String fileKey, CacheStatus status) {
        item(fileKey).status = status;
        // The field is set before the listener runs, so a listener that calls getStatus sees the
        // new value.
        if (listener != null) {
            listener.onStatusChanged(fileKey, status);
        }
    }

    @Override
    public void setFilePath(String fileKey, String filepath) {
        item(fileKey).filePath = filepath;
    }

    @Override
    public void setAvailable(String fileKey, boolean available) {
        item(fileKey).available = available;
    }

    @Override
    public boolean contains(String fileKey) {
        return items.containsKey(fileKey);
    }

    @Override
    public boolean hasFile(String fileKey) {
        return getItem(fileKey).available;
    }

    @Override
    public CacheStatus getStatus(String fileKey) {
        return getItem(fileKey).status;
    }

    /**
     * A path in getDirectory named after the key's last path segment, numbered where a file or
     * another entry has that path already, since the downloader never overwrites.
     */
    @Override
    public String generateFilePath(String fileKey) {
        String name = Uri.parse(fileKey).getLastPathSegment();
        if (name == null) {
            name = "audio";
        }
        File file = new File(getDirectory(), name);
        // Each pass tries the next prefix: if song.mp3 is on disk the next try is 1_song.mp3, and
        // if an entry already holds that path, 2_song.mp3, so a path reserved but not yet written
        // is not handed out twice.
        for (int i = 1; file.exists() || getFileKey(file.getPath()).length() > 0; i++) {
            file = new File(getDirectory(), i + "_" + name);
        }
        return file.getPath();
    }

    @Override
    public String getFilePath(String fileKey) {
        return getItem(fileKey).filePath;
    }

    @Override
    public String getFileKey(String filePath) {
        // A linear scan; if several entries share one path, which key is returned depends on
        // HashMap order.
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            if (entry.getValue().filePath.equals(filePath)) {
                return entry.getKey();
            }
        }
        // An empty string stands for no owner, which generateFilePath tests by length.
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: entry count, then per entry the key, file path, position, status name and
        // availability as 0 or 1.
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            dest.writeString(entry.getKey());
            dest.writeString(item.filePath);
            dest.writeInt(item.position);
            // Stored by name, so renaming or removing a constant makes older saved files fail in
            // valueOf.
            dest.writeString(item.status.name());
            dest.writeInt(item.available ? 1 : 0);
        }
    }

    public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (int count = in.readInt(); count > 0; count--) {
                // item() adds the entry under the key just read; the reads below must follow
                // writeToParcel's order.
                CacheItem item = map.item(in.readString());
                item.filePath = in.readString();
                item.position = in.readInt();
                item.status = CacheStatus.valueOf(in.readString());
                item.available = in.readInt() != 0;
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
