/*
 * Stand-in for the face liveness SDK (not served; its face engine and camera are not rebuilt):
 * the Activity that the SDK's screens extend.
 */
package cn.cloudwalk.libproject;

import android.app.Activity;

public class TemplatedActivity extends Activity {
}
