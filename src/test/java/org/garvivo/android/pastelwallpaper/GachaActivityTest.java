/*
 * Robolectric tests of the gacha screen. Before each test, every MediaPlayer that Robolectric
 * creates is recorded in creation order and given a 100 ms duration, and then SoundPlayer loads
 * its sounds, so tests can check players by index. One test forces a win through the lose streak
 * and follows the capsule animation, the granted stamp, the badge, the sounds and the exact-alarm
 * hint. The other leaves only one stamp unowned, then covers the miss, the one-more-design button
 * and the notification hint.
 */
package org.garvivo.android.pastelwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.pastelwallpaper.activity.WallpaperGachaActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.common.SoundPlayer;
import app.localpush.AppPreferences;
import app.localpush.StampCollection;

@RunWith(RobolectricTestRunner.class)
public class GachaActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();
    private final StampCollection stamps = StampCollection.getInstance();

    @Before
    public void loadSounds() {
        // MediaInfo(100, 0) means a 100 ms duration with no preparation delay, so players can
        // prepare, start and complete under the looper's clock.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SoundPlayer.getInstance().loadSounds(app);
    }

    private ActivityController<WallpaperGachaActivity> open() {
        return Robolectric.buildActivity(WallpaperGachaActivity.class,
                new Intent(app, WallpaperGachaActivity.class)).setup();
    }

    private String res(View v) {
        // Maps an ImageView's drawable back to its resource entry name through the shadow, so
        // assertions can match names with patterns.
        return app.getResources().getResourceEntryName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId());
    }

    private boolean started(int i) {
        return shadowOf(players.get(i)).getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** Capsule animation, then a certain win (pity) with stamp, badge and sounds (replaced players released); alarm hint. */
    @Test
    public void winAfterAnimation() {
        // A lose streak of 10 makes the next draw the certain win.
        AppPreferences.getInstance().setContinuouslyLose(10);
        ActivityController<WallpaperGachaActivity> c = open();
        Activity a = c.get();
        // Player 1 is already started when setup finishes, during the capsule animation.
        assertTrue(started(1));
        assertTrue(res(a.findViewById(R.id.GachaAnimView)).matches("img_capsule_\\d\\d_01"));
        // At 2300 ms the result layout is still gone; 100 ms later the last capsule frame (_04)
        // and the result are shown. The switch therefore falls in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        assertEquals(View.GONE, a.findViewById(R.id.LayoutGachaEnd).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(res(a.findViewById(R.id.GachaAnimView)).matches("img_capsule_\\d\\d_04"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutGachaEnd).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.LayoutGacha).getVisibility());
        assertEquals(app.getString(R.string.dialog_gacha_hit), ((TextView) a.findViewById(R.id.TextMsg)).getText().toString());
        int won = -1;
        // Stamps 0 to 2 are owned from startup, so the highest owned index from 3 upward is the
        // stamp this draw granted.
        for (int i = 3; i < 66; i++) {
            if (stamps.isOwned(i)) won = i;
        }
        assertTrue(won >= 3);
        assertEquals(app.getResources().getResourceEntryName(StampCollection.stampImages[won][0]),
                res(a.findViewById(R.id.ImageGetStamp)));
        assertTrue(AppPreferences.getInstance().isWallpaperBadge());
        // The win starts player 3 and leaves player 2 unstarted.
        assertTrue(started(3));
        assertFalse(started(2));
        // Playing the end sound again replaces earlier players; after 2000 ms, players 1 to 3 must
        // all have reached END (released).
        SoundPlayer.getInstance().playGachaEnd(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        for (int i = 1; i < 4; i++) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(i)).getState());
        }

        assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutHint).getVisibility());
        assertEquals(app.getString(R.string.hint_alarm_schedule), ((TextView) a.findViewById(R.id.text_hint)).getText().toString());
        a.findViewById(R.id.LayoutHint).performClick();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(app).getNextStartedActivity().getAction());
        // Granting exact alarms and then cycling pause and resume shows the hint is re-evaluated
        // on resume and hidden.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        c.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.LayoutHint).getVisibility());
    }

    /** Certain miss with sound off; "one more design" grants the only unowned stamp; notification hint. */
    @Test
    public void missThenOneMoreDesign() {
        // With sound off, no recorded player may be STARTED at any later check.
        AppPreferences.getInstance().setSoundEnabled(false);
        for (int i = 0; i < 66; i++) {
            // Owns every stamp except 0, leaving exactly one unowned.
            stamps.setOwned(i, i != 0);
        }
        // With notifications disabled, the hint shows the notification text rather than the alarm
        // text.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Activity a = open().get();
        // 2400 ms is past the point where the result layout appears, as in the win test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutGachaEnd).getVisibility());
        assertEquals(app.getString(R.string.gacha_miss), ((TextView) a.findViewById(R.id.TextMsg)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ImageGetStamp).getVisibility());
        assertFalse(stamps.isOwned(0));
        assertFalse(AppPreferences.getInstance().isWallpaperBadge());

        View more = a.findViewById(R.id.ButtonOneMoreDesign);
        assertEquals(View.VISIBLE, more.getVisibility());
        // One click grants stamp 0, sets the badge, hides the button, and shows a dialog with that
        // stamp's first image.
        more.performClick();
        assertEquals(View.GONE, more.getVisibility());
        assertTrue(stamps.isOwned(0));
        assertTrue(AppPreferences.getInstance().isWallpaperBadge());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(app.getResources().getResourceEntryName(StampCollection.stampImages[0][0]), res(d.findViewById(R.id.ImageWallpaper)));
        for (MediaPlayer p : players) {
            assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(p).getState());
        }

        assertEquals(app.getString(R.string.hint_notification), ((TextView) a.findViewById(R.id.text_hint)).getText().toString());
        a.findViewById(R.id.LayoutHint).performClick();
        // The intent must carry this package in EXTRA_APP_PACKAGE, just as
        // ServiceInitializer.openNotificationSettings builds it.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
