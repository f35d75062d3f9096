/*
 * Stand-in for the ID-card reader SDK (not served; its camera is not rebuilt): a plain screen.
 */
package com.kernal.passportreader.sdk;

import android.app.Activity;

public class CameraActivity extends Activity {
}
