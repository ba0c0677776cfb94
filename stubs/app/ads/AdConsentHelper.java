/*
 * Stand-in for the ad consent form; ads are not rebuilt here, so no form is shown.
 */
package app.ads;

import android.app.Activity;

public class AdConsentHelper {
    public void requestConsent(Activity activity) {
    }
}
