/*
 * Keeps one shared wrapper around Firebase Analytics that turns view, click and background
 * tracking calls into logged events with one string parameter each. init must run before any track
 * or setUserProperty call, because those use the analytics field that init fills.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;

import app.localpush.AppPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics
{
	private static  Analytics instance = new Analytics();
	private FirebaseAnalytics analytics;

	protected Analytics() {}

	public static synchronized Analytics getInstance()
	{
		return instance;
	}

	/**
	 * The category becomes the event name, so trackClick("button", "info_twitter") logs event
	 * click with parameter button = info_twitter.
	 */
	private void sendEvent(String category, Bundle params)
	{
		analytics.logEvent(category, params);
	}

	public void init( Context context)
	{
		analytics = FirebaseAnalytics.getInstance(context);

		setUserProperty("install_referrer", AppPreferences.getInstance().getInstallReferrer());
	}

	public void trackBackground(String subCategory, String detail)
	{
		Bundle params = new Bundle();
		params.putString(subCategory, detail);

		sendEvent("background", params);
	}
	public void trackClick(String subCategory, String detail)
	{
		Bundle params = new Bundle();
		params.putString(subCategory, detail);

		sendEvent("click", params);
	}
	public void trackView(String subCategory, String detail)
	{
		Bundle params = new Bundle();
		params.putString(subCategory, detail);

		sendEvent("view", params);
	}

	public void setUserProperty(String name, String value)
	{
		analytics.setUserProperty(name, value);
	}
}
