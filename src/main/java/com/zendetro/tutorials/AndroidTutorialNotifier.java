package com.zendetro.tutorials;

import android.os.Handler;
import android.widget.TextView;

import org.linphone.core.tutorials.TutorialNotifier;

class AndroidTutorialNotifier extends TutorialNotifier{
	private Handler mHandler; //used to post text updates to the UI thread
	private TextView outputTextView; //used to display text to the UI
	public AndroidTutorialNotifier(Handler handler,TextView outTextView){
		mHandler=handler;
		outputTextView=outTextView;	
	}
	@Override
	public void notify(final String message){  //Send a message
		// The TextView is changed only inside the Runnable posted to mHandler, whichever thread
		// calls notify.
		mHandler.post(new Runnable() {  
			@Override
			public void run() {
				// Prepends, so the newest message appears at the top.
				outputTextView.setText(message+"\n"+outputTextView.getText()); 
			}
		});
	}

}
