package org.linphone.core;

/*
 * Stand-in for liblinphone's LinphoneCoreListener: the callbacks the app overrides. The stand-in
 * LinphoneCore calls registrationState and callState; messageReceived is never called (no SIP chat).
 */
public interface LinphoneCoreListener {

	void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String smessage);

	void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

	void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message);
}
