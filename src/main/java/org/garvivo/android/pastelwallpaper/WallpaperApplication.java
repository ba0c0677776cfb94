/*
 * Sets up app-wide state once per process start: preferences, saved stamp state, sounds,
 * notification channels, the bonus alarm, analytics and local push schedules.
 */
package org.garvivo.android.pastelwallpaper;

import android.app.Application;

import app.common.Analytics;
import app.common.SoundPlayer;

import app.localpush.AppPreferences;
import app.localpush.BonusAlarmHelper;
import app.localpush.LocalPushHelper;
import app.localpush.NotificationHelper;
import app.localpush.StampCollection;

public class WallpaperApplication extends Application
{
	private static WallpaperApplication instance;

	private void initServices()
	{
		BonusAlarmHelper.scheduleBonusAlarm( this);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		instance = this;

		// Preferences are initialised first; Analytics.init below reads the install referrer
		// through them.
		AppPreferences pref = AppPreferences.getInstance();
		pref.init( getApplicationContext());

		StampCollection.getInstance().loadState();
		SoundPlayer.getInstance().loadSounds( getApplicationContext());
		NotificationHelper.createChannels( getApplicationContext());
		initServices();

		Analytics.getInstance().init( getApplicationContext());

		// A stored 0 means no start time yet, so only the first run records the current time and
		// later starts keep it.
		if( pref.getLocalPushStartTime() == 0L)
			pref.setLocalPushStartTime( System.currentTimeMillis());

		LocalPushHelper.rescheduleAll( getApplicationContext());
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}
}
