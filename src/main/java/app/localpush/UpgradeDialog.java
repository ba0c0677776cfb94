/*
 * Shows a dialog built from the dialog_upgrade layout, with cancelling turned off on the builder
 * and its ButtonClose view wired to close it.
 */
package app.localpush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import app.common.DialogBuilder;
import org.garvivo.android.pastelwallpaper.R;

public class UpgradeDialog {

    @SuppressLint("InflateParams")
    public static void showUpgradeDialog(Activity activity) {
        final LayoutInflater li = LayoutInflater.from(activity);
        // With a null parent, the root view's layout params are not applied; the matching lint
        // warning is suppressed above.
        final View v = li.inflate(R.layout.dialog_upgrade, null);

        final DialogBuilder dialog = new DialogBuilder(activity);
        dialog.setContent(v);
        dialog.setCancelable(false);

        // findViewById returns null if the layout lacks ButtonClose, and setOnClickListener would
        // then throw.
        final View btnClose = v.findViewById(R.id.ButtonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
