/*
 * Sends broadcasts to the app's own receivers and checks how the install referrer is stored and
 * reported to analytics.
 */
package org.garvivo.android.pastelwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.localpush.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    private static final String REFERRER = "com.android.vending.INSTALL_REFERRER";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Setting the package makes the broadcast reach this app's receivers. Idling the main looper
     * runs their onReceive before the asserts.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The referrer is stored URL-encoded, tracked and set; without one, with other extras (or on upgrade) nothing happens. */
    @Test
    public void installReferrerStoredAndTracked() {
        // Clearing the log first lets the empty check cover only these three broadcasts, none of
        // which carries a referrer extra, so the stored value stays "organic".
        ShadowLog.clear();
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        send(new Intent(REFERRER));
        send(new Intent(REFERRER).putExtra("utm_source", "x"));
        assertEquals("organic", AppPreferences.getInstance().getInstallReferrer());
        assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());

        // The referrer is stored URL-encoded, space to + and & to %26. The log then shows one
        // event and one user property, in that order.
        send(new Intent(REFERRER).putExtra("referrer", "a b&c"));
        assertEquals("a+b%26c", AppPreferences.getInstance().getInstallReferrer());
        assertEquals("[event background Bundle[{install_referrer=a+b%26c}], user property install_referrer=a+b%26c]",
                ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg).collect(Collectors.toList()).toString());
    }
}
