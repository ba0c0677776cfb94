/*
 * Stand-in for the ad service's start-up; ads are not rebuilt here, so it does nothing.
 */
package app.ads;

import android.app.Activity;

public class AdInitializer {
    public AdInitializer(Activity activity) {
    }

    public void init() {
    }
}
