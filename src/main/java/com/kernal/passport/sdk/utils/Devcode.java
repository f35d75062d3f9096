/*
 * Holds a static, reassignable developer code string, which EUExPriraTo passes to the camera
 * screen it starts.
 */
package com.kernal.passport.sdk.utils;

public class Devcode
{
	public static String devcode = "YOUR_DEVCODE";
}
