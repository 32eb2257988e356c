// Stand-in for the Urban Airship SDK (not served by any registry): keeps the push settings and tags the app sets,
// and posts an arriving push through the registered notification factory while push is on.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.HashSet;
import java.util.Set;

public class PushManager {

    private final Context context;
    private final String channelId;
    private boolean pushEnabled = true;
    private boolean userNotificationsEnabled;
    private NotificationFactory notificationFactory;
    private Set<String> tags = new HashSet<>();

    public PushManager(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
        Log.i("PushManager", "push enabled: " + enabled);
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public void setNotificationFactory(NotificationFactory factory) {
        notificationFactory = factory;
    }

    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        this.tags = new HashSet<>(tags);
        Log.i("PushManager", "channel " + channelId + " tags: " + tags);
    }

    /** A push arriving from the service; returns the notification id it was posted under, or -1. */
    public int deliver(PushMessage message) {
        if (!pushEnabled || !userNotificationsEnabled || notificationFactory == null) {
            return -1;
        }
        int id = notificationFactory.getNextId(message);
        Notification notification = notificationFactory.createNotification(message, id);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
        return id;
    }
}
