/*
 * Stand-in for the native ad; ads are not rebuilt here, so the views stay as the layout has them.
 */
package app.ads;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

public class NativeAdLoader {
    public void load(Activity activity, ImageView image, TextView text) {
    }
}
