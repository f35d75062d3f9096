/*
 * Shows a fixed layout and closes itself through exit, both when back is pressed and when
 * onConfirmClick runs.
 */
package com.velvotec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lorvatro.zhiji.R;

public class NoLicenceActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_action_bar_title_item);
	}
	@Override
	public void onBackPressed() {
		exit();
	}
	/**
	 * Public, with a View parameter, so a layout onClick attribute can call it.
	 */
	public void onConfirmClick(View v) {
		exit();
	}
	
	private void exit() {
		finish();
	}
	
	
}
