/*
 * Builds and posts the app's local notifications: a plain text reminder under id 3 and a
 * stamp-image notification under id 300, both opening WallpaperMainActivity when tapped.
 * createChannels registers the two channel ids the builders name, "channel_id" for the reminder
 * and "channel_id_wallpaper" for the stamp notification. On Android O and later it has to run
 * before either show method, or the posts name channels that do not exist. cancelLocalPush removes
 * only the id-3 reminder. The stamp method picks its RemoteViews layouts by API level and by
 * whether one or four stamp images are shown.
 */
package app.localpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.List;

import org.garvivo.android.pastelwallpaper.R;
import org.garvivo.android.pastelwallpaper.activity.WallpaperMainActivity;

public class NotificationHelper
{
    /**
     * Cancels by the same id 3 that showLocalPush posts with, so the stamp notification under id
     * 300 is left in place.
     */
    public static void cancelLocalPush(Context context)
    {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(3);
    }
    public static void showLocalPush(Context context)
    {
        Intent intent = new Intent(context, WallpaperMainActivity.class);
        // The action lets the activity tell this tap apart from a stamp notification tap. It also
        // keeps the two PendingIntents distinct, since both use request code 0 and the same target
        // class.
        intent.setAction("action_local_push");
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent that matches this intent before
        // making a new one. FLAG_IMMUTABLE states the mutability that Android 12 and later require
        // every PendingIntent to declare.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        String strTitle = context.getString(R.string.local_push_message);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id");
        builder.setContentIntent(pendingIntent);
        builder.setTicker(strTitle);
        builder.setContentTitle(strTitle);
        builder.setContentText(context.getString(R.string.local_push_message_text));
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        // PRIORITY_MAX only takes effect below Android O; from O on, the channel's
        // IMPORTANCE_DEFAULT decides how the notification is presented.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSmallIcon(R.drawable.img_gacha_notification);
        // The launcher icon is decoded into a new Bitmap on every call.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

        final Notification notification = builder.build();

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under the fixed id 3 replaces a reminder that is still showing instead of
        // adding a second one.
        nm.notify(3, notification);
    }

