/*
 * Two screen choices carried back in the settings result.
 */
package com.zendetro;

/**
 * 设置界面返回时要显示的页面（MyTelphonyActivity从结果的"FragmentToDisplay"读出，不据此切换）。
 */
public enum FragmentsAvailable {
	DIALER,
	HISTORY
}
