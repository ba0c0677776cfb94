/*
 * Handles two alarm broadcasts, chosen by action string. The local-push alarm may show a reminder
 * notification and then always reschedules itself through BonusAlarmHelper. The second action is
 * handed straight to LocalPushHelper.
 */
package org.garvivo.android.pastelwallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.common.Analytics;
import app.localpush.AppPreferences;
import app.localpush.BonusAlarmHelper;
import app.localpush.LocalPushHelper;
import app.localpush.NotificationHelper;
import app.localpush.StampCollection;

public class LocalPushAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null){
            return;
        }
        final String action = intent.getAction();
        if (TextUtils.equals(action, "org.garvivo.android.pastelwallpaper.alarm.ALARM_LOCALPUSH")) {
            //プッシュ通知の表示
            if (AppPreferences.getInstance().isGachaNotificationEnabled()) {
                // 3日未起動 && コンプリートしていない時にプッシュ
                final long lastLaunch = AppPreferences.getInstance().getLastLaunchTime();
                // Absolute difference, so a stored launch time later than the current clock also
                // counts as elapsed time.
                long diff = Math.abs(System.currentTimeMillis()-lastLaunch);
                // Shows only when more than 259100000 ms have passed since the last launch and the
                // stamp collection is incomplete. Cancelling first leaves at most one such
                // notification on screen.
                if(diff > 259100000L && !StampCollection.getInstance().isComplete()) {
                    //既に通知が残っている場合は一度消す
                    NotificationHelper.cancelLocalPush(context);
                    //通知を出す
                    NotificationHelper.showLocalPush(context);
                    Analytics.getInstance().trackView("notification", "gacha_fullstar");
                }
            }
            //アラーム再セット
            BonusAlarmHelper.cancelBonusAlarm(context);
            BonusAlarmHelper.scheduleBonusAlarm(context);
        }
        else if (TextUtils.equals(action, "org.garvivo.android.pastelwallpaper.alarm.BOUNS_NOTIFICATION")) {
            LocalPushHelper.onPushTriggered(context);
        }
    }
}
