package com.norravex.sh;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
