package org.linphone.core;

/*
 * Stand-in for liblinphone's LinphoneAuthInfo: the credentials of one SIP account, kept in memory
 * by the stand-in LinphoneCore. Made by LinphoneCoreFactory.createAuthInfo (userid and ha1 unused).
 */
public class LinphoneAuthInfo {
	private final String username;
	private final String password;
	private final String realm;
	private final String domain;

	LinphoneAuthInfo(String username, String userid, String password, String ha1, String realm, String domain) {
		this.username = username;
		this.password = password;
		this.realm = realm;
		this.domain = domain;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getRealm() {
		return realm;
	}

	public String getDomain() {
		return domain;
	}
}
