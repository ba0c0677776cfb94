/*
 * Shows a comic page from a remote site in a WebView with an ad set up on the screen. It also
 * shows a please-wait toast one second after creation, whether or not the page has loaded by then.
 */
package org.garvivo.android.pastelwallpaper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import app.ads.AdInitializer;

import org.garvivo.android.pastelwallpaper.R;

public class WallpaperComicActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comic);

		AdInitializer adInit = new AdInitializer( this);
		adInit.init();

    WebView view = findViewById(R.id.WebComic);

    WebSettings settings = view.getSettings();

    settings.setJavaScriptEnabled(false);
    settings.setAllowFileAccess(false);

    String current = settings.getUserAgentString();
    // Appends the app's package name in square brackets to the default user agent, giving
    // "<default agent> [package]".
    String ua = current + " [" + getPackageName() + "]";
    settings.setUserAgentString( ua);

    view.loadUrl("https://studio-site.example/lite/comic/comic.php");

    Handler handler = new Handler();
    handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(getApplicationContext(), "しばらくお待ちください", Toast.LENGTH_LONG).show();
			}
		}, 1000L);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The WebView is looked up again because no field keeps it; clearCache(true) also removes
		// disk-cached files before destroy.
		WebView view = findViewById( R.id.WebComic);
		if( view != null) {
			view.stopLoading();
			view.clearCache(true);
			view.destroy();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
