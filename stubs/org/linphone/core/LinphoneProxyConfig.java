package org.linphone.core;

/*
 * Stand-in for liblinphone's LinphoneProxyConfig: one SIP account's identity, proxy and register
 * flag, with the registration state the stand-in LinphoneCore gives it. Made by
 * LinphoneCore.createProxyConfig; a register flag changed after it is added takes effect on done(),
 * as in liblinphone (edit() ... done()). No realm is set, so getRealm() is null.
 */
public class LinphoneProxyConfig {
	private final String identity;
	private final String proxy;
	private String contactParameters;
	private boolean registerEnabled;
	LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;
	LinphoneCore core;

	LinphoneProxyConfig(String identity, String proxy, boolean registerEnabled) {
		this.identity = identity;
		this.proxy = proxy;
		this.registerEnabled = registerEnabled;
	}

	public void edit() {
	}

	public void done() {
		if (core != null) {
			core.proxyConfigChanged(this);
		}
	}

	/** The account's SIP address, e.g. sip:1001@203.0.113.10:9060. */
	public String getIdentity() {
		return identity;
	}

	public String getProxy() {
		return proxy;
	}

	/** The host of the identity. */
	public String getDomain() {
		LinphoneAddress address = LinphoneAddress.parse(identity);
		return address == null ? null : address.getDomain();
	}

	public String getRealm() {
		return null;
	}

	public void enableRegister(boolean enable) {
		registerEnabled = enable;
	}

	public boolean registerEnabled() {
		return registerEnabled;
	}

	public void setContactParameters(String contactParameters) {
		this.contactParameters = contactParameters;
	}

	public LinphoneCore.RegistrationState getState() {
		return state;
	}

	public boolean isRegistered() {
		return state == LinphoneCore.RegistrationState.RegistrationOk;
	}
}
