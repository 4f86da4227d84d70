/*
 * Shows a layout and runs RealNameHelper.check each time the activity comes to the foreground.
 */
package com.norvinor.realname;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.drateno.mas.R;

public class AiwuRealNameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("king_log", "onCreate");
		setContentView(R.layout.aiwu_real_name);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Placed in onResume rather than onCreate, so the check repeats after returning from other
		// screens.
		RealNameHelper.check(this);

	}

	/**
	 * Starts a new instance of this same activity, whose own onResume runs the check again.
	 */
	public void onTestEvent(View v) {

		Intent intent = new Intent(this, AiwuRealNameActivity.class);
		startActivity(intent);

	}

}
