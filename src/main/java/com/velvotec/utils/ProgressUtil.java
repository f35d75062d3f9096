/*
 * Shows and hides a loading dialog that can be reused. Callers keep the returned dialog and pass
 * it back, so later calls update the same dialog instead of creating another.
 */
package com.velvotec.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressUtil {

	public static ProgressDialog showLoadingDialog(Context context, ProgressDialog loadingDialog, String content) {
		// A new dialog is built only when none is passed in, and touches outside it do not close
		// it.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(context, android.R.style.Theme_Holo_InputMethod);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.setMessage(content);
		loadingDialog.show();
		return loadingDialog;
	}

	/**
	 * Resolves the string resource, then uses the String version.
	 */
	public static ProgressDialog showLoadingDialog(Context context, ProgressDialog loadingDialog, int contentId) {
		String content = context.getResources().getString(contentId);
		return showLoadingDialog(context, loadingDialog, content);
	}

	public static void dismiss(ProgressDialog loadingDialog) {
		// Does nothing for a null dialog or one that is already hidden.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