    /**
     * Does nothing below Android O, where channels do not exist. Android keeps most settings of a
     * channel already registered under the same id, so changes made here may not reach devices
     * that created the channel earlier.
     */
    public static void createChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Create channels
            NotificationChannel defaultChannel = new NotificationChannel("channel_id",
                    context.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            defaultChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            defaultChannel.enableVibration(false);
            defaultChannel.enableLights(false);
            defaultChannel.setShowBadge(true);

            // IMPORTANCE_HIGH lets the stamp notification appear as a heads-up, while its sound is
            // cleared below so it arrives silently.
            NotificationChannel wallpaperChannel = new NotificationChannel("channel_id_wallpaper",
                    context.getString(R.string.notification_channel_name_wallpaper),
                    NotificationManager.IMPORTANCE_HIGH);
            wallpaperChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            wallpaperChannel.enableVibration(false);
            wallpaperChannel.enableLights(false);
            wallpaperChannel.setSound(null, null);
            wallpaperChannel.setShowBadge(true);

            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(defaultChannel);
            manager.createNotificationChannel(wallpaperChannel);
        }
    }

    /**
     * stampImages holds drawable resource ids: at least one when is_single is true and at least
     * four otherwise, or get throws IndexOutOfBoundsException. titleStringID and TextStringID are
     * string resource ids. Posting under id 300 replaces any stamp notification already shown.
     */
    public static void showStampNotification(Context context, String action, int titleStringID, int TextStringID, List<Integer> stampImages, boolean is_single)
    {
        Intent stamp_intent = new Intent(context, WallpaperMainActivity.class);
        stamp_intent.setAction(action);
        // Extras are not part of PendingIntent matching. FLAG_CANCEL_CURRENT below is what makes
        // the activity receive this call's is_single value, not one kept from an earlier
        // PendingIntent with the same action.
        stamp_intent.putExtra("extra_key_is_single", is_single);
        // CLEAR_TOP finishes any activities above an existing WallpaperMainActivity in its task,
        // so the tap returns to that instance.
        stamp_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingStampIntent = PendingIntent.getActivity(context, 0, stamp_intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id_wallpaper");
        builder.setSmallIcon(R.drawable.img_upgrade_notification);
        builder.setContentIntent(pendingStampIntent);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // A when value of 0 stamps the notification at the epoch, unlike showLocalPush, which uses
        // the current time.
        builder.setWhen(0);


        final Notification notification;
        // From Android 12 the custom content gets separate collapsed and expanded layouts. Both
        // receive the same images and title; only the expanded one receives the body text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            RemoteViews collapsed;
            RemoteViews expanded;
            if(is_single) {
                collapsed = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push_collapsed);
                collapsed.setImageViewResource(R.id.ImageStamp01, stampImages.get(0));
                collapsed.setTextViewText(R.id.TextTitle, context.getString(titleStringID));

                expanded = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push_expanded);
                expanded.setImageViewResource(R.id.ImageStamp01, stampImages.get(0));
                expanded.setTextViewText(R.id.TextTitle, context.getString(titleStringID));
                expanded.setTextViewText(R.id.TextText, context.getString(TextStringID));
            }
            else {
                collapsed = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push_collapsed);
                collapsed.setImageViewResource(R.id.ImageStamp01, stampImages.get(0));
                collapsed.setImageViewResource(R.id.ImageStamp02, stampImages.get(1));
                collapsed.setImageViewResource(R.id.ImageStamp03, stampImages.get(2));
                collapsed.setImageViewResource(R.id.ImageStamp04, stampImages.get(3));
                collapsed.setTextViewText(R.id.TextTitle, context.getString(titleStringID));

                expanded = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push_expanded);
                expanded.setImageViewResource(R.id.ImageStamp01, stampImages.get(0));
                expanded.setImageViewResource(R.id.ImageStamp02, stampImages.get(1));
                expanded.setImageViewResource(R.id.ImageStamp03, stampImages.get(2));
                expanded.setImageViewResource(R.id.ImageStamp04, stampImages.get(3));
                expanded.setTextViewText(R.id.TextTitle, context.getString(titleStringID));
                expanded.setTextViewText(R.id.TextText, context.getString(TextStringID));
            }

            builder.setCustomBigContentView(expanded);
            builder.setCustomContentView(collapsed);

            notification = builder.build();
        }
        else
        {
            RemoteViews remoteViews;
            if(is_single) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push);
                remoteViews.setImageViewResource(R.id.ImageStamp01, stampImages.get(0));
            }
            else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push);
                remoteViews.setImageViewResource(R.id.ImageStamp01, stampImages.get(0));
                remoteViews.setImageViewResource(R.id.ImageStamp02, stampImages.get(1));
                remoteViews.setImageViewResource(R.id.ImageStamp03, stampImages.get(2));
                remoteViews.setImageViewResource(R.id.ImageStamp04, stampImages.get(3));
            }

            remoteViews.setTextViewText(R.id.TextTitle, context.getString(titleStringID));
            remoteViews.setTextViewText(R.id.TextText, context.getString(TextStringID));

            // For API 24 through 26 the single layout is used only as the expanded view. Below 24,
            // and from 27 up to 30, it becomes the normal content view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O)
            {
                builder.setCustomBigContentView(remoteViews);
            }
            else
            {
                builder.setCustomContentView(remoteViews);
            }

            notification = builder.build();
            // Below Android N the same layout is also assigned straight to the built
            // Notification's bigContentView field. This happens after build, so a pre-N device
            // shows one view both collapsed and expanded.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                notification.bigContentView = remoteViews;
            }
        }

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(300, notification);
    }
}
