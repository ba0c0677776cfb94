/*
 * Runs one prize draw each time the screen is created: a start sound and a GachaAnimImageView
 * animation play, and when the animation finishes StampCollection.drawStamp decides between miss
 * and win. Both results swap the draw layout for a result layout and may offer a reward-ad button
 * that grants one more unowned stamp. A hint row asks the user to enable notifications or alarm
 * scheduling; onResume picks the hint and its click handler opens the matching settings in the
 * same order.
 */
package org.garvivo.android.pastelwallpaper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.BannerAdView;
import app.ads.RewardAdManager;

import app.common.DialogBuilder;
import app.common.SoundPlayer;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.garvivo.android.pastelwallpaper.R;
import org.garvivo.android.pastelwallpaper.view.GachaAnimImageView;

import app.localpush.AppPreferences;
import app.localpush.ServiceInitializer;
import app.localpush.StampCollection;

public class WallpaperGachaActivity extends Activity
{
	private void setupAds()
  {
    LinearLayout layout = findViewById(R.id.ad_container);
    BannerAdView ads = new BannerAdView( this);
    ads.load();
    ads.show( layout);
	}

	private void showMissResult()
	{
		findViewById( R.id.LayoutGacha).setVisibility( View.GONE);
		findViewById( R.id.LayoutGachaEnd).setVisibility( View.VISIBLE);

		TextView txt = findViewById( R.id.TextMsg);
		txt.setText( R.string.gacha_miss);
		ImageView imgView = findViewById( R.id.ImageGetStamp);
		imgView.setVisibility( View.GONE);

		setupOneMoreButton( R.string.gacha_one_more_design_lose);
	}

