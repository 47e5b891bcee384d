package com.garrobex.sioutils;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
