/*
 * Wraps AlarmManager for one Context. setAlarm checks ServiceInitializer.canScheduleAlarms on
 * every call and uses setExact when it returns true, or plain set otherwise. cancelAlarm must be
 * given a PendingIntent that matches the one used when setting.
 */
package app.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import app.localpush.ServiceInitializer;

/**
 * Sets and cancels AlarmManager alarms: exact when the app may schedule exact alarms, inexact
 * otherwise.
 */
public class AlarmHelper
{
	private final Context context;
	private final AlarmManager alarmManager;

	public AlarmHelper(Context context)
	{
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	public void setAlarm(int type, long triggerAtMillis, PendingIntent operation)
	{
		// The check is made per call rather than cached, because the user can grant or revoke
		// exact-alarm access while the app runs.
		if( ServiceInitializer.canScheduleAlarms(context))
			alarmManager.setExact(type, triggerAtMillis, operation);
		else
			alarmManager.set(type, triggerAtMillis, operation);
	}

	public void cancelAlarm(PendingIntent operation)
	{
		alarmManager.cancel(operation);
	}
}
