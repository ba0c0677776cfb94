/*
 * Tests the kisekae grid of 66 wallpapers. main launches the main activity with the launcher
 * intent and clears what it started, so later lookups see only intents the test causes. res reads
 * an image's source resource id, and color reads a view's solid background color. One test goes
 * from the menu through selection and the locked dialog. The other times taps on main's image to
 * check the double-tap window.
 */
package org.garvivo.android.pastelwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.pastelwallpaper.activity.WallpaperKisekaeActivity;
import org.garvivo.android.pastelwallpaper.activity.WallpaperMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.localpush.AppPreferences;
import app.localpush.StampCollection;

@RunWith(RobolectricTestRunner.class)
public class KisekaeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity main() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity a = Robolectric.buildActivity(WallpaperMainActivity.class, launch).setup().get();
        shadowOf(app).clearNextStartedActivities();
        return a;
    }

    private int res(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** Menu button clears the badge; items, selection with highlight and badge removal, locked dialog, percent. */
    @Test
    public void fromMenu() {
        StampCollection stamps = StampCollection.getInstance();
        // Owning stamp 5, marking it shown and setting the badge give an owned item whose frame
        // shows a second child, and a badge for the menu click to clear.
        stamps.setOwned(5, true);
        stamps.setShown(5, true);
        AppPreferences.getInstance().setWallpaperBadge(true);
        main().findViewById(R.id.LayoutWallpaperKisekae).performClick();
        assertFalse(AppPreferences.getInstance().isWallpaperBadge());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperKisekaeActivity.class.getName(), intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(WallpaperKisekaeActivity.class, intent).setup().get();

        View[] items = new View[66];
        for (int i = 0; i < 66; i++) {
            // Item ids are looked up by name, ImageItem001 to ImageItem066, with index i mapping
            // to number i+1.
            items[i] = a.findViewById(app.getResources().getIdentifier(String.format("ImageItem%03d", i + 1), "id", app.getPackageName()));
            // Owned items show their stamp's second image and locked ones the key image. Stamps 0
            // to 2 are owned from startup, plus 5 here.
            boolean owned = i < 3 || i == 5;
            assertEquals(owned ? StampCollection.stampImages[i][1] : R.drawable.img_clock_key, res(items[i]));
        }
        // 4 owned of 66 is 6.06%, shown to one decimal as 6.1%.
        assertTrue(((TextView) a.findViewById(R.id.TextCompleteRate)).getText().toString().endsWith(" 6.1%"));
        FrameLayout frame = (FrameLayout) items[5].getParent();
        assertEquals(View.VISIBLE, frame.getChildAt(1).getVisibility());
        // The selected item's parent frame is red, and wallpaper 0 starts selected.
        assertEquals(Color.RED, color((View) items[0].getParent()));

        // Selecting moves the red highlight, stores index 5, shows the stamp's first image in the
        // main view and hides the frame's second child, with no dialog.
        items[5].performClick();
        assertEquals(5, AppPreferences.getInstance().getWallpaper());
        assertEquals(Color.RED, color(frame));
        assertEquals(Color.TRANSPARENT, color((View) items[0].getParent()));
        assertEquals(StampCollection.stampImages[5][0], res(a.findViewById(R.id.ImageMain)));
        assertEquals(View.GONE, frame.getChildAt(1).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // Item 10 is locked: a dialog with a close button opens and the stored wallpaper stays 5.
        items[10].performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(R.id.ButtonClose));
        assertEquals(5, AppPreferences.getInstance().getWallpaper());
    }

    /** Two taps on main's image within 200 ms open kisekae; taps 250 ms apart do not. */
    @Test
    public void doubleTapOnMainImage() throws InterruptedException {
        View image = main().findViewById(R.id.ImageMain);
        image.performClick();
        // A real 250 ms pause puts the second tap outside the 200 ms window, so it starts nothing.
        Thread.sleep(250);
        image.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // This tap follows the previous one at once, so the pair counts as a double tap.
        image.performClick();
        assertEquals(WallpaperKisekaeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
