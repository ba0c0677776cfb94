/*
 * Checks what the main screen displays: the chosen wallpaper image and its color filter, the four
 * star icons, the kisekae badge and which gacha button is shown. It also covers star recovery over
 * time, the brightness seek bar and the filter dialog. Tests set preferences, then launch, or
 * pause and resume the same activity so its resume logic rereads them. The filter is read back as
 * a 4x5 ColorMatrix array, where element 0 is the red scale and element 4 the red offset.
 */
package org.garvivo.android.pastelwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.garvivo.android.pastelwallpaper.activity.WallpaperMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.localpush.AppPreferences;
import app.localpush.StampCollection;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();

    private ActivityController<WallpaperMainActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(WallpaperMainActivity.class, intent).setup();
    }

    /**
     * Copies the current ColorMatrix out of ImageMain's filter, which must be a
     * ColorMatrixColorFilter for the cast to hold.
     */
    private static float[] matrix(WallpaperMainActivity a) {
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) ((ImageView) a.findViewById(R.id.ImageMain)).getColorFilter()).getColorMatrix(m);
        return m.getArray();
    }

    /**
     * Counts the visible star icons, 0 to 4, which show the star count.
     */
    private static int stars(WallpaperMainActivity a) {
        int n = 0;
        for (int id : new int[] {R.id.ImageStar1, R.id.ImageStar2, R.id.ImageStar3, R.id.ImageStar4}) {
            n += a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    private static String text(WallpaperMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the count and both times relative to one "now" value, then pauses and resumes so the
     * activity recomputes. A sinceReward equal to now stores a reward time of 0, and a negative
     * sinceLaunch puts the last launch in the future.
     */
    private void resume(ActivityController<WallpaperMainActivity> c, int star, long sinceLaunch, long sinceReward) {
        long now = System.currentTimeMillis();
        prefs.setGameGachaStar(star);
        prefs.setLastLaunchTime(now - sinceLaunch);
        prefs.setLastRewardVideoTime(now - sinceReward);
        c.pause().resume();
    }

    /** Selected wallpaper with its filter, stars, kisekae badge and gacha button states. */
    @Test
    public void mainScreenShowsSelection() {
        // Filter type 2 is mono, matching the 0.298912 expected at element 0. The order 1 sepia, 2
        // mono, 3 nega follows from filterDialog.
        prefs.setWallpaper(5);
        prefs.setFilterType(2);
        prefs.setWallpaperBadge(true);
        prefs.setGameGachaStar(2);
        prefs.setLastLaunchTime(System.currentTimeMillis());
        ActivityController<WallpaperMainActivity> c = launch();
        WallpaperMainActivity a = c.get();
        ImageView image = a.findViewById(R.id.ImageMain);
        assertEquals(StampCollection.stampImages[5][0], shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(0.298912f, matrix(a)[0], 1e-6);
        assertEquals(2, stars(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ImageBadgeWallpaperKisekae).getVisibility());
        assertEquals(R.drawable.btn_gachya, a.findViewById(R.id.ImageGacha).getTag());
        assertEquals(app.getString(R.string.btn_gacha), text(a, R.id.TextGacha));

        prefs.setWallpaperBadge(false);
        // Zero stars with no reward time saved shows the reward button; a reward an hour back
        // shows the gacha button again.
        resume(c, 0, 0, System.currentTimeMillis());
        assertEquals(0, stars(a));
        assertEquals(View.GONE, a.findViewById(R.id.ImageBadgeWallpaperKisekae).getVisibility());
        assertEquals(R.drawable.btn_reward, a.findViewById(R.id.ImageGacha).getTag());

        resume(c, 0, 0, 3600000L);
        assertEquals(R.drawable.btn_gachya, a.findViewById(R.id.ImageGacha).getTag());
        assertEquals(app.getString(R.string.btn_gacha), text(a, R.id.TextGacha));
    }

    /** One star per 5 minutes with the remainder carried, cap at 4, clock set back. */
    @Test
    public void starRecovery() {
        // 50000 ms carried plus 700000 ms away makes 750000 ms. Two 300000 ms steps take 1 star to
        // 3 and leave 150000 ms carried, plus the few ms the test takes. The last launch time
        // becomes now.
        prefs.setRecoverTimeForStar(50000);
        prefs.setGameGachaStar(1);
        prefs.setLastLaunchTime(System.currentTimeMillis() - 700000);
        ActivityController<WallpaperMainActivity> c = launch();
        WallpaperMainActivity a = c.get();
        assertEquals(3, prefs.getGameGachaStar());
        assertEquals(3, stars(a));
        assertTrue(prefs.getRecoverTimeForStar() >= 150000 && prefs.getRecoverTimeForStar() < 160000);
        assertTrue(System.currentTimeMillis() - prefs.getLastLaunchTime() < 10000);

        // 1200000 ms would give four steps, but the count caps at 4 and the carried remainder
        // drops to 0.
        resume(c, 3, 1200000, 0);
        assertEquals(4, prefs.getGameGachaStar());
        assertEquals(4, stars(a));
        assertEquals(0, prefs.getRecoverTimeForStar());

        // Already at 4, a carried remainder is cleared as well.
        prefs.setRecoverTimeForStar(1000);
        resume(c, 4, 0, 0);
        assertEquals(0, prefs.getRecoverTimeForStar());

        // A last launch 660000 ms in the future still counts as two steps, taking 0 stars to 2.
        resume(c, 0, -660000, 0);
        assertEquals(2, prefs.getGameGachaStar());
        assertEquals(2, stars(a));
    }

    /** Seek bar progress stored, signed label, brightness filter applied live. */
    @Test
    public void brightnessSeekBar() {
        WallpaperMainActivity a = launch().get();
        SeekBar seek = a.findViewById(R.id.SeekFilter);
        // Progress 100 means zero. The label shows the signed difference and the filter offset
        // equals it, e.g. 130 gives "+30" and offset 30.
        int[] progress = {130, 80, 100};
        String[] labels = {"+30", "-20", "±0"};
        for (int i = 0; i < 3; i++) {
            seek.setProgress(progress[i]);
            assertEquals(progress[i], prefs.getBrightness());
            assertEquals(labels[i], text(a, R.id.TextFilter));
            assertEquals(progress[i] - 100, matrix(a)[4], 0);
        }
    }

    /** Filter dialog stores the type; label, seek bar and brightness reset follow. */
    @Test
    public void filterDialog() {
        WallpaperMainActivity a = launch().get();
        SeekBar seek = a.findViewById(R.id.SeekFilter);
        // Each effect is followed by Normal, so every choice starts from the normal state with
        // progress moved to 130.
        int[] rows = {R.id.LayoutSepia, R.id.LayoutNormal, R.id.LayoutMono, R.id.LayoutNormal, R.id.LayoutNega, R.id.LayoutNormal};
        int[] labels = {R.string.filter_sepia, R.string.filter_mono, R.string.filter_nega};
        float[] m0 = {0.9f, 0.298912f, -1f};
        for (int i = 0; i < 6; i++) {
            seek.setProgress(130);
            a.findViewById(R.id.LayoutPaint).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(rows[i]).performClick();
            // Odd rows are Normal: type 0, seek bar shown, scale 1 and brightness reset to 100. An
            // effect keeps 130 but hides the seek bar, with type i/2+1, e.g. row 2 (mono) gives
            // type 2.
            boolean normal = i % 2 == 1;
            assertFalse(dialog.isShowing());
            assertEquals(normal ? 0 : i / 2 + 1, prefs.getFilterType());
            assertEquals(app.getString(normal ? R.string.filter_normal : labels[i / 2]), text(a, R.id.TextPaint));
            assertEquals(normal ? View.VISIBLE : View.GONE, a.findViewById(R.id.LayoutSeek).getVisibility());
            assertEquals(normal ? 1f : m0[i / 2], matrix(a)[0], 1e-6);
            assertEquals(normal ? 100 : 130, prefs.getBrightness());
        }
        // The last choice was Normal, so the brightness reset also reaches the label, the bar and
        // the offset.
        assertEquals("±0", text(a, R.id.TextFilter));
        assertEquals(100, seek.getProgress());
        assertEquals(0, matrix(a)[4], 0);
    }
}
