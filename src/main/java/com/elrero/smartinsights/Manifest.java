/*
 * Holds the app's C2D_MESSAGE custom permission name as a constant.
 */
package com.elrero.smartinsights;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.elrero.smartinsights.permission.C2D_MESSAGE";
  }
}
