package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for liblinphone's LinphoneCore (no registry serves liblinphone). It keeps auth infos,
 * proxy configs and calls in memory and reports registration and call states to the listeners
 * added; there is no SIP traffic and no media. Call every method on the main thread.
 *
 * Registration: adding a proxy config with register enabled (or done() after enabling, or
 * refreshRegisters()) reports RegistrationProgress at once; the next iterate() reports
 * RegistrationOk, or RegistrationFailed when the identity is not a SIP address or no auth info
 * matches its user and domain. As with liblinphone, the app must call iterate() regularly (the
 * account code adds the auth info after the proxy config, so the check waits for iterate()).
 * Removing a registered proxy config, or disabling its register, reports RegistrationCleared.
 *
 * Calls: states are reported as the methods are called. invite gives OutgoingInit then
 * OutgoingProgress; acceptCall gives Connected then StreamsRunning; terminateCall and declineCall
 * give CallEnd then CallReleased, the call leaving getCalls() before CallEnd.
 * Stand-in helpers, not in liblinphone, play the remote side (for tests and manual runs):
 * simulateIncomingCall(String from), simulateRemoteAnswer(call), simulateRemoteHangUp(call).
 */
public class LinphoneCore {

	/** Registration states, compared by identity as in liblinphone. */
	public static class RegistrationState {
		public static final RegistrationState RegistrationNone = new RegistrationState("RegistrationNone");
		public static final RegistrationState RegistrationProgress = new RegistrationState("RegistrationProgress");
		public static final RegistrationState RegistrationOk = new RegistrationState("RegistrationOk");
		public static final RegistrationState RegistrationCleared = new RegistrationState("RegistrationCleared");
		public static final RegistrationState RegistrationFailed = new RegistrationState("RegistrationFailed");

		private final String name;

