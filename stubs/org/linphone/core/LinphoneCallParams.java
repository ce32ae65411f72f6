package org.linphone.core;

/*
 * Stand-in for liblinphone's LinphoneCallParams. The stand-in core carries no media, so no call
 * has video.
 */
public class LinphoneCallParams {
	private final boolean videoEnabled;

	LinphoneCallParams(boolean videoEnabled) {
		this.videoEnabled = videoEnabled;
	}

	public boolean getVideoEnabled() {
		return videoEnabled;
	}
}
