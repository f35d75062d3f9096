/*
 * Stand-in for the plate recognition SDK (not served; its camera is not rebuilt): a plain screen.
 */
package com.kernal.plateid;

import android.app.Activity;

public class MemoryCameraActivity extends Activity {
}
