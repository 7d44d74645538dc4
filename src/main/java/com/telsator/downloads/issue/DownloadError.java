/*
 * Pairs the message of an ErrorCode with the name of the file it concerns.
 */
package com.telsator.downloads.issue;

final class DownloadError
{
    final String errorMessage;
    final String fileName;

    DownloadError(ErrorCode errorCode, String fileName) {
        this.errorMessage = errorCode.message;
        this.fileName = fileName;
    }
}
