/*
 * Declares one permission name string constant, nested under a permission holder class.
 */
package com.quadetec.datatrakdirect;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.quadetec.datatrakdirect.permission.MAPS_RECEIVE";
  }
}
