/*
 * Activity that only shows the bind_telphony_view layout and has no behavior of its own.
 */
package com.zendetro;

import android.app.Activity;
import android.os.Bundle;

public class BindTelphonyActivity extends Activity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_telphony_view);
	}
}
