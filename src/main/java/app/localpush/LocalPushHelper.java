/*
 * Drives a staged series of local notifications from an alarm that scheduleNextPush sets 24 hours
 * ahead. When it fires, onPushTriggered reads the stored push status from AppPreferences and
 * checks the days elapsed since the stored start time. When the next threshold has passed, it
 * advances the status and shows a stamp notification, then schedules the next check. Each
 * notification picks four unowned stamps from StampCollection and saves their IDs as a
 * comma-joined string, which readBonusIds parses back. It also records an analytics view tagged
 * with the new status.
 */
package app.localpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import app.common.AlarmHelper;
import app.common.Analytics;
import org.garvivo.android.pastelwallpaper.R;
import org.garvivo.android.pastelwallpaper.receiver.LocalPushAlarmReceiver;

public class LocalPushHelper {

    /**
     * Used for the first-launch notification. It still picks and saves bonus stamps but passes
     * false as saveId.
     */
    private static void showNotification(Context context, int titleId, int textId) {
        LocalPushHelper.showBonusPush(context, titleId, textId, false);
    }

    private static void showBonusPush(Context context, int titleId, int textId, boolean saveId) {
        // A null list ends the method with no notification and no analytics. The caller has
        // already advanced the status, so this stage is not shown later.
        final List<Integer> bonusIds = StampCollection.getInstance().pickFourUnowned();
        if (bonusIds == null) {
            return;
        }

        // Saved before display so that readBonusIds returns the same four IDs the notification
        // shows.
        LocalPushHelper.saveBonusIds(bonusIds);

        final List<Integer> bonusStamps = new ArrayList<Integer>();
        // Takes entry 1 of each stamp's row in stampImages. The list must hold at least four IDs,
        // or get throws IndexOutOfBoundsException.
        bonusStamps.add(StampCollection.stampImages[bonusIds.get(0)][1]);
        bonusStamps.add(StampCollection.stampImages[bonusIds.get(1)][1]);
        bonusStamps.add(StampCollection.stampImages[bonusIds.get(2)][1]);
        bonusStamps.add(StampCollection.stampImages[bonusIds.get(3)][1]);

        NotificationHelper.showStampNotification(context, "action_local_push_bouns", titleId, textId, bonusStamps, saveId);
        // The status is read after the caller stored the new value, so the label names the stage
        // just reached, e.g. local_push_3.
        LocalPushHelper.trackNotificationShown(AppPreferences.getInstance().getLocalPushStatus());
    }

    // 既存のアラームを取り消して次回分を設定し直す
    public static void rescheduleAll(Context c) {
        LocalPushHelper.cancelPushAlarm(c);
        LocalPushHelper.scheduleNextPush(c);
    }

    // 経過日数に応じて通知を出し、状態を進める
    public static void onPushTriggered(Context context) {
        // Clears any pending push alarm before deciding; the last line of the method sets a fresh
        // one.
        LocalPushHelper.cancelPushAlarm(context);
        final int status = AppPreferences.getInstance().getLocalPushStatus();
        // This stage skips the day check, so the very first trigger always shows the first-day
        // notification.
        if (status == AppPreferences.PUSH_STATUS_NONE) {  // インストールして初めて起動された
            AppPreferences.getInstance().setLocalPushStatus(AppPreferences.PUSH_STATUS_1DAY);
            LocalPushHelper.showNotification(context, R.string.notification_1day_title, R.string.notification_1day_text);
        } else if (status == AppPreferences.PUSH_STATUS_1DAY) {

            // If three days have not passed, the status stays at 1 and the alarm set below checks
            // again 24 hours later.
            if (LocalPushHelper.isDaysElapsed(3)) {
                AppPreferences.getInstance().setLocalPushStatus(AppPreferences.PUSH_STATUS_3DAYS);
                LocalPushHelper.showBonusPush(context, R.string.notification_local_push_title, R.string.notification_local_push_1_text, true);
            }
        } else if (status == AppPreferences.PUSH_STATUS_3DAYS) {
            if (LocalPushHelper.isDaysElapsed(7)) {
                AppPreferences.getInstance().setLocalPushStatus(AppPreferences.PUSH_STATUS_7DAYS);
                LocalPushHelper.showBonusPush(context, R.string.notification_local_push_title, R.string.notification_local_push_1_text, true);
            }
        } else if (status == AppPreferences.PUSH_STATUS_7DAYS) {
            if (LocalPushHelper.isDaysElapsed(14)) {
                AppPreferences.getInstance().setLocalPushStatus(AppPreferences.PUSH_STATUS_14DAYS);
                LocalPushHelper.showBonusPush(context, R.string.notification_local_push_title, R.string.notification_local_push_1_text, true);
            }
        } else if (status == AppPreferences.PUSH_STATUS_14DAYS) {
            if (LocalPushHelper.isDaysElapsed(28)) {
                AppPreferences.getInstance().setLocalPushStatus(AppPreferences.PUSH_STATUS_28DAYS);
                LocalPushHelper.showBonusPush(context, R.string.notification_local_push_title, R.string.notification_local_push_1_text, true);
            }
        } else if (status >= AppPreferences.PUSH_STATUS_28DAYS) {
            // Past 28 days the gap is 15 days: 28 becomes 43, then 58, and so on, each measured
            // from the same start time.
            final int nextDays = status + 15;
            if (LocalPushHelper.isDaysElapsed(nextDays)) {
                AppPreferences.getInstance().setLocalPushStatus(nextDays);
                LocalPushHelper.showBonusPush(context, R.string.notification_local_push_title, R.string.notification_local_push_1_text, true);
            }
        } else {
            // Any other status, such as 2, 5 or a negative value, returns before scheduleNextPush,
            // so no push alarm is left pending.
            return;
        }

        LocalPushHelper.scheduleNextPush(context);
    }

