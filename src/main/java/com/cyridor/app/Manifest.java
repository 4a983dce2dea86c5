/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.cyridor.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.cyridor.taxisaintjean.app.payment.gcm.permission.C2D_MESSAGE";
  }
}
