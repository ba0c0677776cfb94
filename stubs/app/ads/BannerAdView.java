/*
 * Stand-in for the banner ad; ads are not rebuilt here, so it loads and shows nothing.
 */
package app.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class BannerAdView {
    public BannerAdView(Activity activity) {
    }

    public void load() {
    }

    public void show(LinearLayout container) {
    }
}
