/*
 * Settings screen with sound, vibration and double-tap toggles stored in AppPreferences, plus rows
 * that apply the wallpaper or open the store page, Twitter or the privacy policy. The activity
 * itself is the click listener for the rows, and onClick routes by view id.
 */
package org.garvivo.android.pastelwallpaper.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.common.Analytics;
import app.common.DisplayUtils;

import app.localpush.AppPreferences;

import org.garvivo.android.pastelwallpaper.R;

/**
 * Settings and links screen. Every row click calls playClickSound before its own action.
 */
public class WallpaperInfoActivity extends BaseActivity implements View.OnClickListener
{
	private void openPrivacyPolicy()
	{
		// A missing browser is caught and only logged, leaving the screen as it is.
		try
		{
			Uri uri = Uri.parse("https://studio.example/privacy/policy.html");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	private void openMarketReview()
 	{
 		// Opens the app's own store listing through the market URI scheme in a new task; if no app
 		// handles it the exception is dropped silently.
 		try
		{
			String packageName = getApplicationContext().getPackageName();
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		catch (ActivityNotFoundException e)
		{}
	}
	private void openTwitter()
	{
		// Logs event click with button = info_twitter before handing the URL to DisplayUtils.
		Analytics.getInstance().trackClick( "button", "info_twitter");
		DisplayUtils.openUrl( this, "https://twitter.com/example_studio");
	}
	private void setupViews()
	{
		setContentView(R.layout.activity_info);

		// All four rows share this activity's onClick.
		findViewById(R.id.LayoutSetupWallpaper).setOnClickListener(this);
		findViewById(R.id.LayoutReview).setOnClickListener(this);
		findViewById(R.id.LayoutTwitter).setOnClickListener(this);
		findViewById(R.id.LayoutPrivacyPolicy).setOnClickListener(this);

		// Each checkbox gets its stored state before its listener is attached, so setChecked here
		// does not write the value back.
		CheckBox cSound = findViewById( R.id.ToggleSound);
		cSound.setChecked( AppPreferences.getInstance().isSoundEnabled());
		cSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Each toggle writes to AppPreferences as soon as it changes; there is no separate
				// save step.
				AppPreferences.getInstance().setSoundEnabled( isChecked);
			}
		});

		CheckBox cVibration = findViewById( R.id.ToggleVibration);
		cVibration.setChecked( AppPreferences.getInstance().isVibrationEnabled());
		cVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				AppPreferences.getInstance().setVibrationEnabled( isChecked);
			}
		});

		CheckBox cDoubleTap = findViewById( R.id.ToggleDoubleTap);
		cDoubleTap.setChecked( AppPreferences.getInstance().isDoubleTapEnabled());
		cDoubleTap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				AppPreferences.getInstance().setDoubleTapEnabled( isChecked);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// A view id without a case falls through and does nothing.
		switch( v.getId())
		{
			case R.id.LayoutSetupWallpaper:
				playClickSound();
				applyWallpaper();
				break;
			case R.id.LayoutReview:
				playClickSound();
				openMarketReview();
				break;
			case R.id.LayoutPrivacyPolicy:
				playClickSound();
				openPrivacyPolicy();
				break;
			case R.id.LayoutTwitter:
				playClickSound();
				openTwitter();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupViews();
	}
}