	// 広告を再生して追加のデザインを解放するボタン
	private void setupOneMoreButton( int res)
	{
		final Button button = findViewById( R.id.ButtonOneMoreDesign);

		// A complete collection leaves nothing to grant, so the button is hidden and no reward ad
		// is loaded.
		if( StampCollection.getInstance().isComplete())
		{
			button.setVisibility( View.GONE);
			return;
		}

		button.setText( res);
		button.setVisibility( View.VISIBLE);

		button.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v)
			{
				RewardAdManager.getInstance().showRewardAd(WallpaperGachaActivity.this, new OnUserEarnedRewardListener() {

					@Override
					public void onUserEarnedReward(RewardItem rewardItem)
					{
						// 消す
						findViewById( R.id.ButtonOneMoreDesign).setVisibility( View.GONE);

						// デザインを1つ付与
						int index = StampCollection.getInstance().pickOneUnowned();
						// pickOneUnowned supplies an index into stampImages, and that stamp is
						// marked both owned and shown at once.
						StampCollection.getInstance().setOwned( index, true);
						StampCollection.getInstance().setShown( index, true);

						// 完了を表示
						View dialogView = LayoutInflater.from(WallpaperGachaActivity.this).inflate(R.layout.dialog_got_one_more_design,null);
						final DialogBuilder dialog = new DialogBuilder(WallpaperGachaActivity.this);
						dialog.setContent(dialogView);

						ImageView imageView = dialogView.findViewById(R.id.ImageWallpaper);
						// Column 0 of a stamp's stampImages row is the image shown for it, here
						// and on the win screen.
						imageView.setImageResource( StampCollection.stampImages[index][0]);

						AppPreferences pref = AppPreferences.getInstance();
						pref.setWallpaperBadge( true);

						// Overrides the DialogBuilder default so a tap outside does not dismiss
						// it; the Back button or the back key still does.
						dialog.setCanceledOnTouchOutside( false);
						dialog.show();

						dialogView.findViewById(R.id.ButtonBack).setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v) {dialog.cancel();}
						});

						// 再生
						if( AppPreferences.getInstance().isSoundEnabled())
							SoundPlayer.getInstance().playGachaHit( getApplicationContext());
					}
				});
			}
		});
		// Setting the listener made the button clickable; it waits for the reward ad to load.
		button.setClickable( false);

		RewardAdManager.RewardAdCallback callback = new RewardAdManager.RewardAdCallback() {

			@Override
			public void onAdLoaded() {
				// The new background is the visible sign that the ad is ready and the button now
				// responds.
				button.setBackgroundResource(R.drawable.btn_normal_invert_selector);
				button.setClickable( true);
			}
			@Override
			public void onAdClosed() {}
		};
		RewardAdManager.getInstance().loadRewardAd(this, callback);
	}

	private void showWinResult(StampCollection.DrawResult result)
	{
		findViewById( R.id.LayoutGacha).setVisibility( View.GONE);
		findViewById( R.id.LayoutGachaEnd).setVisibility( View.VISIBLE);

		TextView txt = findViewById( R.id.TextMsg);
		txt.setText( R.string.dialog_gacha_hit);
		ImageView imgView = findViewById( R.id.ImageGetStamp);
		imgView.setImageResource( StampCollection.stampImages[ result.stampIndex][0]);

		setupOneMoreButton( R.string.gacha_one_more_design_win);
	}

	private void setupViews()
	{
		setContentView(R.layout.activity_gacha);

		findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		if( AppPreferences.getInstance().isSoundEnabled())
			SoundPlayer.getInstance().playGachaStart();

		GachaAnimImageView imageView = findViewById( R.id.GachaAnimView);
		// Set before startAnimation so the finish callback is in place when the animation ends.
		imageView.setOnListener(new GachaAnimImageView.OnFinishListener()
		{
			@Override
			public void onFinished()
			{
				boolean sound = AppPreferences.getInstance().isSoundEnabled();

				// restartGachaStart cuts the start sound off and leaves a newly created player for
				// the next playGachaStart.
				if( sound)
					SoundPlayer.getInstance().restartGachaStart( getApplicationContext());

				StampCollection.DrawResult res = StampCollection.getInstance().drawStamp();
				// granted false means a miss with the end sound and miss screen; otherwise the hit
				// sound, the stamp at res.stampIndex and the badge flag follow.
				if( res.granted == false) {
					if( sound)
						SoundPlayer.getInstance().playGachaEnd( getApplicationContext());
					showMissResult();
				}
				else
				{
					if( sound)
						SoundPlayer.getInstance().playGachaHit( getApplicationContext());
					showWinResult( res);
					AppPreferences pref = AppPreferences.getInstance();
					pref.setWallpaperBadge( true);
				}
			}
		});
		imageView.startAnimation();
		
		findViewById( R.id.LayoutHint).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same priority as onResume: notification permission first, then alarm scheduling;
				// when both are allowed a click does nothing.
				if( ServiceInitializer.isNotificationEnabled( getApplicationContext()) == false)
					ServiceInitializer.openNotificationSettings( getApplicationContext());
				else if( ServiceInitializer.canScheduleAlarms( WallpaperGachaActivity.this) == false)
					ServiceInitializer.openAlarmSettings( getApplicationContext());
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// setupViews must run first, because it sets the content view in which setupAds looks up
		// ad_container.
		setupViews();
		setupAds();

		super.onCreate( savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Checked on every resume so the hint updates after the user comes back from a settings
		// screen.
		if( ServiceInitializer.isNotificationEnabled( getApplicationContext()) == false)
		{
			findViewById( R.id.LayoutHint).setVisibility( View.VISIBLE);
			TextView txt = findViewById( R.id.text_hint);
			txt.setText( R.string.hint_notification);
		}
		else if( ServiceInitializer.canScheduleAlarms( this) == false) {
			findViewById(R.id.LayoutHint).setVisibility(View.VISIBLE);
			TextView txt = findViewById(R.id.text_hint);
			txt.setText( R.string.hint_alarm_schedule);
		}
		else
		{
			findViewById( R.id.LayoutHint).setVisibility( View.GONE);
		}
	}
}
