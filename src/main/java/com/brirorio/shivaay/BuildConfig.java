package com.brirorio.shivaay;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
