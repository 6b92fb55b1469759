/*
 * Stand-in for com.google.android.vending.expansion.downloader.DownloadProgressInfo (the progress
 * the Play expansion-file download service reports to its client).
 * Only the fields the built code reads.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining; // time remaining in milliseconds
    public float mCurrentSpeed; // speed in bytes per millisecond
}
