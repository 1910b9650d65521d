package com.bellara.freeads.AttentionTraining;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name built on this app's package, used for C2D messaging.
     */
    public static final String C2D_MESSAGE="com.bellara.freeads.AttentionTraining.permission.C2D_MESSAGE";
  }
}
