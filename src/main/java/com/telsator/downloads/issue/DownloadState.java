/*
 * Stages of an issue download: idle, downloading, stopping or completed.
 */
package com.telsator.downloads.issue;

enum DownloadState
{
    NONE,
    DOWNLOADING,
    HALTING,
    COMPLETED
}
