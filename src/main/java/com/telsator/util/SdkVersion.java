package com.telsator.util;

import android.os.Build;

/**
 * Tells which Android version the app runs on.
 */
public final class SdkVersion {

	/**
	 * Static, so once set it holds for the whole process; tests reset it by reflection.
	 */
	private static boolean honeycombDisabled = false;

	private SdkVersion() {
	}

	/**
	 * @return the SDK version of the device
	 */
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * @return true on Honeycomb (API 11) or later, unless disabled by {@link #disableHoneycomb()}
	 */
	public static boolean getHoneycombOrLater() {
		// The flag is checked before the SDK version.
		return !honeycombDisabled && getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Makes {@link #getHoneycombOrLater()} return false from now on.
	 */
	public static void disableHoneycomb() {
		honeycombDisabled = true;
	}
}
