/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package ru.weltetor.pdd;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ru.weltetor.pdd.permission.C2D_MESSAGE";
  }
}
