/*
 * Stores and reads a single count under the key live_num in the private VerifiedSDK preferences
 * file.
 */
package com.velvotec.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SDKUtils {
	
	public static int getLiveNum(Context context) {
		SharedPreferences prefs  = context.getSharedPreferences("VerifiedSDK", Context.MODE_PRIVATE);
		// Returns 0 when no count has been saved.
		return prefs.getInt("live_num",0);
	}

	public static void saveLiveNum(Context context,int num) {
		SharedPreferences prefs  = context.getSharedPreferences("VerifiedSDK", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("live_num", num);
		// commit writes synchronously, so the value is stored when this returns.
		editor.commit();
	}
	
}
