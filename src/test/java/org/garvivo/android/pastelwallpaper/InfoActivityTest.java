/*
 * Tests the info (settings) screen, reached by clicking main's info row and building the activity
 * from the intent main started. click performs a click and returns the next started activity.
 * assertView compares action and data as one string, so a failure shows both. One test flips
 * toggles and then uses row clicks to check the stored flags, the click feedback that obeys them,
 * and the opened links. The other checks that three buttons on different screens each open the
 * live-wallpaper chooser preset to LiveWallpaperService.
 */
package org.garvivo.android.pastelwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;

import app.common.SoundPlayer;
import app.localpush.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.pastelwallpaper.activity.WallpaperInfoActivity;
import org.garvivo.android.pastelwallpaper.activity.WallpaperKisekaeActivity;
import org.garvivo.android.pastelwallpaper.activity.WallpaperMainActivity;
import org.garvivo.android.pastelwallpaper.service.LiveWallpaperService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity openInfo(Activity main) {
        main.findViewById(R.id.LayoutInfo).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        // Building from the captured intent reproduces how main opens the info screen, extras
        // included.
        return Robolectric.buildActivity(WallpaperInfoActivity.class, i).setup().get();
    }

    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertView(String url, Intent i) {
        assertEquals(Intent.ACTION_VIEW + " " + url, i.getAction() + " " + i.getDataString());
    }

    /** Toggles stored and obeyed; store, Twitter (tracked) and privacy rows. */
    @Test
    public void settingsStoredAndRowsOpenLinks() {
        Activity info = openInfo(Robolectric.buildActivity(WallpaperMainActivity.class).setup().get());
        List<MediaPlayer> players = new ArrayList<>();
        // Sounds are loaded only after the activities are built, so the list holds just the
        // players created here.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SoundPlayer.getInstance().loadSounds(app);
        // Player 0, held as sakusaku, is the one whose state shows whether the click sound played.
        MediaPlayer sakusaku = players.get(0);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Activity.VIBRATOR_SERVICE));
        AppPreferences prefs = AppPreferences.getInstance();

        // Each click flips its stored flag. Sound and double tap both start on, since afterwards
        // both read false.
        for (int id : new int[] {R.id.ToggleSound, R.id.ToggleDoubleTap}) {
            info.findViewById(id).performClick();
        }
        assertFalse(prefs.isSoundEnabled() || prefs.isDoubleTapEnabled());
        assertView("https://twitter.com/example_studio", click(info, R.id.LayoutTwitter));
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sakusaku).getState());
        // Vibration was not toggled and is not vibrating, so it starts off. The next pair of
        // clicks turns sound back on and vibration on.
        assertFalse(vibrator.isVibrating());
        // The row click also logs an event under the Analytics tag that names the button.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("button=info_twitter")));
        for (int id : new int[] {R.id.ToggleSound, R.id.ToggleVibration}) {
            info.findViewById(id).performClick();
        }
        assertTrue(prefs.isSoundEnabled() && prefs.isVibrationEnabled());
        assertView("market://details?id=" + app.getPackageName(), click(info, R.id.LayoutReview));
        // With both settings on, a row click now plays the sound and vibrates, as
        // BaseActivity.playClickSound does.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sakusaku).getState());
        assertTrue(vibrator.isVibrating());
        assertView("https://studio.example/privacy/policy.html", click(info, R.id.LayoutPrivacyPolicy));
    }

    /** Main, kisekae and settings open the live-wallpaper chooser. */
    @Test
    public void setWallpaperOpensChooser() {
        Activity main = Robolectric.buildActivity(WallpaperMainActivity.class).setup().get();
        Activity kisekae = Robolectric.buildActivity(WallpaperKisekaeActivity.class).setup().get();
        // Each click call consumes its started intent, so the later openInfo lookup sees only the
        // info screen's intent.
        Intent[] started = {click(main, R.id.ImageSetWallpaper), click(kisekae, R.id.ImageSetWallpaper),
                click(openInfo(main), R.id.LayoutSetupWallpaper)};
        for (Intent i : started) {
            // These literals are WallpaperManager's chooser action and component extra key, as set
            // by BaseActivity.applyWallpaper.
            assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", i.getAction());
            assertEquals(new ComponentName(app, LiveWallpaperService.class),
                    i.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
        }
    }
}
