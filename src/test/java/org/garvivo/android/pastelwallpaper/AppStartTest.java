/*
 * Checks what application startup leaves behind, using the Application that Robolectric has
 * already created. Stamps 0 to 2 start owned and 3 does not, and both notification channels exist.
 * A local-push start time is stored, and the two scheduled alarms are keyed by intent action with
 * their triggers measured from that start time. A second onCreate must keep an already stored
 * start time.
 */
package org.garvivo.android.pastelwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import app.localpush.AppPreferences;
import app.localpush.StampCollection;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * One hour in milliseconds.
     */
    private static final long H = 3600000L;

    /** App start readies prefs, stamps, channels, both alarms, the push start time and analytics. */
    @Test
    public void appStartPreparesServices() {
        WallpaperApplication app = (WallpaperApplication) RuntimeEnvironment.getApplication();
        StampCollection stamps = StampCollection.getInstance();
        assertTrue(stamps.isOwned(0) && stamps.isOwned(1) && stamps.isOwned(2));
        assertFalse(stamps.isOwned(3));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("channel_id"));
        assertNotNull(nm.getNotificationChannel("channel_id_wallpaper"));

        long start = AppPreferences.getInstance().getLocalPushStartTime();
        assertTrue(start > 0 && start <= System.currentTimeMillis());
        Map<String, Long> alarms = new HashMap<>();
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Keying by action makes the check independent of scheduling order. Two alarms with
            // the same action would collapse into one entry and fail the size check.
            alarms.put(shadowOf(a.operation).getSavedIntent().getAction(), a.getTriggerAtMs() - start);
        }
        assertEquals(2, alarms.size());
        // The 1000 ms tolerance covers the time that passes between storing the start time and
        // scheduling the alarms.
        assertEquals(24 * H, alarms.get("org.garvivo.android.pastelwallpaper.alarm.BOUNS_NOTIFICATION"), 1000);
        assertEquals(72 * H, alarms.get("org.garvivo.android.pastelwallpaper.alarm.ALARM_LOCALPUSH"), 1000);
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(l -> l.msg.equals("user property install_referrer=organic")));

        // Replaying onCreate with the known value 1234 shows that the start time is only written
        // when it is absent.
        AppPreferences.getInstance().setLocalPushStartTime(1234L);
        app.onCreate();
        assertEquals(1234L, AppPreferences.getInstance().getLocalPushStartTime());
    }
}
