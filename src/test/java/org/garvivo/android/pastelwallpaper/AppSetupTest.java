/*
 * Robolectric tests of the review prompt, which WallpaperMainActivity drives from a counter stored
 * under one preference key and read with a default of 5. startMain seeds the counter, builds main,
 * discards any activity it started, and returns the counter afterwards. answer starts main with
 * the counter at 10 so the dialog appears, then clicks the given buttons in order on the newest
 * dialog. It then checks the stored count and returns the next started activity as a URI string,
 * or null.
 */
package org.garvivo.android.pastelwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import app.localpush.AppPreferences;

import java.util.Locale;

import org.garvivo.android.pastelwallpaper.activity.WallpaperMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppSetupTest {
    private static final String KEY = "pref_key_new_review_count";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();

    private int startMain(int count) {
        // 5 equals the read default, so it is left unsaved to cover a fresh install; main then
        // raises it to 6.
        if (count != 5) {
            prefs.saveInt(KEY, count);
        }
        Robolectric.buildActivity(WallpaperMainActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        return prefs.readInt(KEY, 5);
    }

    private String answer(int expectedCount, int... buttons) {
        startMain(10);
        for (int id : buttons) {
            // Each click targets the latest dialog, so when a button opens a follow-up dialog, the
            // next id is looked up there.
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
        }
        assertEquals(expectedCount, prefs.readInt(KEY, 5));
        Intent i = shadowOf(app).getNextStartedActivity();
        // Comparing toUri strings checks action, data and flags in one step, since Intent has no
        // value equality.
        return i == null ? null : i.toUri(0);
    }

    private static String view(String url, int flags) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(flags).toUri(0);
    }

    /** Counter rules at main's start (-1 off, 10 shows, else +1). */
    @Test
    public void reviewCounterRules() {
        assertEquals(6, startMain(5));
        assertEquals(-1, startMain(-1));
        assertEquals(12, startMain(11));
        // No dialog has appeared yet, because none of the earlier starts had the counter at 10.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(10, startMain(10));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ButtonYes));
    }

    /** The three dialogs: counter, store link, feedback URL by language. */
    @Test
    public void reviewDialogs() {
        assertNull(answer(0, R.id.ButtonClose));
        assertNull(answer(0, R.id.ButtonYes, R.id.ButtonClose));
        assertNull(answer(-1, R.id.ButtonYes, R.id.ButtonNo));
        assertNull(answer(-1, R.id.ButtonNo, R.id.ButtonClose));
        assertNull(answer(-1, R.id.ButtonNo, R.id.ButtonNo));
        // Yes then Yes opens the store page for this package with FLAG_ACTIVITY_NEW_TASK and turns
        // the prompt off (-1). Closing resets the counter to 0 instead, so counting starts over.
        assertEquals(view("market://details?id=" + app.getPackageName(), Intent.FLAG_ACTIVITY_NEW_TASK),
                answer(-1, R.id.ButtonYes, R.id.ButtonYes));
        String url = "https://studio.example/m/feedback.php?l=%s&pkg=org.garvivo.android.pastelwallpaper&v=1.0";
        assertEquals(view(String.format(url, "en"), 0), answer(-1, R.id.ButtonNo, R.id.ButtonYes));
        Locale locale = Locale.getDefault();
        try {
            // The feedback URL's language parameter follows the default locale, so JAPAN turns en
            // into ja. The finally block restores the locale for later tests.
            Locale.setDefault(Locale.JAPAN);
            assertEquals(view(String.format(url, "ja"), 0), answer(-1, R.id.ButtonNo, R.id.ButtonYes));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
