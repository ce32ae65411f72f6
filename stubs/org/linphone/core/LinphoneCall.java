package org.linphone.core;

/*
 * Stand-in for liblinphone's LinphoneCall: one call kept by the stand-in LinphoneCore, which sets
 * its state and reports each change to the listeners. No media, so no video and no camera.
 */
public class LinphoneCall {

	/** Call states, compared by identity as in liblinphone. */
	public static class State {
		public static final State Idle = new State("Idle");
		public static final State IncomingReceived = new State("IncomingReceived");
		public static final State OutgoingInit = new State("OutgoingInit");
		public static final State OutgoingProgress = new State("OutgoingProgress");
		public static final State Connected = new State("Connected");
		public static final State StreamsRunning = new State("StreamsRunning");
		public static final State Paused = new State("Paused");
		public static final State Error = new State("Error");
		public static final State CallEnd = new State("CallEnd");
		public static final State CallReleased = new State("Released");

		private final String name;

		private State(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private final LinphoneAddress remoteAddress;
	private final boolean incoming;
	State state = State.Idle;

	LinphoneCall(LinphoneAddress remoteAddress, boolean incoming) {
		this.remoteAddress = remoteAddress;
		this.incoming = incoming;
	}

	public State getState() {
		return state;
	}

	/** The other party: the callee of an outgoing call, the caller of an incoming one. */
	public LinphoneAddress getRemoteAddress() {
		return remoteAddress;
	}

	boolean isIncoming() {
		return incoming;
	}

	public LinphoneCallParams getCurrentParamsCopy() {
		return new LinphoneCallParams(false);
	}

	public boolean cameraEnabled() {
		return false;
	}

	@Override
	public String toString() {
		return "LinphoneCall " + remoteAddress + " " + state;
	}
}
