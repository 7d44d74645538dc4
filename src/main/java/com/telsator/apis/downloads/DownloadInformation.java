package com.telsator.apis.downloads;

import java.io.File;

/**
 * This class specifies where a downloaded file must be stored. If a cookie is required to
 * download the file, a cookie must be specified. 
 */
public class DownloadInformation
{
	
	/**
	 * The platform separator is always inserted, so "a/" and "b" give "a//b". A null part becomes
	 * the text "null".
	 */
	private static final String SEPARATOR = File.separator;
	
	private final String basePath;
	private final String relativePath;
	private final String url;
	private final String cookie;
	
	/**
	 * Create new download information.
	 * @param basePath Base path where the file will be stored.
	 * @param relativePath Relative path where the file will be stored from the base path.
	 * @param url URL where the file will be downloaded.
	 * @param cookie Optional cookie that must be sent when file is downloaded. Can be null if no cookie is needed.
	 * This is the Cookie for the Header value in a HTTP Request, it is not a java.net.HttpCookie instance.
	 */
	public DownloadInformation(String basePath, String relativePath, String url, String cookie)
	{
		this.basePath = basePath;
		this.relativePath = relativePath;
		this.url = url;
		// Values are stored as given, with no checks. A null cookie is allowed and means that none
		// is needed.
		this.cookie = cookie;
	}
	
	/**
	 * The base path where the file will be stored.
	 * @return Base path where the file will be stored.
	 */
	public String getBasePath() { return basePath; }
	
	/**
	 * The cookie that must be sent as a header when the file is downloaded. This is an optional
	 * field.
	 * @return The cookie that needs to be sent as a header when file is downloaded. Returns
	 * null if cookie is not required when downloading the file.
	 */
	public String getCookie() { return cookie; }
	
	/**
	 * The full path where the file will be stored. This is the combination of the base
	 * path and the relative path, joined by a separator.
	 * @return The full path where downloaded file will be stored.
	 */
	public String getFullPath() { return basePath + SEPARATOR + relativePath; }
	
	/**
	 * The relative path where the file will be downloaded (relative to the base path).
	 * A separator is always inserted between base path and relative path in the full path.
	 * @return The relative path where the file will be stored.
	 */
	public String getRelativePath() { return relativePath; }
	
	/**
	 * The URL from where the file will be downloaded.
	 * @return The URL from which the file will be downloaded.
	 */
	public String getUrl() { return url; }
}
