/*
 * Stand-in for the plate recognition SDK's licence service (not served). A licence check: it
 * always refuses, whatever the devCode.
 */
package com.kernal.plateid;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class AuthService extends Service {

    /** The code getAuth answers: not 0, so not authorised. */
    public static final int AUTH_REFUSED = 10;

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder {

        public int getAuth(PlateAuthParameter parameter) {
            return AUTH_REFUSED;
        }
    }
}
