package org.linphone.core;

/*
 * Stand-in for liblinphone's org.linphone.core.LinphoneCoreException (not served by any registry here).
 */
public class LinphoneCoreException extends Exception {

	public LinphoneCoreException(String detailMessage) {
		super(detailMessage);
	}
}
