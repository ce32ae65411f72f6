package org.linphone.core;

/*
 * Stand-in for liblinphone's LinphoneCoreFactory (no registry serves liblinphone): creates the
 * stand-in LinphoneCore (in memory, no SIP traffic, no media), its config, auth infos and addresses.
 */
public class LinphoneCoreFactory {
	private static LinphoneCoreFactory instance;

	public static synchronized LinphoneCoreFactory instance() {
		if (instance == null) {
			instance = new LinphoneCoreFactory();
		}
		return instance;
	}

	/**
	 * userConfig is the .linphonerc path kept by LinphoneCore.getConfig(); factoryConfig, userdata
	 * and context are not used by the stand-in.
	 */
	public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, String userConfig, String factoryConfig,
			Object userdata, Object context) throws LinphoneCoreException {
		return new LinphoneCore(listener, createLpConfig(userConfig));
	}

	public LpConfig createLpConfig(String file) {
		return new LpConfig(file);
	}

	public LinphoneAuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm,
			String domain) {
		return new LinphoneAuthInfo(username, userid, passwd, ha1, realm, domain);
	}

	public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
		LinphoneAddress parsed = LinphoneAddress.parse(address);
		if (parsed == null) {
			throw new LinphoneCoreException("Cannot create address from [" + address + "]");
		}
		return parsed;
	}
}
