package com.caltenia.fun;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Custom permission names declared in this app's manifest, exposed as constants.
   */
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.caltenia.fun.permission.MIPUSH_RECEIVE";
  }
}
