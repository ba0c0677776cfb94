/*
 * Static helpers shared by the screens. They check the default locale's language, open a URL or
 * the comic screen, convert sizes using the display metrics, and pick random indexes from one
 * shared Random.
 */
package app.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.Random;

import org.garvivo.android.pastelwallpaper.activity.WallpaperComicActivity;

public class DisplayUtils
{
	private static final Random random = new Random();

	public static boolean isJapanese()
	{
		return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
	}

	public static void openUrl(Activity activity, String url)
	{
		try
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (ActivityNotFoundException e)
		{
			// When no app can view the URL, only a stack trace is printed and the call returns
			// normally.
			e.printStackTrace();
		}
	}

	/**
	 * A random index in 0..count-1 other than exclude; -1 excludes none.
	 */
	public static int randomIndex(int count, int exclude)
	{
		// An exclude outside 0..count-1, such as -1, means any index may be returned. count must
		// be positive, or nextInt throws.
		if( exclude < 0 || exclude >= count)
			return random.nextInt(count);

		// Drawing from count-1 slots and shifting draws at or above exclude up by one keeps every
		// allowed index equally likely. For count 4 and exclude 1, draws 0, 1 and 2 map to 0, 2
		// and 3.
		int index = random.nextInt(count - 1);
		return index >= exclude ? index + 1 : index;
	}

	public static int getDisplayWidth(Activity activity)
	{
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dpToPx(Context context, int dp)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.
		return Math.round(dp * metrics.density);
	}

	/**
	 * Opens the comic screen.
	 */
	public static void show(Activity activity)
	{
		activity.startActivity(new Intent(activity, WallpaperComicActivity.class));
	}
}
