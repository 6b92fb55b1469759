/*
 * Stand-in for com.google.android.vending.expansion.downloader.Helpers (file names, paths and
 * display text of the Play expansion (OBB) files).
 * The expansion file is "main.<versionCode>.<package>.obb" (or "patch...") in the app's OBB
 * folder (Context.getObbDir); doesFileExist checks that file and its size.
 * The state texts are the downloader library's own string resources (state_*): their ids are in
 * this package's R, which aapt generates when this package is named in --extra-packages.
 * Only the members the built code calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Helpers {

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return c.getObbDir().getPath() + File.separator + fileName;
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize,
            boolean deleteFileOnMismatch) {
        File fileForNewFile = new File(generateSaveFileName(c, fileName));
        if (fileForNewFile.exists()) {
            if (fileForNewFile.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                fileForNewFile.delete();
            }
        }
        return false;
    }

    /** Kilobytes per second, from bytes per millisecond. */
    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format("%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    /** "HH:mm" from an hour up, else "mm:ss". */
    public static String getTimeRemaining(long durationInMilliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                durationInMilliseconds >= 1000 * 60 * 60 ? "HH:mm" : "mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(durationInMilliseconds));
    }

    /** "<done>MB / <total>MB", or "" while the total is unknown (0). */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        if (overallTotal == 0) {
            return "";
        }
        return getFileSizeString(overallProgress) + " / " + getFileSizeString(overallTotal);
    }

    private static String getFileSizeString(long bytes) {
        return String.format("%.2f", (float) bytes / (1024 * 1024)) + "MB";
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        String name;
        switch (state) {
            case IDownloaderClient.STATE_IDLE:
                name = "state_idle";
                break;
            case IDownloaderClient.STATE_FETCHING_URL:
                name = "state_fetching_url";
                break;
            case IDownloaderClient.STATE_CONNECTING:
                name = "state_connecting";
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                name = "state_downloading";
                break;
            case IDownloaderClient.STATE_COMPLETED:
                name = "state_completed";
                break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                name = "state_paused_by_request";
                break;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                name = "state_paused_wifi_disabled";
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                name = "state_paused_need_cellular_permission";
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
                name = "state_paused_roaming";
                break;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                name = "state_paused_sdcard_unavailable";
                break;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                name = "state_failed_unlicensed";
                break;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                name = "state_failed_fetching_url";
                break;
            case IDownloaderClient.STATE_FAILED_CANCELED:
                name = "state_failed_cancelled";
                break;
            case IDownloaderClient.STATE_FAILED:
                name = "state_failed";
                break;
            default:
                name = "state_unknown";
                break;
        }
        try {
            return Class.forName("com.google.android.vending.expansion.downloader.R$string")
                    .getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("downloader string resource " + name + " is not built", e);
        }
    }
}
