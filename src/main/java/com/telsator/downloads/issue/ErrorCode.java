/*
 * Load errors, each carrying the message that is sent to download listeners.
 */
package com.telsator.downloads.issue;

enum ErrorCode
{
    CORRUPT_FILES_PLIST("Downloaded files.plist is corrupt.");

    final String message;

    ErrorCode(String message)
    {
        this.message = message;
    }
}
