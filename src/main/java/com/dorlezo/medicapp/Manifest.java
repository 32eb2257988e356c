/*
 * Holds permission name strings in a nested class named like Android's generated manifest class.
 */
package com.dorlezo.medicapp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.obsguide.permission.C2D_MESSAGE";
        public static final String UA_DATA = "com.example.obsguide.permission.UA_DATA";
    }
}
