/*
 * Shows the main layout, wires two buttons that start and stop ZebraService through the same
 * explicit intent, and then asks ClientUpdateHelper to check for a newer client. The activity
 * keeps no state of its own.
 */
package com.evledex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evledex.common.ClientUpdateHelper;
import com.evledex.service.ZebraService;
import com.mm.zebra.R;

/**
 * Starts and stops the request service, and checks for a newer client when it is created.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calling startService while the service is already running does not create a
				// second instance; the running service just receives the intent again.
				startService(new Intent(MainActivity.this, ZebraService.class));
			}
		});
		findViewById(R.id.btn_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopService(new Intent(MainActivity.this, ZebraService.class));
			}
		});
		// The check runs after the buttons are wired and gets the activity itself as its context.
		ClientUpdateHelper.getInstance().checkUpdate(this);
	}
}
