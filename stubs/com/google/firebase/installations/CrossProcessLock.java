// Stand-in for the Firebase installation service (its cross-process file lock), which no package registry serves (see README).
package com.google.firebase.installations;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Stand-in for the Firebase installation service's cross-process lock: an exclusive lock on a
 * named file in the app's files dir, so two processes of the app do not read and write the
 * stored installation at once.
 */
public final class CrossProcessLock {
    private static final String TAG = "CrossProcessLock";

    private final FileChannel channel;
    private final FileLock lock;

    private CrossProcessLock(FileChannel channel, FileLock lock) {
        this.channel = channel;
        this.lock = lock;
    }

    /**
     * Waits until the named lock is free and takes it; null when the lock file cannot be used.
     */
    public static CrossProcessLock acquire(Context context, String name) {
        FileChannel channel = null;
        try {
            channel = new RandomAccessFile(new File(context.getFilesDir(), name), "rw").getChannel();
            return new CrossProcessLock(channel, channel.lock());
        } catch (IOException e) {
            Log.e(TAG, "lock " + name + " not taken", e);
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /**
     * Lets go of the lock and closes its file.
     */
    public void releaseAndClose() {
        try {
            lock.release();
            channel.close();
        } catch (IOException e) {
            Log.e(TAG, "lock not released", e);
        }
    }
}
