package org.linphone.core;

/*
 * Stand-in for liblinphone's LinphoneCoreListenerBase: a LinphoneCoreListener whose callbacks do
 * nothing, so the app overrides only the ones it needs.
 */
public class LinphoneCoreListenerBase implements LinphoneCoreListener {

	@Override
	public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String smessage) {
	}

	@Override
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
	}

	@Override
	public void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message) {
	}
}
