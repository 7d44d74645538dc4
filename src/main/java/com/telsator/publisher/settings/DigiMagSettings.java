package com.telsator.publisher.settings;

/**
 * Build-time settings of the reader.
 */
public final class DigiMagSettings {
	public static final boolean DEBUG = false;

	/** Connect and read timeout of plain downloads, in milliseconds. */
	public static final int CONNECTION_TIMEOUT = 30000;

	/** Toolbar show/hide animation durations, in milliseconds. */
	public static final int topBarAnimationDuration = 300;
	public static final int bottomBarAnimationDuration = 300;
}
