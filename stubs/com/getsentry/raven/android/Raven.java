// Stand-in for Sentry's raven-android (not served by any registry): logs what would be reported.
package com.getsentry.raven.android;

import android.content.Context;
import android.util.Log;

public class Raven {

    public static void init(Context context, String dsn) {
        Log.i("Raven", "crash reporting to " + dsn);
    }

    public static void capture(Throwable throwable) {
        Log.w("Raven", "captured", throwable);
    }
}
