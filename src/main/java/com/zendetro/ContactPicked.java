package com.zendetro;

import android.net.Uri;

/**
 * 这是拨打电话接口,实现
 * 
 * */
interface ContactPicked {
	//设置号码并跳转到拨号界面拨打
	public void setAddresGoToDialerAndCall(String address, String name,
			Uri image);

	/**
	 * Go to dialer display
	 */
	public void goToDialer();
	
}