    private static boolean isDaysElapsed(int days) {
        final long from = AppPreferences.getInstance().getLocalPushStartTime();
        final long now = System.currentTimeMillis();

        // abs treats a start time later than now the same as one equally far in the past.
        final long dis = Math.abs(now - from);

        // The L suffix keeps the multiplication in long, so 3 days gives 259,200,000 ms. An unset
        // start time of 0 makes every check true.
        if (dis >= (days * 86400000L)) {
            return true;
        }
        return false;
    }

    public static List<Integer> readBonusIds() {
        final List<Integer> bonusIds = new ArrayList<Integer>();
        final String savedIds = AppPreferences.getInstance().getBonusStamp();

        // Expects exactly four comma-separated parts, e.g. "5,12,30,41" gives [5, 12, 30, 41]. Any
        // other count returns null.
        final String[] ids = savedIds.split(",");
        if (ids.length != 4) {
            return null;
        }

        try {
            bonusIds.add(Integer.parseInt(ids[0]));
            bonusIds.add(Integer.parseInt(ids[1]));
            bonusIds.add(Integer.parseInt(ids[2]));
            bonusIds.add(Integer.parseInt(ids[3]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }

        return bonusIds;
    }

    public static void trackDialogShown(int status) {
        // The label ends with the status number, e.g. local_push_7.
        Analytics.getInstance().trackView("dialog", "local_push_" + status);
    }

    public static void trackNotificationShown(int status) {
        Analytics.getInstance().trackView("notification", "local_push_" + status);
    }

    public static void scheduleNextPush(Context context) {
        // 24時間に1回起動
        final long at = System.currentTimeMillis() + 24 * 60 * 60 * 1000L;

        final AlarmHelper alarm = new AlarmHelper(context);
        alarm.setAlarm(AlarmManager.RTC_WAKEUP,
                at,
                LocalPushHelper.createPushIntent(context));
    }

    public static void cancelPushAlarm(Context context) {
        final AlarmHelper alarm = new AlarmHelper(context);
        alarm.cancelAlarm(LocalPushHelper.createPushIntent(context));
    }

    /**
     * Builds an equal PendingIntent on every call (same receiver, action, package and request code
     * 0). That is what lets cancelPushAlarm match the alarm that scheduleNextPush set.
     */
    public static PendingIntent createPushIntent(Context context) {
        final Intent intent = new Intent(context, LocalPushAlarmReceiver.class);
        intent.setAction("org.garvivo.android.pastelwallpaper.alarm.BOUNS_NOTIFICATION");
        intent.setPackage(context.getPackageName());

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Joins the IDs with commas and no trailing comma, e.g. [5, 12, 30, 41] gives "5,12,30,41".
     */
    private static void saveBonusIds(List<Integer> bonusIds) {
        final int len = bonusIds.size();
        final StringBuilder ids = new StringBuilder();

        for (int i = 0; i < len; ++i) {
            final Integer stampId = bonusIds.get(i);
            ids.append(stampId);

            if (i != (len - 1)) {
                ids.append(",");
            }
        }
        AppPreferences.getInstance().setBonusStamp(ids.toString());
    }
}
