package app.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback once on the main thread after a delay in milliseconds.
 */
public class DelayedTaskRunner
{
	public interface Callback
	{
		void run();
	}

	public static void postDelayed(final Callback callback, long delayMillis)
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				callback.run();
			}
		}, delayMillis);
	}
}
