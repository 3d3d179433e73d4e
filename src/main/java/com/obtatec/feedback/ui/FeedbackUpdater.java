package com.obtatec.feedback.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.obtatec.sync.TransportImpl;

/**
 * Arms the periodic reply check: an alarm that sends FeedBackReceiver (explicitly) a broadcast
 * every few hours while a reply may still come, i.e. within 30 days of the last successful send.
 * Without a send in that time the alarm is cancelled.
 */
public final class FeedbackUpdater {
    /** Action of the check broadcast. */
    public static final String ACTION_CHECK_REPLIES = "com.obtatec.feedback.action.CHECK_REPLIES";
    private static final long CHECK_INTERVAL = 3 * AlarmManager.INTERVAL_HOUR;
    private static final long WATCH_TIME = 30 * AlarmManager.INTERVAL_DAY;

    public void update(Context context) {
        TransportImpl transport = new TransportImpl(context);
        long lastSend = transport.resolveId(transport.lastSend());
        Intent intent = new Intent(context, FeedBackReceiver.class);
        intent.setAction(ACTION_CHECK_REPLIES);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms == null) {
            return;
        }
        if (lastSend > 0 && System.currentTimeMillis() - lastSend < WATCH_TIME) {
            alarms.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + CHECK_INTERVAL,
                    operation);
        } else {
            alarms.cancel(operation);
        }
    }
}
