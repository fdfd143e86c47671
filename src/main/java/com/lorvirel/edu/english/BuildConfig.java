package com.lorvirel.edu.english;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
