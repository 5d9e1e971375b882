/*
 * Runs a started, unbindable Android service that, when the static flag is on, moves itself into
 * the foreground with an ongoing notification so the system is less likely to kill it.
 */
package com.telrefen.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class NokillService extends Service {
	public static boolean forgroundServMode = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null rejects binding, so the service is only ever started.
		return null;
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("NokillService", "onStartCommand");
		setForgroundService();
		
        // START_STICKY asks the system to recreate the service after killing it, which calls
        // onStartCommand again.
        return START_STICKY;
    }

	public void setForgroundService() {
		// The static flag must be set before the service starts, or no notification is shown.
		if (!forgroundServMode) {
			return;
		}

		Notification noti;

		// API 11 and up use Notification.Builder; build() needs API 16, so 11 to 15 use
		// getNotification().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Notification.Builder builder = new Notification.Builder(this)
					.setContentTitle("Queen's Arrow")
					.setContentText("running...")
					.setTicker("running...")
					.setSmallIcon(android.R.drawable.ic_dialog_info);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				noti = builder.build();
			else
				noti = builder.getNotification();

		} else {
			// SDK versions below 11: build the Notification with the deprecated API
			PendingIntent pi = PendingIntent.getActivity(this, 0, null, 0);
			noti = new Notification(android.R.drawable.ic_dialog_info,
					"Queen's Arrow", System.currentTimeMillis());

			noti.setLatestEventInfo(this, "Queen's Arrow", "running...", pi);
		}

		// startForeground needs a non-zero id; 1 is used.
		startForeground(1, noti);
	}
}
