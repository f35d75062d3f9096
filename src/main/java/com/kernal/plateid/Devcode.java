/*
 * Holds a constant developer code string for the plate ID package.
 */
package com.kernal.plateid;

public class Devcode {

		public static final String DEVCODE = "YOUR_DEVCODE";

}
