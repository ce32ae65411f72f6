package org.linphone.core;

/*
 * Stand-in for liblinphone's LinphoneAddress: a parsed SIP address ["Display" <]sip:[user@]host[:port][;params][>].
 * Made by LinphoneCoreFactory.createLinphoneAddress and LinphoneCore.interpretUrl.
 */
public class LinphoneAddress {
	private final String displayName;
	private final String userName;
	private final String domain;
	private final int port;

	private LinphoneAddress(String displayName, String userName, String domain, int port) {
		this.displayName = displayName;
		this.userName = userName;
		this.domain = domain;
		this.port = port;
	}

	/** Returns null when the text is not a SIP address. */
	static LinphoneAddress parse(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		String display = null;
		int lt = s.indexOf('<');
		if (lt >= 0) {
			int gt = s.indexOf('>', lt);
			if (gt < 0) {
				return null;
			}
			display = s.substring(0, lt).replace("\"", "").trim();
			s = s.substring(lt + 1, gt);
		}
		if (s.startsWith("sip:")) {
			s = s.substring(4);
		} else if (s.startsWith("sips:")) {
			s = s.substring(5);
		} else {
			return null;
		}
		// Parameters after ';' are dropped here, so asString and asStringUriOnly never show them,
		// unlike liblinphone, which keeps URI parameters such as the transport.
		int semi = s.indexOf(';');
		if (semi >= 0) {
			s = s.substring(0, semi);
		}
		String user = null;
		int at = s.lastIndexOf('@');
		if (at >= 0) {
			user = s.substring(0, at);
			s = s.substring(at + 1);
			if (user.length() == 0) {
				return null;
			}
		}
		int port = 0;
		int colon = s.lastIndexOf(':');
		if (colon >= 0) {
			try {
				port = Integer.parseInt(s.substring(colon + 1));
			} catch (NumberFormatException e) {
				return null;
			}
			s = s.substring(0, colon);
		}
		if (s.length() == 0) {
			return null;
		}
		return new LinphoneAddress(display == null || display.length() == 0 ? null : display, user, s, port);
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getUserName() {
		return userName;
	}

	/** The host, without the port. */
	public String getDomain() {
		return domain;
	}

	public int getPort() {
		return port;
	}

	/** sip:user@host[:port] */
	public String asStringUriOnly() {
		return "sip:" + (userName == null ? "" : userName + "@") + domain + (port > 0 ? ":" + port : "");
	}

	public String asString() {
		return displayName == null ? asStringUriOnly() : "\"" + displayName + "\" <" + asStringUriOnly() + ">";
	}

	@Override
	public String toString() {
		return asString();
	}
}
