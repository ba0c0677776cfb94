/*
 * Tests the live wallpaper engine under native graphics, so bitmaps hold real pixels. engine
 * creates the service's engine and uses Unsafe to install a wrapper built without its constructor
 * into the private mIWallpaperEngine field, letting onCreate run with no wallpaper host. Tests
 * then read the engine's private fields by name. They cover bitmap sizing per surface, the scroll
 * offset, rebuilds after preference changes while hidden, tap handling, and the static
 * scaleAndTint filters.
 */
package org.garvivo.android.pastelwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;

import app.localpush.AppPreferences;

import org.garvivo.android.pastelwallpaper.activity.WallpaperMainActivity;
import org.garvivo.android.pastelwallpaper.service.LiveWallpaperService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();

    private WallpaperService.Engine engine() throws Exception {
        WallpaperService.Engine e = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        sun.misc.Unsafe u = getStaticField(sun.misc.Unsafe.class, "theUnsafe");
        setField(e, "mIWallpaperEngine", u.allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper")));
        e.onCreate(e.getSurfaceHolder());
        return e;
    }

    private Bitmap decode(int res) {
        return BitmapFactory.decodeResource(app.getResources(), res);
    }

    private static void assertRgb(float[] rgb, int px) {
        // Compares each channel with a tolerance of 9 to absorb scaling and rounding error.
        assertArrayEquals(rgb, new float[] {Color.red(px), Color.green(px), Color.blue(px)}, 9);
    }

    /** Wallpaper scaled to the surface, rebuilt on a new size, scrolled, rebuilt on changes while hidden. */
    @Test
    public void engineDrawsSelectedWallpaper() throws Exception {
        prefs.setWallpaper(1);
        WallpaperService.Engine e = engine();
        e.onSurfaceChanged(e.getSurfaceHolder(), 0, 480, 800);
        Bitmap bmp = getField(e, "wallpaperBitmap");
        // For a 480x800 surface, the image is scaled to height 800, giving width 1440. scrollRange
        // is 1440 - 480 = 960.
        assertEquals("1440x800", bmp.getWidth() + "x" + bmp.getHeight());
        assertEquals(960, (int) getField(e, "scrollRange"));
        e.onSurfaceChanged(e.getSurfaceHolder(), 0, 800, 480);
        bmp = getField(e, "wallpaperBitmap");
        // For an 800x480 surface, height 480 gives width 864, so scrollRange is 864 - 800 = 64.
        assertEquals("864x480 64", bmp.getWidth() + "x" + bmp.getHeight() + " " + getField(e, "scrollRange"));
        e.onOffsetsChanged(0.25f, 0f, 0f, 0f, 0, 0);
        assertEquals(0.25f, getField(e, "offsetFraction"), 0f);
        for (Runnable change : new Runnable[] {() -> prefs.setWallpaper(2), () -> prefs.setBrightness(130),
                () -> prefs.setFilterType(3)}) {
            e.onVisibilityChanged(false);
            change.run();
            e.onVisibilityChanged(true);
            // assertNotSame reads the old bmp before it is reassigned, so each change made while
            // hidden must produce a new bitmap once the engine is visible again.
            assertNotSame(bmp, bmp = getField(e, "wallpaperBitmap"));
        }
        // After the last change, filter 3 inverts colors. The pixel near the bitmap's center is
        // compared with the inverted top-left pixel of wallpaper 2's source image.
        int c = decode(R.drawable.livewall_003).getPixel(0, 0);
        assertRgb(new float[] {255 - Color.red(c), 255 - Color.green(c), 255 - Color.blue(c)},
                bmp.getPixel(700, 400));
    }

    /** A double tap opens main if the setting is on; a single tap does not. */
    @Test
    public void doubleTapOpensMain() throws Exception {
        WallpaperService.Engine e = engine();
        for (boolean on : new boolean[] {true, false}) {
            prefs.setDoubleTapEnabled(on);
            // The 300 ms pause keeps taps from the previous pass from pairing with this one.
            Thread.sleep(300);
            // A first tap alone starts nothing; the second, sent right after, counts as a double
            // tap.
            e.onCommand("android.wallpaper.tap", 0, 0, 0, null, false);
            assertNull(shadowOf(app).getNextStartedActivity());
            e.onCommand("android.wallpaper.tap", 0, 0, 0, null, false);
            Intent i = shadowOf(app).getNextStartedActivity();
            // When the setting is on, the intent carries action action_double_tap and targets
            // main. FLAG_ACTIVITY_NEW_TASK is needed because a service starts it.
            assertEquals(on ? new Intent("action_double_tap").setClass(app, WallpaperMainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).toUri(0) : null, i == null ? null : i.toUri(0));
        }
    }

    /** scaleAndTint keeps the aspect, applies fade, sepia, mono, nega. */
    @Test
    public void scaleAndTintFilters() {
        int c = decode(R.drawable.livewall_001).getPixel(0, 0);
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        // Luminance weights used by the mono filter.
        float grey = 0.298912f * r + 0.586611f * g + 0.114478f * b;
        // Expected colors for filter types 0 to 3 with value 30: fade adds 30 to each channel,
        // sepia scales by 0.9, 0.7 and 0.4, mono uses the grey, and nega inverts.
        float[][] x = {{r + 30, g + 30, b + 30}, {r * .9f, g * .7f, b * .4f}, {grey, grey, grey},
                {255 - r, 255 - g, 255 - b}};
        for (int layout = 0; layout < 4; layout++) {
            Bitmap out = LiveWallpaperService.scaleAndTint(decode(R.drawable.livewall_001), 400, 30, layout);
            // Height 400 keeps the source's aspect, giving width 720; (360, 200) is the center
            // pixel.
            assertEquals("720x400", out.getWidth() + "x" + out.getHeight());
            assertRgb(x[layout], out.getPixel(360, 200));
        }
        // A null source yields null rather than throwing.
        assertNull(LiveWallpaperService.scaleAndTint(null, 400, 30, 0));
    }
}
