/*
 * Schedules and runs the daily trash purge. On boot it registers a repeating wake-up alarm that
 * broadcasts cleanAction once a day, starting at the next local noon. When a cleanAction broadcast
 * arrives, it calls TrashCleaner.cleanExpired, which queues the actual work on the app thread
 * pool.
 */
package com.obtatec.freya.gallery.app.trash.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obtatec.freya.gallery.app.trash.util.TrashCleaner;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CleanTaskReceiver extends BroadcastReceiver {
	private static String cleanAction = "com.obtatec.gallery.action.CLEAN_TRASH_TASK";

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					new Intent(cleanAction), 0);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			Calendar calendar = new GregorianCalendar();
			final long currentTimeMillis = System.currentTimeMillis();
			calendar.setTimeInMillis(currentTimeMillis);
			// Milliseconds elapsed since local midnight, ignoring the millisecond field. For
			// example, 09:30:15 gives 32400000 + 1800000 + 15000 = 34215000.
			final int daystart = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
					+ calendar.get(Calendar.MINUTE) * 60 * 1000
					+ calendar.get(Calendar.SECOND) * 1000;

			final int half_day = 12 * 60 * 60 * 1000;
			long delay = half_day - daystart;
			// After noon the difference is negative, so one day is added. At 15:00, delay =
			// 43200000 - 54000000 = -10800000, and adding 86400000 gives 75600000, or 21 hours to
			// the next noon.
			delay = delay < 0 ? delay + 24 * 60 * 60 * 1000 : delay;

			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + delay, 24 * 60 * 60 * 1000,
					pendingIntent);

		} else if (action.equals(cleanAction)) {
			Log.d("CleanTaskReceiver", "alarm time goes off, exec clean job");
			TrashCleaner.cleanExpired();
		}

	}

}
