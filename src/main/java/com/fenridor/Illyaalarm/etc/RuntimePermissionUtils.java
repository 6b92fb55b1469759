/*
 * Static helpers for runtime permissions: one tells whether the app already holds every given
 * permission, the other whether every entry of a request's result was granted.
 */
package com.fenridor.Illyaalarm.etc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

public class RuntimePermissionUtils {

    private RuntimePermissionUtils() {
    }

    // 権限の許可状態を確認
    public static boolean hasSelfPermissions(@NonNull Context context, @NonNull String... permissions) {
        // Below API 23 permissions are granted at install, so this returns true without checking.
        // Otherwise it returns false at the first permission not granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * パーミッション要求の結果が全て許可されているか確認する
     *
     * @param grantResults 全ての許可状態
     * @return 許可されているかどうか
     */
    public static boolean checkGrantResults(@NonNull final int... grantResults) {
        // Empty results throw instead of counting as granted, so callers must check the length
        // first.
        if (grantResults.length == 0) {
            throw new IllegalArgumentException("grantResults is empty");
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
