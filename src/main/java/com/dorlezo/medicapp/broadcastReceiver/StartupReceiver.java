/*
 * Whatever broadcast arrives, the repeating content-update check is turned on or off to match the
 * autoUpdate boolean resource.
 */
package com.dorlezo.medicapp.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.content_update.ContentUpdateWatcher;

public class StartupReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ContentUpdateWatcher.setServiceAlarm(context, context.getResources().getBoolean(R.bool.autoUpdate));
    }
}
