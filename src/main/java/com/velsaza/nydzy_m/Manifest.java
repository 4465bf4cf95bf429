/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.velsaza.nydzy_m;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.velsaza.nydzy_m.permission.JPUSH_MESSAGE";
  }
}
