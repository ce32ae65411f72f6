/*
 * Only displays the create-system-message layout; the activity adds no behaviour of its own.
 */
package com.zendetro;

import android.app.Activity;
import android.os.Bundle;

public class CreateSystemMessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_system_msg_view);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
