/*
 * Stand-in for com.google.android.vending.expansion.downloader.Helpers (file names and paths of the
 * Play expansion (OBB) files, and the texts of the download screen). Play's download service is a
 * plain stand-in, so these are plain bodies written from their callers.
 * The expansion file is "main.<versionCode>.<package>.obb" (or "patch...") in the app's OBB
 * folder (Context.getObbDir); doesFileExist checks that file and its size.
 * Speeds, sizes and times are given as plain numbers; the downloader library's state texts are not
 * part of this stand-in, so every state shows the framework's "unknown" text.
 * Only the members the built code calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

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

    public static String getSpeedString(float bytesPerMillisecond) {
        return String.valueOf(bytesPerMillisecond);
    }

    public static String getTimeRemaining(long durationInMilliseconds) {
        return String.valueOf(durationInMilliseconds);
    }

    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return overallProgress + " / " + overallTotal;
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        return android.R.string.unknownName;
    }
}
