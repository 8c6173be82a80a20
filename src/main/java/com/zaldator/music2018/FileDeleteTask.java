/*
 * Runs one File.delete in the background; the Boolean result is unboxed into
 * DeleteCallback.onDeleted on the main thread.
 */
package com.zaldator.music2018;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and hands the result to its DeleteCallback on the main thread.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    private final DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... filePaths) {
        // Only the first path is used; delete gives false for a file already gone, which
        // DeleteCallback treats as a failed delete.
        return new File(filePaths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted);
    }
}
