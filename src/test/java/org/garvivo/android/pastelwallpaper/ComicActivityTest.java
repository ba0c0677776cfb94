/*
 * Builds the comic screen and inspects its WebView settings: JavaScript and file access off, and a
 * user agent ending in the bracketed package name. It also checks the loaded page. It then
 * advances the main looper's clock to show that the wait toast is posted after more than 900 ms
 * and no later than 1100 ms.
 */
package org.garvivo.android.pastelwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.time.Duration;

import org.garvivo.android.pastelwallpaper.activity.WallpaperComicActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComicActivityTest {
    /** Locked-down WebView, agent with package, comic URL, wait toast after 1 s. */
    @Test
    public void comicLoadsPageAndShowsWaitToast() {
        WebView web = Robolectric.buildActivity(WallpaperComicActivity.class).setup().get().findViewById(R.id.WebComic);
        WebSettings s = web.getSettings();
        assertFalse(s.getJavaScriptEnabled());
        assertFalse(s.getAllowFileAccess());
        assertTrue(s.getUserAgentString().endsWith(" [org.garvivo.android.pastelwallpaper]"));
        assertEquals("https://studio-site.example/lite/comic/comic.php", shadowOf(web).getLastLoadedUrl());
        // idleFor advances the paused main looper's clock and runs only the tasks due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("しばらくお待ちください", ShadowToast.getTextOfLatestToast());
    }
}
