/*
 * Hosts LoginFragment in R.id.login_content with a fade transition. It consumes the back key, so
 * pressing back never closes the login screen; other keys get the default handling.
 */
package com.zendetro;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zendetro.fragment.LoginFragment;

public class LoginFragmentActivity extends FragmentActivity {
	
	private LoginFragment login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_fragment_activity);
		login = new LoginFragment(); 
		// replace rather than add, so only one fragment tagged "fragment" sits in the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.login_content, login, "fragment").setTransitionStyle(
				FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
