/*
 * Records the install referrer that arrives by broadcast. The "referrer" extra is URL-encoded as
 * UTF-8, saved in AppPreferences, and sent to Analytics both as a background event and as a user
 * property.
 */
package org.garvivo.android.pastelwallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.common.Analytics;
import app.localpush.AppPreferences;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent==null) {
            return;
        }

        BaseBundle extras = intent.getExtras();
        // Stays empty when the intent has no extras or no referrer, so the check below skips both
        // saving and tracking.
        String install_referrer = "";
        if(extras != null){
            String referrer = extras.getString("referrer", "");
            // Fallback value kept if encoding throws, so a failed encode is still stored and
            // tracked rather than dropped.
            install_referrer = "urlencode_error";
            try {
                install_referrer = URLEncoder.encode(referrer, "UTF-8");
            } catch(UnsupportedEncodingException e) {
            }
        }
        if(!TextUtils.isEmpty(install_referrer)) {
            // 保存
            AppPreferences.getInstance().setInstallReferrer(install_referrer);
            Analytics.getInstance().trackBackground("install_referrer", install_referrer);
            Analytics.getInstance().setUserProperty("install_referrer", install_referrer);
        }
    }
}
