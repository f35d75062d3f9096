/*
 * Stand-in for the face liveness SDK (not served; its face engine and camera are not rebuilt):
 * a plain screen.
 */
package cn.cloudwalk.libproject;

import android.app.Activity;

public class LiveResultActivity extends Activity {
}
