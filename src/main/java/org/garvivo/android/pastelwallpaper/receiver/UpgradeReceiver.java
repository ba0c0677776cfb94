/*
 * Listens for the app's own package being replaced; the action is recognised, but no work follows,
 * so the broadcast has no effect.
 */
package org.garvivo.android.pastelwallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class UpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent==null) {
            return;
        }

        final String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // 何もしない
        }
    }
}
