package org.linphone.core.tutorials;

/*
 * Stand-in for liblinphone's tutorial notifier (org.linphone.core.tutorials.TutorialNotifier),
 * which the app's AndroidTutorialNotifier extends: prints each message.
 */
public class TutorialNotifier {

	public void notify(String s) {
		System.out.println(s);
	}
}
