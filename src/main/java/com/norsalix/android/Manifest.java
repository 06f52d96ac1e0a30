/*
 * Exposes one custom permission name as a string constant for other code.
 */
package com.norsalix.android;

public final class Manifest {

  public static final class permission {
    public static final java.lang.String JPUSH_MESSAGE = "com.norsalix.android.permission.JPUSH_MESSAGE";
  }
}
