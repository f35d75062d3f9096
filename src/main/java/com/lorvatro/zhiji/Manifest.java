/*
 * Holds the custom permission name as a constant for permission checks.
 */
package com.lorvatro.zhiji;

public final class Manifest {

    public static final class permission {
        public static final String permission = "com.lorvatro.zhiji.uexdevice.permission";
    }
}
