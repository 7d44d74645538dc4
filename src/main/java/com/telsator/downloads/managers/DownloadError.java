package com.telsator.downloads.managers;

import com.telsator.log.CustomObjectsReader;

/**
 * Enum error definition for download errors that occur during the loading of a download. These errors are derived from the lower level errors that occur in
 * the downloadManager.
 */
public enum DownloadError {
	/** The download error status is unknown. */
	UNKNOWN(-1),

	/** An undefined error was retuned from DownloadManager. */
	RECOVERABLE_UNDOCUMENTED(2000),
	/** The server returned a response code that indicates the file cannot be downloaded. */
	RECOVERABLE_SERVER_ERROR(2001,
			"Server returned a error response."),
	/** The end of the download stream was reached before it was expected. */
	RECOVERABLE_END_OF_STREAM(2002,
			"End of the download stream was reached."),
	/** A connection to the server was not possible. */
	RECOVERABLE_UNABLE_TO_CONNECT(2003,
			"A connection to the server cannot be established."),
	/** The connection was closed unexpectedly. */
	RECOVERABLE_CONNECTION_ERROR(2004,
			"A connection error occurred."),

	/** An undefined fatal exception has occurred within the downloadManager. */
	FATAL_UNDOCUMENTED(2500),
	/** the internet connection has been lost */
	FATAL_NO_INTERNET_CONNECTION(2501,
			"Internet connection has been lost."),
	/** The length of the file could not be determined. */
	FATAL_SERVER_NO_CONTENT_LENGTH(2502,
			"Server did not specify the file length."),
	/** The address of the download file was not valid. */
	FATAL_MALFORMED_URL(2503,
			"URL is malformed.");

	/** Error code. */
	public final int code;
	/** Default error message. */
	public final String message;

	/**
	 * Constants built here have a null message, and a failing task hands that null to the
	 * listener.
	 */
	private DownloadError(int pCode) {
		this.code = pCode;
		this.message = null;
	}

	private DownloadError(int pCode, String pMessage) {
		this.code = pCode;
		this.message = pMessage;
	}

	/**
	 * @param pCode reported error code.
	 * @return most suitable download error.
	 */
	public static DownloadError fromCode(int pCode) {
		DownloadError error = null;

		// first look through all the defined errors to see if we can find a
		// suitable match
		for (DownloadError possible : DownloadError.values()) {
			// The defined codes are all distinct, so the first match is the only one.
			if (possible.code == pCode) {
				error = possible;
				break;
			}
		}

		// if that fails then we need to check the ranges for the errors
		if (error == null) {
			// With no exact match, codes 2000–2499 map to RECOVERABLE_UNDOCUMENTED and codes
			// 2500–2999 map to FATAL_UNDOCUMENTED. For example, 2010 gives
			// RECOVERABLE_UNDOCUMENTED and 2600 gives FATAL_UNDOCUMENTED. Anything else, such as 0
			// or 3000, gives UNKNOWN.
			if (pCode >= 2000 && pCode <= 2499) {
				error = RECOVERABLE_UNDOCUMENTED;
			} else if (pCode >= 2500 && pCode <= 2999) {
				error = FATAL_UNDOCUMENTED;
			} else {
				CustomObjectsReader.logDebug("DownloadManagerError", "Invalid error code.");
				error = UNKNOWN;
			}
		}

		return error;
	}

	/**
	 * @return true if the error is fatal, false otherwise.
	 */
	public final boolean isFatal() {
		// Fatality follows the constant name, so UNKNOWN and every RECOVERABLE_ constant return
		// false. Renaming a constant changes its result.
		return name().startsWith("FATAL");
	}
}
