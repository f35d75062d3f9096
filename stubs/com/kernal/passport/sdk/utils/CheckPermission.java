/*
 * Stand-in for the ID-card reader SDK's permission helper (not served).
 */
package com.kernal.passport.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckPermission {

    private final Context context;

    public CheckPermission(Context context) {
        this.context = context;
    }

    /** True when any of the permissions is not granted. */
    public boolean permissionSet(String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
