package org.linphone.core;

/*
 * Stand-in for liblinphone's LinphoneChatMessage: only named in LinphoneCoreListener.messageReceived.
 * The stand-in core has no SIP chat, so nothing creates one.
 */
public interface LinphoneChatMessage {
}
