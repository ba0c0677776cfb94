/*
 * Schedules and cancels a wake-up alarm, set 72 hours ahead through AlarmHelper, that broadcasts
 * the ALARM_LOCALPUSH action to LocalPushAlarmReceiver.
 */
package app.localpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.common.AlarmHelper;
import org.garvivo.android.pastelwallpaper.receiver.LocalPushAlarmReceiver;

public class BonusAlarmHelper {

    public static void cancelBonusAlarm(Context context) {
        final AlarmHelper alarm = new AlarmHelper(context);
        alarm.cancelAlarm(BonusAlarmHelper.createBonusIntent(context));
    }

    /**
     * Cancelling works only by rebuilding an equal PendingIntent. Request code 0 and the receiver
     * match LocalPushHelper's push intent, but the different action keeps the two alarms apart. A
     * mutability flag is mandatory when targeting Android 12 and later.
     */
    private static PendingIntent createBonusIntent(Context context) {
        final Intent intent = new Intent(context, LocalPushAlarmReceiver.class);
        intent.setAction("org.garvivo.android.pastelwallpaper.alarm.ALARM_LOCALPUSH");
        intent.setPackage(context.getPackageName());

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void scheduleBonusAlarm(Context context) {
        // 72時間に1回起動
        final long at = System.currentTimeMillis() + 72 * 60 * 60 * 1000L;

        final AlarmHelper alarm = new AlarmHelper(context);
        alarm.setAlarm(AlarmManager.RTC_WAKEUP,
                at,
                BonusAlarmHelper.createBonusIntent(context));
    }
}
