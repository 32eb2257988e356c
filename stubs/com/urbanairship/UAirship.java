// Stand-in for the Urban Airship SDK (not served by any registry): takeOff keeps one push manager for the app.
package com.urbanairship;

import android.app.Application;
import android.util.Log;

import com.urbanairship.push.PushManager;

import java.util.UUID;

public class UAirship {

    private static UAirship shared;

    private final PushManager pushManager;

    private UAirship(Application application, String channelId) {
        pushManager = new PushManager(application, channelId);
    }

    public static void takeOff(Application application, AirshipConfigOptions options) {
        shared = new UAirship(application, UUID.randomUUID().toString());
        Log.i("UAirship", "takeOff, production: " + options.inProduction);
    }

    public static UAirship shared() {
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
