/*
 * Stages of extracting initialload.zip: not started, extracting, being cancelled, done.
 */
package com.telsator.downloads.issue;

enum InitialLoadState
{
    NONE,
    UNZIPPING,
    HALTING,
    COMPLETED
}
