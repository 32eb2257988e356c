/*
 * Builds the system notification for each incoming push: the app name is the title, and the alert
 * is the text, ticker and expanded big-text body. The notification cancels when tapped. Before
 * returning, it also records the alert in the local database under the eguide slug. Each
 * notification gets a fresh id from the push library's generator.
 */
package com.dorlezo.medicapp.push_notifications;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.db.MedicAppSQLiteHelper;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;
import com.urbanairship.util.NotificationIDGenerator;

public class ExpandablePushNotificationFactory extends NotificationFactory {
	
	public ExpandablePushNotificationFactory(Context context) {
		super(context);
	}

	protected String getString(int resId) {
		return getContext().getString(resId);
	}

	@Override
	public Notification createNotification(PushMessage message,
			int notificationId) {

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				getContext())
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message.getAlert()).setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setTicker(message.getAlert())
				.setSmallIcon(R.drawable.notification_icon);

		// Max priority is applied only above API 15, that is, from Jelly Bean on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			builder.setPriority(NotificationCompat.PRIORITY_MAX);
		}

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(
				builder).bigText(message.getAlert());
		builder.setStyle(bigTextStyle);
		// Runs on every build, so each push shown is also stored as a notification row.
		new MedicAppSQLiteHelper(getContext()).addNotification(message.getAlert(), ApiConstants.EGUIDE_SLUG);

		return builder.build();
	}

	@Override
	public int getNextId(PushMessage message) {
		// Ids come from the generator, so a new push adds a notification rather than replacing an
		// earlier one with the same id.
		return NotificationIDGenerator.nextID();
	}

}
