/*
 * IntentService woken by a repeating alarm to check for new eguide content. onHandleIntent returns
 * at once unless the user is logged in, then starts LoadMainConfigJsonTask on the current-version
 * url built from the user's credentials and eguide slug. When the listener reports that an update
 * is allowed, ContentUpdaterService is started with the config's url. setServiceAlarm schedules or
 * cancels the alarm, and isServiceAlarmOn reports whether its PendingIntent exists.
 */
package com.dorlezo.medicapp.content_update;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.models.EguideConfig;

public class ContentUpdateWatcher extends IntentService {

    private static final String TAG = "ContentUpdateWatcher";
    /**
     * Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000, well within int range.
     */
    private static final int POLL_INTERVAL = 6 * 60 * 60 * 1000;

    MedicApplication app;
    LoadMainConfigJsonTask loadMainConfigJsonTask;

    //A constructor is required, and must call the super IntentService(String)
    //constructor with a name for the worker thread
    public ContentUpdateWatcher() {
        super("ContentUpdateWatcher");
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so app is ready before any intent is handled.
        app = (MedicApplication) getApplication();
        super.onCreate();
    }

    //The IntentService calls this method from the default worker thread with the intent that
    //started the service. When this method returns, IntentService stops the service, as appropriate.
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "checking for update");
        if ( !app.getAccountManager().isLoggedIn()) {
            Log.i(TAG, "user not logged in");
            return;
        }

        // A new task per intent; onHandleIntent returns right after starting it, and the decision
        // is made later in the listener.
        loadMainConfigJsonTask = new LoadMainConfigJsonTask();

        loadMainConfigJsonTask.setListener(new LoadMainConfigJsonTask.DocumentVersionCheckedListener() {
                @Override
                public void onDocumentVersionChecked(EguideConfig mainConfigJSON, boolean canUpdateContent) {
                    Log.i(TAG, String.valueOf(canUpdateContent));
                    if (canUpdateContent) {
                        ContentUpdaterService.runService(getApplicationContext(), mainConfigJSON.url);
                    }
                }
            }).setApplication(app).execute(ApiConstants.getEguideCurrentVersionJson(app.getAccountManager().getUserCredentials(), app.getEguideSlug()));
    }

    public static void setServiceAlarm(Context context, boolean isOn){
        Intent serviceIntent = new Intent(context, ContentUpdateWatcher.class);
        // The same intent with request code 0 yields the same PendingIntent each time, which lets
        // cancel and isServiceAlarmOn match the one scheduled here.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (isOn) {
            // An RTC alarm fires first right away, then every POLL_INTERVAL, and does not wake a
            // sleeping device.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), POLL_INTERVAL, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent as well makes isServiceAlarmOn return false afterwards.
            pendingIntent.cancel();
        }
    }

    public static boolean isServiceAlarmOn(Context context) {
        Intent i = new Intent(context, ContentUpdateWatcher.class);
        // FLAG_NO_CREATE returns null instead of creating one, so this detects only a
        // PendingIntent left by setServiceAlarm(true).
        PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_NO_CREATE);
        return pi != null;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }


}
