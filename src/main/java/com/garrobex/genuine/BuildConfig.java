package com.garrobex.genuine;

public final class BuildConfig {
    public final static boolean enabled = Boolean.parseBoolean("true");
}
