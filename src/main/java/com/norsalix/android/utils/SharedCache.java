/*
 * A lazily created singleton around one private SharedPreferences file named "Shugui". Typed
 * setters write a value and commit it at once, and typed getters return the stored value or the
 * caller's default. The setters and getters are synchronized on the instance and share one Editor,
 * so a put and its commit are never interleaved with another call.
 */
package com.norsalix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.norsalix.android.application.MyApplication;

public class SharedCache {

    /**
     * Created on the first getInstance call, which needs MyApplication's instance to already
     * exist.
     */
    private static SharedCache instance;
    private SharedPreferences sp;
    /**
     * Created once in the constructor and reused; every setter commits it, so no change waits for
     * a later write.
     */
    private SharedPreferences.Editor editor;

    private SharedCache() {
        sp = MyApplication.getInstance().getSharedPreferences("Shugui",
                Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public synchronized void setString(String key, String val) {
        editor.putString(key, val);
        // commit writes to disk synchronously before returning, so the value is saved when the
        // setter returns.
        editor.commit();
    }

    public synchronized void setInt(String key, int val) {
        editor.putInt(key, val);
        editor.commit();
    }

    public synchronized void setBoolean(String key, boolean val) {
        editor.putBoolean(key, val);
        editor.commit();
    }

    public synchronized void setFloat(String key, float val) {
        editor.putFloat(key, val);
        editor.commit();
    }

    public synchronized void setLong(String key, long val) {
        editor.putLong(key, val);
        editor.commit();
    }

    public synchronized String getString(String key, @Nullable String def) {
        return sp.getString(key, def);
    }

    public synchronized int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public synchronized boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public synchronized float getFloat(String key, float def) {
        return sp.getFloat(key, def);
    }

    public synchronized long getLong(String key, long def) {
        return sp.getLong(key, def);
    }

    /**
     * Static synchronized, so it locks on the class and two threads cannot both create an
     * instance.
     */
    public synchronized static SharedCache getInstance() {
        if (instance == null) {
            instance = new SharedCache();
        }
        return instance;
    }
}
