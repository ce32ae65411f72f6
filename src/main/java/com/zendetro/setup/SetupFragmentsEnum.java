/*
 * Lists the eight setup steps, from WELCOME to ECHO_CANCELLER_CALIBRATION, as enum constants.
 */
package com.zendetro.setup;

public enum SetupFragmentsEnum {
	WELCOME,
	MENU,
	WIZARD,
	WIZARD_CONFIRM,
	LINPHONE_LOGIN,
	GENERIC_LOGIN,
	REMOTE_PROVISIONING,
	ECHO_CANCELLER_CALIBRATION
}
