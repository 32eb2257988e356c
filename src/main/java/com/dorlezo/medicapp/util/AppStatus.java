/*
 * Reports whether the device has an available, connected active network, using one shared instance
 * that remembers the last result.
 */
package com.dorlezo.medicapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Simple class for checking if the app is online.
 */
public class AppStatus {

    private static final AppStatus instance = new AppStatus();
    private boolean connected = false;

    public static AppStatus getInstance() {
        return instance;
    }

    public boolean isOnline(Context con) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            connected = (netInfo != null && netInfo.isAvailable() && netInfo.isConnected());
            return connected;

        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
        }
        // On any exception the last stored result is returned, which is false if no check has
        // succeeded yet.
        return connected;
    }
}
