/*
 * Subclasses FileProvider without adding anything, so all provider behaviour is inherited.
 */
package com.kernal;

import android.support.v4.content.FileProvider;

public class MyProvider extends FileProvider{

}
