/*
 * Constant names of the app's two custom permissions, for JPush messages and for receiving
 * messages.
 */
package com.drabenor.xyzx;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.drabenor.xyzx.permission.JPUSH_MESSAGE";
    public static final String RECEIVE_MSG = "com.drabenor.xyzx.permission.RECEIVE_MSG";
  }
}