		private RegistrationState(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private final List<LinphoneCoreListener> listeners = new ArrayList<LinphoneCoreListener>();
	private final List<LinphoneAuthInfo> authInfos = new ArrayList<LinphoneAuthInfo>();
	private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<LinphoneProxyConfig>();
	private final List<LinphoneProxyConfig> pendingRegisters = new ArrayList<LinphoneProxyConfig>();
	private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();
	private final LpConfig config;
	private LinphoneProxyConfig defaultProxyConfig;
	private LinphoneCall currentCall;
	private boolean speakerEnabled;
	private int deviceRotation;

	LinphoneCore(LinphoneCoreListener listener, LpConfig config) {
		this.config = config;
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public LpConfig getConfig() {
		return config;
	}

	public void addListener(LinphoneCoreListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(LinphoneCoreListener listener) {
		listeners.remove(listener);
	}

	/** Frees the core: its listeners hear nothing more. */
	public void destroy() {
		listeners.clear();
		pendingRegisters.clear();
	}

	/** Settles the registrations started since the last call. */
	public void iterate() {
		List<LinphoneProxyConfig> pending = new ArrayList<LinphoneProxyConfig>(pendingRegisters);
		pendingRegisters.clear();
		for (LinphoneProxyConfig cfg : pending) {
			if (!proxyConfigs.contains(cfg) || !cfg.registerEnabled()) {
				continue;
			}
			LinphoneAddress identity = LinphoneAddress.parse(cfg.getIdentity());
			if (identity == null || identity.getUserName() == null) {
				setRegistrationState(cfg, RegistrationState.RegistrationFailed, "Bad identity");
			} else if (findAuthInfo(identity.getUserName(), cfg.getRealm(), identity.getDomain()) == null) {
				setRegistrationState(cfg, RegistrationState.RegistrationFailed, "Unauthorized");
			} else {
				setRegistrationState(cfg, RegistrationState.RegistrationOk, "Registration successful");
			}
		}
	}

	// ---- accounts

	public void addAuthInfo(LinphoneAuthInfo info) {
		authInfos.add(info);
	}

	public void removeAuthInfo(LinphoneAuthInfo info) {
		authInfos.remove(info);
	}

	/** A null or empty realm or domain matches any; domains are compared without the port. */
	public LinphoneAuthInfo findAuthInfo(String username, String realm, String domain) {
		for (LinphoneAuthInfo info : authInfos) {
			if (info.getUsername() != null && info.getUsername().equals(username)
					&& matches(info.getRealm(), realm) && matches(host(info.getDomain()), host(domain))) {
				return info;
			}
		}
		return null;
	}

	private static boolean matches(String a, String b) {
		return a == null || b == null || a.length() == 0 || b.length() == 0 || a.equals(b);
	}

	private static String host(String domain) {
		if (domain == null || domain.indexOf(':') < 0) {
			return domain;
		}
		return domain.substring(0, domain.indexOf(':'));
	}

	public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister)
			throws LinphoneCoreException {
		return new LinphoneProxyConfig(identity, proxy, enableRegister);
	}

	/** The first proxy config added becomes the default one. */
	public void addProxyConfig(LinphoneProxyConfig cfg) throws LinphoneCoreException {
		if (!proxyConfigs.contains(cfg)) {
			proxyConfigs.add(cfg);
		}
		cfg.core = this;
		if (defaultProxyConfig == null) {
			defaultProxyConfig = cfg;
		}
		proxyConfigChanged(cfg);
	}

	public void removeProxyConfig(LinphoneProxyConfig cfg) {
		proxyConfigs.remove(cfg);
		pendingRegisters.remove(cfg);
		cfg.core = null;
		if (defaultProxyConfig == cfg) {
			defaultProxyConfig = null;
		}
		if (cfg.isRegistered()) {
			setRegistrationState(cfg, RegistrationState.RegistrationCleared, "Unregistration done");
		}
	}

	public LinphoneProxyConfig[] getProxyConfigList() {
		return proxyConfigs.toArray(new LinphoneProxyConfig[proxyConfigs.size()]);
	}

	public void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
		defaultProxyConfig = cfg;
	}

	public LinphoneProxyConfig getDefaultProxyConfig() {
		return defaultProxyConfig;
	}

	/** Registers again every proxy config whose register is enabled. */
	public void refreshRegisters() {
		for (LinphoneProxyConfig cfg : getProxyConfigList()) {
			proxyConfigChanged(cfg);
		}
	}

	void proxyConfigChanged(LinphoneProxyConfig cfg) {
		if (!proxyConfigs.contains(cfg)) {
			return;
		}
		if (cfg.registerEnabled()) {
			if (!pendingRegisters.contains(cfg)) {
				pendingRegisters.add(cfg);
			}
			setRegistrationState(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
		} else {
			pendingRegisters.remove(cfg);
			if (cfg.isRegistered()) {
				setRegistrationState(cfg, RegistrationState.RegistrationCleared, "Unregistration done");
			}
		}
	}

	private void setRegistrationState(LinphoneProxyConfig cfg, RegistrationState state, String message) {
		cfg.state = state;
		for (LinphoneCoreListener l : new ArrayList<LinphoneCoreListener>(listeners)) {
			l.registrationState(this, cfg, state, message);
		}
	}

	// ---- calls

	/** Completes a user name or number into sip:text@domain of the default proxy's identity. */
	public LinphoneAddress interpretUrl(String url) throws LinphoneCoreException {
		String s = url == null ? "" : url.trim();
		if (!s.startsWith("sip:") && !s.startsWith("sips:") && s.indexOf('<') < 0) {
			if (s.indexOf('@') < 0) {
				LinphoneAddress identity = defaultProxyConfig == null ? null
						: LinphoneAddress.parse(defaultProxyConfig.getIdentity());
				if (identity == null) {
					throw new LinphoneCoreException("No default proxy to complete [" + url + "]");
				}
				s = s + "@" + identity.getDomain() + (identity.getPort() > 0 ? ":" + identity.getPort() : "");
			}
			s = "sip:" + s;
		}
		return LinphoneCoreFactory.instance().createLinphoneAddress(s);
	}

	public LinphoneCall invite(String destination) throws LinphoneCoreException {
		return inviteAddress(interpretUrl(destination));
	}

	/** A running call is paused first, as liblinphone does. */
	public LinphoneCall inviteAddress(LinphoneAddress to) throws LinphoneCoreException {
		if (currentCall != null) {
			pauseCall(currentCall);
		}
		LinphoneCall call = new LinphoneCall(to, false);
		calls.add(call);
		currentCall = call;
		setCallState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
		setCallState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
		return call;
	}

	public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
		if (!calls.contains(call) || call.state != LinphoneCall.State.IncomingReceived) {
			throw new LinphoneCoreException("No incoming call to accept: " + call);
		}
		if (currentCall != null) {
			pauseCall(currentCall);
		}
		currentCall = call;
		setCallState(call, LinphoneCall.State.Connected, "Connected");
		setCallState(call, LinphoneCall.State.StreamsRunning, "Streams running");
	}

	public void declineCall(LinphoneCall call) {
		endCall(call, "Call declined");
	}

	public void terminateCall(LinphoneCall call) {
		endCall(call, "Call terminated");
	}

	public void terminateAllCalls() {
		for (LinphoneCall call : getCalls()) {
			endCall(call, "Call terminated");
		}
	}

	public void pauseAllCalls() {
		for (LinphoneCall call : getCalls()) {
			if (call.state == LinphoneCall.State.Connected || call.state == LinphoneCall.State.StreamsRunning) {
				pauseCall(call);
			}
		}
	}

	private void pauseCall(LinphoneCall call) {
		if (currentCall == call) {
			currentCall = null;
		}
		setCallState(call, LinphoneCall.State.Paused, "Call paused");
	}

	private void endCall(LinphoneCall call, String message) {
		if (!calls.remove(call)) {
			return;
		}
		if (currentCall == call) {
			currentCall = null;
		}
		setCallState(call, LinphoneCall.State.CallEnd, message);
		setCallState(call, LinphoneCall.State.CallReleased, "Call released");
	}

	private void setCallState(LinphoneCall call, LinphoneCall.State state, String message) {
		call.state = state;
		for (LinphoneCoreListener l : new ArrayList<LinphoneCoreListener>(listeners)) {
			l.callState(this, call, state, message);
		}
	}

	/** The outgoing or answered call in progress; null when none, or when it is paused. */
	public LinphoneCall getCurrentCall() {
		return currentCall;
	}

	public LinphoneCall[] getCalls() {
		return calls.toArray(new LinphoneCall[calls.size()]);
	}

	public int getCallsNb() {
		return calls.size();
	}

	/** The stand-in makes no conferences. */
	public boolean isInConference() {
		return false;
	}

	public void terminateConference() {
	}

	/** No media to renegotiate in the stand-in. */
	public void updateCall(LinphoneCall call, LinphoneCallParams params) {
	}

	/** No media in the stand-in: the tone goes nowhere. */
	public void sendDtmf(char number) {
	}

	public void enableSpeaker(boolean value) {
		speakerEnabled = value;
	}

	public boolean isSpeakerEnabled() {
		return speakerEnabled;
	}

	public void setDeviceRotation(int rotation) {
		deviceRotation = rotation;
	}

	// ---- stand-in helpers (not in liblinphone): the remote side

	/** A call from `from` (a number, user or SIP address) reaches the registered default account. */
	public LinphoneCall simulateIncomingCall(String from) throws LinphoneCoreException {
		if (defaultProxyConfig == null || !defaultProxyConfig.isRegistered()) {
			throw new LinphoneCoreException("No registered account for an incoming call to reach");
		}
		LinphoneCall call = new LinphoneCall(interpretUrl(from), true);
		calls.add(call);
		setCallState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
		return call;
	}

	/** The callee of an outgoing call picks up. */
	public void simulateRemoteAnswer(LinphoneCall call) {
		if (calls.contains(call) && !call.isIncoming() && (call.state == LinphoneCall.State.OutgoingInit
				|| call.state == LinphoneCall.State.OutgoingProgress)) {
			setCallState(call, LinphoneCall.State.Connected, "Connected");
			setCallState(call, LinphoneCall.State.StreamsRunning, "Streams running");
		}
	}

	/** The other party hangs up; an outgoing call not yet answered ends as declined. */
	public void simulateRemoteHangUp(LinphoneCall call) {
		boolean unanswered = call.state == LinphoneCall.State.OutgoingInit || call.state == LinphoneCall.State.OutgoingProgress;
		endCall(call, unanswered ? "Call declined." : "Call terminated");
	}
}
