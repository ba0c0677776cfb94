package app.common;

import android.content.Context;
import android.media.MediaPlayer;

import org.garvivo.android.pastelwallpaper.R;

/**
 * Singleton holding one MediaPlayer per effect. A player stays null if creation fails, which is
 * why every play method checks for null.
 */
public class SoundPlayer
{
	private static SoundPlayer instance = new SoundPlayer();

	private MediaPlayer sakusakuPlayer = null;
	private MediaPlayer gachaStartPlayer = null;
	private MediaPlayer gachaEndPlayer = null;
	private MediaPlayer gachaHitPlayer = null;

	protected SoundPlayer() {}

	public static synchronized SoundPlayer getInstance()
	{
		return instance;
	}

	public void loadSounds(Context context)
	{
		// Stops and releases any player from an earlier load before replacing it, so calling
		// loadSounds again leaves no old sound playing and no old player held.
		if( sakusakuPlayer != null)
		{
			sakusakuPlayer.stop();
			sakusakuPlayer.release();
			sakusakuPlayer = null;
		}
		sakusakuPlayer = MediaPlayer.create(context, R.raw.sakusaku);

		if( gachaStartPlayer != null)
		{
			gachaStartPlayer.stop();
			gachaStartPlayer.release();
			gachaStartPlayer = null;
		}
		gachaStartPlayer = MediaPlayer.create(context, R.raw.gacha_start);

		if( gachaEndPlayer != null)
		{
			gachaEndPlayer.stop();
			gachaEndPlayer.release();
			gachaEndPlayer = null;
		}
		gachaEndPlayer = MediaPlayer.create(context, R.raw.gacha_end);

		if( gachaHitPlayer != null)
		{
			gachaHitPlayer.stop();
			gachaHitPlayer.release();
			gachaHitPlayer = null;
		}
		gachaHitPlayer = MediaPlayer.create( context, R.raw.gacha_hit);
	}

	public void playGachaEnd(final Context context)
	{
		if( gachaEndPlayer != null)
		{
			gachaEndPlayer.start();

			// A stopped MediaPlayer cannot start again, so after 2 seconds it is released and
			// swapped for a fresh one. Any sound longer than that is cut off.
			DelayedTaskRunner.postDelayed( new DelayedTaskRunner.Callback()
			{
				@Override
				public void run()
				{
					gachaEndPlayer.stop();
					gachaEndPlayer.release();
					gachaEndPlayer = MediaPlayer.create(context, R.raw.gacha_end);
				}
			}, 2000L);
		}
	}
	public void playGachaHit(final Context context)
	{
		if( gachaHitPlayer != null)
		{
			gachaHitPlayer.start();

			DelayedTaskRunner.postDelayed( new DelayedTaskRunner.Callback()
			{
				@Override
				public void run()
				{
					gachaHitPlayer.stop();
					gachaHitPlayer.release();
					gachaHitPlayer = MediaPlayer.create(context, R.raw.gacha_hit);
				}
			}, 2000L);
		}
	}
	public void playSakusaku()
	{
		if( sakusakuPlayer != null)
			sakusakuPlayer.start();
	}
	public void playGachaStart()
	{
		if( gachaStartPlayer != null)
			gachaStartPlayer.start();
	}
	public void restartGachaStart(Context context)
	{
		if( gachaStartPlayer != null)
		{
			gachaStartPlayer.stop();
			gachaStartPlayer.release();
			// The player is replaced only if one already exists, which keeps it playable for the
			// next draw.
			gachaStartPlayer = MediaPlayer.create(context, R.raw.gacha_start);
		}
	}
}
