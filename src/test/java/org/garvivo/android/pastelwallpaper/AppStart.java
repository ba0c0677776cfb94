/*
 * A smoke run that finds the launcher activity through the package manager's launch intent, loads
 * its class by name, and builds it with a full Robolectric setup. It then counts which of the four
 * star images are visible, and prints the stored wallpaper index, that count and two label texts.
 * It asserts nothing, so it fails only if startup or a lookup throws.
 */
package org.garvivo.android.pastelwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.localpush.AppPreferences;

/**
 * Starts the app as its host does: the Application from the manifest, then the launcher activity
 * from its launcher intent. Prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The cast is unchecked because the class name comes from the manifest at run time, hence
        // the suppression.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // Passing the launch intent gives the activity the same action and categories a launcher
        // would.
        Activity main = Robolectric.buildActivity(cls, launch).setup().get();

        int stars = 0;
        for (int id : new int[] {R.id.ImageStar1, R.id.ImageStar2, R.id.ImageStar3, R.id.ImageStar4}) {
            if (main.findViewById(id).getVisibility() == View.VISIBLE) stars++;
        }
        System.out.println("wallpaper index: " + AppPreferences.getInstance().getWallpaper());
        System.out.println("stars: " + stars);
        System.out.println("gacha button: " + ((TextView) main.findViewById(R.id.TextGacha)).getText());
        System.out.println("filter: " + ((TextView) main.findViewById(R.id.TextPaint)).getText());
    }
}
