package com.telsator.downloads;

/**
 * Marker interface for all things related to download
 */
public interface DownloadMarker {
}
