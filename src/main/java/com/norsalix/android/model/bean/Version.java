/*
 * An empty bean with only a no-argument constructor, so every instance is the same as any other.
 */
package com.norsalix.android.model.bean;

/**
 * A newer app version offered by the update check. The app reads none of its fields: the update
 * agent takes over once the server says one exists.
 */
public class Version {

    public Version() {
    }
}
