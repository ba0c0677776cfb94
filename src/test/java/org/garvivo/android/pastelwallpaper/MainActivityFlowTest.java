/*
 * Launches the main screen under Robolectric and checks its click-driven and intent-driven flows.
 * These cover spending gacha stars, the reward video refill, the stamp button, a bonus
 * notification opened from the push, the upgrade dialog and the notification permission request.
 * Dialog text is checked by inflating the expected layout and reading its first TextView the same
 * way as in the shown dialog. Started screens come from the application's started-activity queue,
 * which start clears after launch. Analytics are read as log lines under the Analytics tag.
 */
package org.garvivo.android.pastelwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.garvivo.android.pastelwallpaper.activity.WallpaperComicActivity;
import org.garvivo.android.pastelwallpaper.activity.WallpaperGachaActivity;
import org.garvivo.android.pastelwallpaper.activity.WallpaperMainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.ads.RewardAdManager;
import app.localpush.AppPreferences;
import app.localpush.LocalPushHelper;
import app.localpush.StampCollection;

@RunWith(RobolectricTestRunner.class)
public class MainActivityFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();

    /**
     * RewardAdManager is a static singleton. Without this reset its rewarded flag would carry into
     * the next test and show the reward dialog there.
     */
    @After
    public void clearReward() {
        RewardAdManager.getInstance().clearRewarded();
    }

    /**
     * A null intent means the launcher intent, as from the home screen. setup runs create, start
     * and resume, and clearing the queue afterwards leaves started seeing only screens opened by
     * later clicks.
     */
    private ActivityController<WallpaperMainActivity> start(Intent intent) {
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        ActivityController<WallpaperMainActivity> c = Robolectric.buildActivity(WallpaperMainActivity.class, intent).setup();
        shadowOf(app).clearNextStartedActivities();
        return c;
    }

    /**
     * Builds the expected message: the first TextView under the layout's root, read without
     * showing the layout.
     */
    private String message(int layout) {
        View v = LayoutInflater.from(app).inflate(layout, null);
        return ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
    }

    /**
     * Reads the shown dialog's message: the first TextView inside the first child of its
     * LayoutRoot view. This is the same structure message(int) reads from the bare layout.
     */
    private static String message(Dialog d) {
        View v = ((ViewGroup) d.findViewById(R.id.LayoutRoot)).getChildAt(0);
        return ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
    }

    /**
     * Returns the class name of the next screen started since the queue was last read or cleared,
     * or null when none was started.
     */
    private String started() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Needs an exact match on the logged line, e.g. "event click Bundle[{button=main_stamp}]", the
     * form the analytics class writes.
     */
    private boolean tracked(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** First use explains only, then a star opens the gacha (time full gives none back), none gives the star dialog. */
    @Test
    public void gachaButtonSpendsStars() {
        ActivityController<WallpaperMainActivity> c = start(null);
        View gacha = c.get().findViewById(R.id.LayoutGacha);
        // The first press only shows the explanation dialog: the star count stays at 4 and nothing
        // is started.
        gacha.performClick();
        assertEquals(message(R.layout.dialog_gacha_first), message(ShadowDialog.getLatestDialog()));
        assertEquals(4, prefs.getGameGachaStar());
        assertNull(started());

        // Ten minutes pass while stars sit at their cap of 4. So after one is spent, the next
        // resume restores none and the count stays 3.
        prefs.setLastLaunchTime(System.currentTimeMillis() - 600000L);
        gacha.performClick();
        assertEquals(3, prefs.getGameGachaStar());
        assertEquals(View.GONE, c.get().findViewById(R.id.ImageStar4).getVisibility());
        assertEquals(WallpaperGachaActivity.class.getName(), started());
        c.pause().resume();
        assertEquals(3, prefs.getGameGachaStar());

        // Zero stars with a reward video watched an hour ago leaves the gacha button in place.
        // Pressing it shows the not-enough-star dialog and spends nothing.
        prefs.setGameGachaStar(0);
        prefs.setLastLaunchTime(System.currentTimeMillis());
        prefs.setLastRewardVideoTime(System.currentTimeMillis() - 3600000L);
        c.pause().resume();
        gacha.performClick();
        assertEquals(message(R.layout.dialog_not_enogh_star), message(ShadowDialog.getLatestDialog()));
        assertEquals(0, prefs.getGameGachaStar());
        assertNull(started());
    }

    /** The reward ad refills stars to 4 and the reward dialog shows once on resume. */
    @Test
    public void rewardAdRefillsStars() {
        // First use is switched off, stars are zero and no reward time is saved, so the button is
        // tagged btn_reward. Pressing it makes RewardAdManager report the reward at once, which
        // refills to 4 and saves the reward time.
        prefs.setFirstGameGacha(false);
        prefs.setGameGachaStar(0);
        prefs.setLastLaunchTime(System.currentTimeMillis());
        ActivityController<WallpaperMainActivity> c = start(null);
        assertEquals(R.drawable.btn_reward, c.get().findViewById(R.id.ImageGacha).getTag());
        c.get().findViewById(R.id.LayoutGacha).performClick();
        assertEquals(4, prefs.getGameGachaStar());
        assertTrue(System.currentTimeMillis() - prefs.getLastRewardVideoTime() < 10000);
        assertNull(started());

        // The first resume after the reward shows the reward message and turns the button back to
        // gacha. A second resume opens no new dialog, so the reward is reported once.
        c.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.reward_rewarded_meesage),
                ((TextView) dialog.findViewById(R.id.TextMessage)).getText().toString());
        assertEquals(R.drawable.btn_gachya, c.get().findViewById(R.id.ImageGacha).getTag());
        c.pause().resume();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** The stamp button opens the comic screen and is tracked. */
    @Test
    public void stampButtonOpensComic() {
        start(null).get().findViewById(R.id.LayoutTaskkill).performClick();
        assertEquals(WallpaperComicActivity.class.getName(), started());
        assertTrue(tracked("event click Bundle[{button=main_stamp}]"));
    }

    /** The bonus notification grants four stamps on day one, later one, and offers a gacha. */
    @Test
    public void bonusFromNotification() {
        prefs.setFirstGameGacha(false);
        // Status 0 steps to 1 and grants all four offered stamps. Status 1 with a start four days
        // back steps to 3 and grants only the first of the four, as the ownership check shows.
        for (int status : new int[] {0, 1}) {
            prefs.setLocalPushStatus(status);
            prefs.setLocalPushStartTime(System.currentTimeMillis() - 4 * 86400000L);
            prefs.setWallpaperBadge(false);
            LocalPushHelper.onPushTriggered(app);
            NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
            // The notification's content intent carries the bonus to the main screen. Launching
            // with it applies the grant, sets the wallpaper badge and opens the bonus dialog.
            Intent intent = shadowOf(shadowOf(nm).getNotification(300).contentIntent).getSavedIntent();
            List<Integer> ids = LocalPushHelper.readBonusIds();
            WallpaperMainActivity a = start(intent).get();
            for (int i = 0; i < 4; i++) {
                assertEquals(status == 0 || i == 0, StampCollection.getInstance().isOwned(ids.get(i)));
            }
            assertTrue(prefs.isWallpaperBadge());
            assertEquals(View.VISIBLE, a.findViewById(R.id.ImageBadgeWallpaperKisekae).getVisibility());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(status == 0 ? R.string.dialog_bouns_1day_title : R.string.dialog_bouns_title),
                    ((TextView) dialog.findViewById(R.id.TextBonusTitle)).getText().toString());
            // The dialog's gacha button closes it, spends one star and opens the gacha screen.
            int star = prefs.getGameGachaStar();
            dialog.findViewById(R.id.ButtonGacha).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(star - 1, prefs.getGameGachaStar());
            assertEquals(WallpaperGachaActivity.class.getName(), started());
        }
    }

    /** Main started for an upgrade shows the upgrade dialog, closed by its button, and tracks it. */
    @Test
    public void upgradeDialog() {
        // Only the action marks this launch as an upgrade. The close button dismisses the dialog,
        // and the view is tracked with from_launch=upgrade_notification.
        start(new Intent(app, WallpaperMainActivity.class).setAction("action_upgrade_notify"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message(R.layout.dialog_upgrade), message(dialog));
        dialog.findViewById(R.id.ButtonClose).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(tracked("event view Bundle[{from_launch=upgrade_notification}]"));
    }

    /** Main asks for the notification permission only while it is not granted. */
    @Test
    public void asksNotificationPermission() {
        // The permission starts out not granted, so the first launch requests it. After granting,
        // a fresh activity requests nothing.
        WallpaperMainActivity a = start(null).get();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertNull(shadowOf(start(null).get()).getLastRequestedPermission());
    }
}
