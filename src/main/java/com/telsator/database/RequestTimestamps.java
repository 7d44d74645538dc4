package com.telsator.database;

import android.text.format.Time;

import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.reader.auth.ReaderContext;

/** Holds timing data for major requests (issues, stories) */
public final class RequestTimestamps
{
	/** Number of milliseconds it will cache data (Issues/stories/...). */
	private static int cacheTimeMillis = -1;
	/**
	 * -1 means never marked. The difference from it is then huge, so isExpired is true until
	 * markTimestamp runs.
	 */
	private static long lastTimestamp = -1;

	/**
	 * Shared by the static methods and replaced by each constructor call. They fail until one
	 * instance exists.
	 */
	private static Time clock;

	/** Caches timeout value if not cached. */
	public RequestTimestamps(final ReaderContext readerContext)
	{
		clock = new Time();
		// Read once per process. E.g. 300 seconds becomes 300000 ms.
		if (cacheTimeMillis == -1)
		{
			// Setting timeout is in seconds
			readerContext.getSettings();
			cacheTimeMillis = SettingsPageView.getInt(Setting.STORE_SUBSCRIPTIONS_CACHE_TIME);
			cacheTimeMillis = cacheTimeMillis * 1000; // ms
		}
	}

	/** Store timestamp */
	public static void markTimestamp()
	{
		clock.setToNow();
		lastTimestamp = clock.toMillis(true);
	}

	/** @return true if last timestamp is expired */
	public static boolean isExpired()
	{
		clock.setToNow();
		long currTime = clock.toMillis(true);

		long diff = currTime - lastTimestamp;

		CustomObjectsReader.logDebug("RequestTimestamps", "timestamp time diff: " + diff);

		// Strictly greater, so a difference equal to the cache time is not expired.
		boolean issuesExpired = diff > cacheTimeMillis;

		CustomObjectsReader.logDebug("RequestTimestamps", "getIssuesTimestamp is " + (issuesExpired ? "" : "not ")
				+ "expired");

		return issuesExpired;
	}

	/**
	 * Sets the clock to now.
	 */
	public static void refreshClock()
	{
		clock.setToNow();
		clock.toMillis(true);
	}
}
