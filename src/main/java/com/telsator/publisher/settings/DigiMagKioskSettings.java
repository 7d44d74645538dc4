package com.telsator.publisher.settings;

/**
 * Build-time settings of the kiosk.
 */
public final class DigiMagKioskSettings {
	public static final String DigiMagKioskLibrary_ProductID = "digimag";

	/** No licence key ships with the sources: the key is empty. */
	public static final String DigiMagKioskLibrary_SecretKey = "";

	public static final String DigiMag_ApplicationVersion = "1.0";

	/** Connect timeout of the CDS requests, in seconds. */
	public static final int DigiMag_DefaultNetworkTimeout = 30;

	/** CDS server address; the system property "digimag.cds.url", read once when this class loads, overrides it. */
	public static final String DigiMag_CdsServerUrl = System.getProperty("digimag.cds.url", "http://127.0.0.1:8765/cds");
}
