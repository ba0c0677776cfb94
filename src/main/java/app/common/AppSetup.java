/*
 * Runs an in-app review prompt driven by a counter stored in preferences under
 * pref_key_new_review_count. showReviewPrompt is the entry point: each call either raises the
 * counter or, at 10, opens the first dialog, which leads to the second dialog (store page) or the
 * third (feedback page). Their buttons write the counter back: 0 restarts the countdown and -1
 * stops the prompt. Every dialog is non-cancelable, so it closes only through its own buttons.
 */
package app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import app.localpush.AppPreferences;

import org.garvivo.android.pastelwallpaper.R;

public class AppSetup
{

	static String getAppVersionName(Context context)
	{
		return readVersionName(context);
	}
	/**
	 * The default 5 applies before anything is stored, so the first dialog appears on the sixth
	 * call: calls one to five see 5, 6, 7, 8, 9 and raise it to 10, and the sixth call finds 10.
	 */
	private static int getReviewCount()
	{
		AppPreferences pref = AppPreferences.getInstance();
		return pref.readInt("pref_key_new_review_count", 5);
	}
	/**
	 * Returns an empty string, after printing the stack trace, when the package manager cannot
	 * find the app's own package.
	 */
	private static String readVersionName(Context context)
	{
		String versionName = "";
		PackageManager packageManager = context.getPackageManager();
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(),
					0
			);
			versionName = packageInfo.versionName;
		}
		catch( PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionName;
	}
	
	private static void setReviewCount( int val)
	{
		AppPreferences pref = AppPreferences.getInstance();
		pref.saveInt("pref_key_new_review_count", val);
	}

	@SuppressLint("InflateParams")
	private static void showFirstDialog(final Activity activity) {

		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_review_first,null);

		final DialogBuilder dialog = new DialogBuilder(activity);
		dialog.setContent(view);
		dialog.setCancelable(false);

		view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				// Closing resets to 0, so the first dialog returns after ten more increments, on
				// the eleventh showReviewPrompt call.
				setReviewCount(0);
			}
		});
		// Yes and No leave the counter untouched here; the buttons of the follow-up dialog set it.
		view.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				showSecondDialog( activity);
			}
		});
		view.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				dialog.cancel();
				showThirdDialog( activity);
					
			}
		});
		
	  dialog.show();
	}
	/**
	 * Only the exact value 10 opens the dialog; -1 means the prompt is off, and any other value is
	 * raised by one.
	 */
	public static void showReviewPrompt(Activity activity)
	{

		int rc = getReviewCount();
		if( rc == -1) {
			// -1: review prompt turned off
		}
		else if( rc == 10)
			showFirstDialog( activity);
		else
		{
			rc++;
			setReviewCount( rc);
		}
	}
	@SuppressLint("InflateParams")
	private static void showSecondDialog(final Activity activity)
	{
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_review_second,null);
		final DialogBuilder dialog = new DialogBuilder( activity);
		dialog.setContent( view);
		dialog.setCancelable(false);

		view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				setReviewCount(0);
			}
		});
		view.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				// Set to -1 before launching the store, so the prompt stops even when no app can
				// open the store link and that failure is ignored.
				setReviewCount(-1);
				try
				{
					String packageName = activity.getPackageName();
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(i);
				}
				catch (ActivityNotFoundException e)
				{}
			}
		});
		view.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				setReviewCount(-1);
			}
		});

		dialog.show();
	}

	@SuppressLint("InflateParams")
	private static void showThirdDialog(final Activity activity)
	{
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_review_third,null);
		final DialogBuilder dialog = new DialogBuilder( activity);
		dialog.setContent( view);
		dialog.setCancelable(false);

		view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				setReviewCount(-1);
			}
		});
		view.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				setReviewCount(-1);

				// The feedback page gets language ja or en, the package name and the version name
				// as query parameters; the version is empty if readVersionName failed.
				String domain =  "https://studio.example";
				String path = "/m/feedback.php?l="+(DisplayUtils.isJapanese() ? "ja" : "en");

				String packageName = activity.getPackageName();
				String version = getAppVersionName(activity.getApplicationContext());
				String url = domain + path + "&pkg=" + packageName + "&v=" + version;

				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				try
				{
					activity.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		});
		view.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				setReviewCount(-1);
			}
		});
		dialog.show();
	}
}
