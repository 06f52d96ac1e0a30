/*
 * Target type for the server's reply to a feedback post. It has no fields, so Gson ignores every
 * key in the body.
 */
package com.norsalix.android.model.bean;

/**
 * A feedback saved by the server. The app reads none of its fields: only the status counts.
 */
public class Feedback {

    public Feedback() {
    }
}
