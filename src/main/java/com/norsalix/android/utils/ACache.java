/*
 * Stores Serializable values on disk under string keys, each with its own lifetime. All state
 * lives in the files, and get builds a new instance on every call. Instances made for the same
 * context therefore see the same entries, but synchronized only orders calls made on one instance.
 */
package com.norsalix.android.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Small file cache in the app's cache folder (getCacheDir()/ACache). Each key is one file holding
 * its expiry time (ms) followed by the serialized object.
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    private File file(String key) {
        // The file is named after key.hashCode(), so two keys with equal hash codes ("Aa" and "BB"
        // both hash to 2112) share one file, and the later put replaces the other's entry.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    /**
     * Keeps value for saveTime seconds.
     */
    public synchronized void put(String key, Serializable value, int saveTime) {
        // Creates the folder on first use; when it already exists mkdirs returns false, which is
        // ignored.
        dir.mkdirs();
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
            try {
                // Multiplying by the long 1000L keeps large saveTime values from overflowing int:
                // 86400 seconds gives an expiry 86,400,000 ms from now. A saveTime of 0 or less
                // makes the entry lapsed at once.
                out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
                out.writeObject(value);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.d("_APP", "[ACache] 保存失败: " + key);
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored under key or it has lapsed; a lapsed entry is removed.
     */
    public synchronized Object getAsObject(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
            try {
                // The expiry long must be read before the object, matching the order put wrote
                // them. A reading taken at exactly the expiry already counts as lapsed.
                if (System.currentTimeMillis() < in.readLong()) {
                    return in.readObject();
                }
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the entry has lapsed or could not be read, for example a truncated file or
        // a class that no longer deserializes. Either way the file is deleted, so the next call
        // finds nothing.
        f.delete();
        return null;
    }

    /**
     * Deleting a key that was never stored does nothing.
     */
    public synchronized void remove(String key) {
        file(key).delete();
    }
}
