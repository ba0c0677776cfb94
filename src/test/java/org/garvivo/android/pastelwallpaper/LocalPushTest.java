/*
 * Drives the app's two alarm broadcasts under Robolectric and checks what they leave behind. The
 * daily bonus push advances a stored status and posts notification 300, and the reminder posts
 * notification 3. Each test finds the scheduled alarm by its intent action and fires it on the
 * main looper. It then reads preferences, the posted notification's layout and the analytics lines
 * written to the log. Firing succeeds only while that alarm is scheduled, so a second fire checks
 * that the receiver set the next alarm.
 */
package org.garvivo.android.pastelwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;

import org.garvivo.android.pastelwallpaper.activity.WallpaperMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import app.localpush.AppPreferences;
import app.localpush.LocalPushHelper;
import app.localpush.StampCollection;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private static final String PUSH = "org.garvivo.android.pastelwallpaper.alarm.BOUNS_NOTIFICATION";
    private static final String REMIND = "org.garvivo.android.pastelwallpaper.alarm.ALARM_LOCALPUSH";
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /**
     * Finds the first scheduled alarm whose saved intent has this action and cancels it, so the
     * list then holds only alarms the receiver sets afresh. It sends the alarm and idles the main
     * looper so the receiver has run before the caller checks. False means no alarm with that
     * action was scheduled.
     */
    private boolean fire(String action) throws Exception {
        AlarmManager am = app.getSystemService(AlarmManager.class);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                am.cancel(a.operation);
                a.operation.send();
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the layout id of the notification posted under this id, or 0 when none is posted, so
     * 0 reads as "nothing shown".
     */
    private int layout(int id) {
        Notification n = shadowOf(nm).getNotification(id);
        return n == null ? 0 : n.contentView.getLayoutId();
    }

    /**
     * Counts analytics log lines whose bundle value ends with this label, e.g.
     * "...=local_push_1}]" for local_push_1. The closing brace keeps local_push_1 from also
     * matching local_push_14.
     */
    private long tracked(String label) {
        return ShadowLog.getLogsForTag("Analytics").stream().filter(l -> l.msg.contains("=" + label + "}")).count();
    }

    /** The first daily alarm shows the four-stamp bonus, saves its ids, tracks it and sets the next alarm. */
    @Test
    public void firstDailyPushShowsFourStampBonus() throws Exception {
        assertTrue(fire(PUSH));
        assertEquals(1, prefs.getLocalPushStatus());
        assertEquals(R.layout.notification_4bonus_push_collapsed, layout(300));
        // The saved bonus is four comma-separated numbers. The ids must be distinct and not yet
        // owned, since the stamps are only offered here and are granted when the notification is
        // opened.
        assertTrue(prefs.getBonusStamp().matches("\\d+,\\d+,\\d+,\\d+"));
        List<Integer> ids = LocalPushHelper.readBonusIds();
        assertEquals(4, new HashSet<>(ids).size());
        for (int id : ids) {
            assertFalse(StampCollection.getInstance().isOwned(id));
        }
        assertEquals(1, tracked("local_push_1"));
        assertTrue(fire(PUSH));
    }

    /** The status steps by days since the start time; unknown status stops; malformed ids read as null. */
    @Test
    public void statusStepsByDaysSinceStart() throws Exception {
        // Status values in step order. Each adjacent pair tests one step, e.g. from 1 to 3 once
        // three days have passed since the start time.
        int[] steps = {1, 3, 7, 14, 28, 43, 58};
        for (int i = 0; i + 1 < steps.length; i++) {
            prefs.setLocalPushStatus(steps[i]);
            // Sets the start time one minute short of the next step's day count, e.g. status 1
            // with the start 3 days minus 60000 ms ago. The push fires, but the status stays and
            // no notification is posted.
            prefs.setLocalPushStartTime(System.currentTimeMillis() - steps[i + 1] * DAY + 60000);
            assertTrue(fire(PUSH));
            assertEquals(steps[i], prefs.getLocalPushStatus());
            assertEquals(0, layout(300));
            prefs.setLocalPushStartTime(System.currentTimeMillis() - steps[i + 1] * DAY);
            assertTrue(fire(PUSH));
            assertEquals(steps[i + 1], prefs.getLocalPushStatus());
            assertEquals(R.layout.notification_1bonus_push_collapsed, layout(300));
            assertEquals(1, tracked("local_push_" + steps[i + 1]));
            nm.cancelAll();
        }
        // Status 2 is not one of the steps, so this push sets no next alarm and a second fire
        // finds nothing.
        prefs.setLocalPushStatus(2);
        assertTrue(fire(PUSH));
        assertFalse(fire(PUSH));

        // Empty, too short and non-numeric lists each make readBonusIds return null rather than
        // partial ids.
        for (String bad : new String[] {"", "1,2,3", "1,2,x,4"}) {
            prefs.setBonusStamp(bad);
            assertNull(LocalPushHelper.readBonusIds());
        }
    }

    /** The 72 h alarm reminds only when on, launched over 3 days ago and incomplete; always rescheduled; main clears it. */
    @Test
    public void reminderAfterThreeDaysAway() throws Exception {
        // With default preferences the reminder posts notification 3 and is tracked once;
        // launching the main screen then removes it.
        assertTrue(fire(REMIND));
        assertNotNull(shadowOf(nm).getNotification(3));
        assertEquals(1, tracked("gacha_fullstar"));
        Robolectric.buildActivity(WallpaperMainActivity.class).setup();
        assertNull(shadowOf(nm).getNotification(3));

        // Blocked cases: last launch only two days back, then the reminder setting off. Each still
        // reschedules, so the next fire finds an alarm.
        prefs.setLastLaunchTime(System.currentTimeMillis() - 2 * DAY);
        assertTrue(fire(REMIND));
        assertNull(shadowOf(nm).getNotification(3));
        prefs.setLastLaunchTime(0);
        prefs.saveBoolean("pref_key_gacha_notification", false);
        assertTrue(fire(REMIND));
        assertNull(shadowOf(nm).getNotification(3));
        prefs.saveBoolean("pref_key_gacha_notification", true);
        for (int i = 0; i < 66; i++) {
            StampCollection.getInstance().setOwned(i, true);
        }
        // With all 66 stamps owned the reminder posts nothing, yet a second fire still finds the
        // alarm. The tracked count stays at the earlier 1.
        assertTrue(fire(REMIND));
        assertTrue(fire(REMIND));
        assertNull(shadowOf(nm).getNotification(3));
        assertEquals(1, tracked("gacha_fullstar"));
    }
}
