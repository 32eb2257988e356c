/*
 * Started service that runs one ContentUpdateTask for the feed url passed in its intent, shown as
 * a foreground notification with a progress bar. onStartCommand ignores new starts while a task is
 * running. The task's progress is mapped so section parsing fills the first half of the bar and
 * image downloads the second. When the task ends the result goes to the application, the update
 * flag is cleared, the notification is removed and the service stops.
 */
package com.dorlezo.medicapp.content_update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.institution_group_activity.InstitutionGroupActivity;
import com.dorlezo.medicapp.models.Eguide;

public class ContentUpdaterService extends Service
{

	private static final String EXTRA_FEED_URL = "feed-url";
	/**
	 * One id for start, progress and removal, so each notify replaces the same notification.
	 */
	private static final int NOTIFICATION_ID = 13;

	private ContentUpdateTask runningTask;
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	void showNotification(){
		startForeground(NOTIFICATION_ID, notificationBuilder.build());
	}

	void updateNotification(float progress, String subtext){
		// Only values above 1 are clamped; the fraction is then scaled to the 0–100 range of the
		// bar.
		if(progress > 1.f) {
			progress = 1.f;
		}
		progress *= 100;
		Notification notification = notificationBuilder.setContentText(subtext)
				.setProgress(100, (int)progress, false).build();
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	private NotificationCompat.Builder buildNotification() {
		// Tapping the notification opens InstitutionGroupActivity; the bar starts indeterminate
		// until the first progress update.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, InstitutionGroupActivity.class), 0);
		return new NotificationCompat.Builder(getApplicationContext())
				.setSmallIcon(R.drawable.notification_icon)
				.setContentIntent(contentIntent)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("Updating app content")
				.setProgress(1, 0, true);
	}

	void hideNotification() {
		stopForeground(true);
	}

	public static void runService(Context context, String url) {
		Intent intent = new Intent(context, ContentUpdaterService.class);
		intent.putExtra(EXTRA_FEED_URL, url);
		context.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only one task at a time; a start while one runs just returns START_REDELIVER_INTENT.
		if(runningTask == null) {
			notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notificationBuilder = buildNotification();

			Log.d("Content updater service", "Service started, running update task");
			runningTask = new ContentUpdateTask() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showNotification();
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					int n = values[0];
					int total = values[1];
					int stage = values[2];


					// Parsing at 3 of 10 gives 0.3 / 2 = 0.15, so 15%; images at 4 of 8 give 0.5 /
					// 2 + 0.5 = 0.75, so 75%.
					float frac = (float)n / (float)total;

					String subtext;
					switch(stage) {
						case STAGE_PARSING_JSON:
							subtext = "Downloading new content";
							frac /= 2;
							break;
						case STAGE_DOWNLOADING_IMAGES:
							subtext = "Downloading images";
							frac /= 2;
							frac += 0.5f;
							break;
						default:
							throw new RuntimeException("Unknown progress stage " + stage);
					}

					updateNotification(frac, subtext);
				}

				@Override
				protected void onPostExecute(Eguide updatedEguide) {
					super.onPostExecute(updatedEguide);
					// Cleared first so a later start can launch a new task.
					runningTask = null;

					MedicApplication application = (MedicApplication) getApplication();
					// The result, null on failure, is passed on either way; the last-check time
					// and onDoUpdate happen only on success.
					application.seteGuide(updatedEguide);
					if(updatedEguide != null) {
						application.preferences.setLastUpdateCheck();
						application.onDoUpdate();
					}
					// Cleared whatever the result, which lets canUpdateContent in
					// LoadMainConfigJsonTask allow the next update.
					application.getEguideManager().isUpdateInProgress = false;

					hideNotification();
					stopSelf();
				}




			};

			runningTask.setApplication((MedicApplication)getApplication())
				.executeContent(intent.getStringExtra(EXTRA_FEED_URL));
		}

		// If the process is killed, the system restarts the service with the same intent, so the
		// url is delivered again.
		return START_REDELIVER_INTENT;
	}
}
