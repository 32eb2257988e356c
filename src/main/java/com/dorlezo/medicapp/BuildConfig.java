package com.dorlezo.medicapp;

public final class BuildConfig {
    // Slug of the institution group whose feed the institution list shows.
    public static final String INSTITUTION_SLUG = "demo-group";
}
