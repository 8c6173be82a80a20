/*
 * Holds the key and path a delete was started for, so the result can be applied after the
 * background delete returns.
 */
package com.zaldator.music2018;

/**
 * Applies a FileDeleteTask result to the service: a deleted file leaves its entry unavailable and
 * READY and is broadcast as DELETED; a file that stays is broadcast as an ERROR with a message.
 */
public class DeleteCallback {

    final AudioCacheService service;
    final String fileKey;
    final String filePath;

    public DeleteCallback(AudioCacheService service, String fileKey, String filePath) {
        this.service = service;
        this.fileKey = fileKey;
        this.filePath = filePath;
    }

    void onDeleted(boolean deleted) {
        if (deleted) {
            // Availability is cleared before the status change, so listeners told by setStatus
            // already see the file as gone.
            service.setAvailable(fileKey, false);
            service.setStatus(fileKey, CacheStatus.READY);
            service.broadcastDeleted(fileKey, filePath);
        } else {
            service.broadcastErrorMessage(filePath, "could not delete " + filePath);
        }
    }
}
