package org.garvivo.android.pastelwallpaper.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Vibrator;

import app.common.SoundPlayer;
import app.localpush.AppPreferences;

import org.garvivo.android.pastelwallpaper.service.LiveWallpaperService;

/**
 * Click feedback and the live-wallpaper chooser, shared by the screens.
 */
public class BaseActivity extends Activity {

    /**
     * Plays the click sound and vibrates briefly, each only when its setting is on.
     */
    protected void playClickSound() {
        if (AppPreferences.getInstance().isSoundEnabled()) {
            SoundPlayer.getInstance().playSakusaku();
        }
        if (AppPreferences.getInstance().isVibrationEnabled()) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
        }
    }

    /**
     * Opens the system's live-wallpaper chooser preset to LiveWallpaperService.
     */
    protected void applyWallpaper() {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(this, LiveWallpaperService.class));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
