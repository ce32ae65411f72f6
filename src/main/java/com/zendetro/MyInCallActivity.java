/*
 * Runs the in-call screen for an active SIP call through LinphoneManager. It shows the other
 * party's number, the name and avatar found by StructureDao, and buttons for hang-up, speaker and
 * the numpad. A call-state listener is added in onResume and removed in onPause, and it closes the
 * screen once the call count reaches zero. The shared NetMonitorUtil window is hidden while this
 * screen is in front and made visible in onPause while calls remain. The window flags let the
 * screen show over the lock screen and stay on.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.TreeNode;
import com.zendetro.ui.CircleImageView;
import com.zendetro.ui.Numpad;
import com.zendetro.utils.Logger;
import com.zendetro.utils.NetMonitorUtil;
import com.zendetro.utils.Server;
import com.zendetro.utils.SipUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

public class MyInCallActivity extends Activity implements View.OnClickListener{

	private TextView tv_name;
	private final String TAG = "MyInCallActivity";
	private StructureDao structureDao;
	private Numpad numPad ;
	private CircleImageView circle_imageview;
	private String num;
	private TextView tv_num;
	private MyInCallActivity instance;
	/**
	 * Static and built from the application context, so every instance of this screen drives the
	 * same window.
	 */
	private static NetMonitorUtil netmonitor;
	/**
	 * Starts false to match the receiver routing set in onCreate; toggleSpeaker keeps the two in
	 * step.
	 */
	private boolean isSpeakerEnabled = false ;
	private Button bn_speaker ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                               WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Logger.e(TAG,"悬浮窗oncreate");
		setContentView(R.layout.my_incall);
		LinphoneManager.getInstance().routeAudioToReceiver() ;
		netmonitor = NetMonitorUtil.getNetMonitorUtil(getApplicationContext());
		netmonitor.setVisible(View.INVISIBLE);
		num = getIntent().getStringExtra("num");
		instance = this ;
		circle_imageview = (CircleImageView) findViewById(R.id.circle_imageview);
		tv_num = (TextView) findViewById(R.id.tv_num);
		bn_hangup = (Button) findViewById(R.id.bn_hangup);
		bn_hangup.setOnClickListener(this);
		bn_speaker = (Button) findViewById(R.id.bn_speaker);
		bn_hide = (Button) findViewById(R.id.bn_hide);
		numPad = (Numpad) findViewById(R.id.numpad);
		
		bn_speaker.setOnClickListener(this);
		bn_hide.setOnClickListener(this);
		
		
		structureDao = new StructureDao(getApplicationContext());
		tv_name = (TextView) findViewById(R.id.tv_name);
		// num+"" passes the text "null" when no number was given. The Server.SIPADDTOU prefix is
		// stripped only for numbers SipUtil does not know, and the stripped number is also what
		// the name lookup uses.
		boolean exists = SipUtil.isExists(num+"");
		if (!TextUtils.isEmpty(num)) {
			Logger.e("", "去掉显示加拨字头"+Server.SIPADDTOU);
			if (!exists) {
				if (num.startsWith(Server.SIPADDTOU)) {
					num = num.substring(Server.SIPADDTOU.length() , num.length());
				}
			}
			tv_num.setText(num);
			}
		
		final TreeNode node = structureDao.findNodeBysip(num);
		// A null avatar or "-1" skips loading, so the image view keeps its layout default.
		if (node != null && node.getAvatar()!=null && !node.getAvatar().equals("-1")) {
			ImageLoader.getInstance().displayImage(Server.HTTP+"/otm/avator/" + node.getAvatar() , circle_imageview, new ImageLoadingListener() {
				

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					// Sex 1 picks the male placeholder; any other value picks the female one.
					if (node.getSex() == 1) {
						circle_imageview.setImageResource(R.drawable.male);
					}else{
						circle_imageview.setImageResource(R.drawable.female);
					}
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});

		}
		if (node != null && node.getName() != null) {
			Logger.i("MyInCallActivity", "获得的 姓名是：" + node.getName());
			tv_name.setText(node.getName());
		}else{
			tv_name.setText("未知");
		}
		// Closes the screen when no calls remain. It only acts while registered, between onResume
		// and onPause.
		mListener = new LinphoneCoreListenerBase() {
			public void callState(LinphoneCore lc, LinphoneCall call,LinphoneCall.State cstate, String message) {
				if (LinphoneManager.getLc().getCallsNb() == 0) {
					Logger.e(TAG, "悬浮窗对方挂断了");
					if (netmonitor != null) {
						netmonitor.setVisible(View.INVISIBLE);
					}
					
					
					finish();
					
				}
			}
		};
		
	}
	private Button bn_hide;
	private Button bn_hangup;
	private void hangUp(){
		if (netmonitor != null) {
			netmonitor.setVisible(View.INVISIBLE);
		}
		
		LinphoneCore lc = LinphoneManager.getLc();
		LinphoneCall currentCall = lc.getCurrentCall();
		Logger.e(TAG, "currentCall:"+currentCall);
		// Only the last branch closes the screen directly. After ending a single call or a
		// conference, closing waits for the listener to see a call count of zero.
		if (currentCall != null) {
			lc.terminateCall(currentCall);
		}else if (lc.isInConference()) {
			lc.terminateConference();
		}else{
			lc.terminateAllCalls();
			finish();
		}
	}
	private LinphoneCoreListenerBase mListener;
	@Override
	protected void onNewIntent(Intent intent) {
		Logger.e(TAG,"悬浮窗onNewIntent");
		// Android pauses the activity before delivering a new intent, so the old listener has
		// already been removed, and onResume adds this replacement.
		mListener = new LinphoneCoreListenerBase() {
			public void callState(LinphoneCore lc, LinphoneCall call,LinphoneCall.State cstate, String message) {
				if (LinphoneManager.getLc().getCallsNb() == 0) {
					if (netmonitor != null) {
						netmonitor.setVisible(View.INVISIBLE);
					}
					
					finish();
				}
			}
		};
		super.onNewIntent(intent);
	}

	protected void onResume() {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.addListener(mListener);
		}
		super.onResume();
		if (netmonitor != null) {
			netmonitor.setVisible(View.INVISIBLE);
		}
		
		
		
		
		// After a 300 ms delay, if no call is left, this runs the hang-up button path (a call paused
		// by a GSM call is kept).
		new Thread(){
			public void run() {
				try {
					Thread.sleep(300);
					// The sleep stays off the main thread. performClick is posted back to the main
					// thread because it touches views.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
							if (lc != null && lc.getCallsNb() == 0) {
								bn_hangup.performClick();	
							}
							
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			};
		}.start();
		
	}

	
	protected void onPause() {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			// Removed before super, so no call-state callback can finish the screen while it is in
			// the background.
			lc.removeListener(mListener);
		}
		super.onPause();
		// The proximity sensor is stopped for audio-only calls and also when there is no current
		// call.
		if (!isVideoEnabled(LinphoneManager.getLc().getCurrentCall())) {
			LinphoneManager.stopProximitySensorForActivity(this);
		}
		if (LinphoneManager.getLc().getCallsNb() != 0) {
			if (netmonitor != null) {
				netmonitor.setVisible(View.VISIBLE);
			}
		}

	}
	
	private boolean isVideoEnabled(LinphoneCall call) {
		if (call != null) {
			return call.getCurrentParamsCopy().getVideoEnabled();
		}
		return false;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true when LinphoneUtils consumes the key as a volume change or as a back press
		// that goes home; other keys get the default handling.
		if (!LinphoneUtils.onKeyVolumeAdjust(keyCode) && !LinphoneUtils.onKeyBackGoHome(this, keyCode, event)) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	protected void onDestroy() {
		LinphoneManager.getInstance().changeStatusToOnline();
		super.onDestroy();
		if (netmonitor != null) {
			netmonitor.setVisible(View.INVISIBLE);
		}
		
		
	}
	
	private void toggleSpeaker(){
		isSpeakerEnabled = !isSpeakerEnabled;
		if(isSpeakerEnabled){
			bn_speaker.setBackgroundResource(R.drawable.mine_callui_handsfree_selected_xhdpi) ;
			LinphoneManager.getInstance().routeAudioToSpeaker();
			// Enabling also turns the core's speaker on, while disabling only routes audio back to
			// the receiver.
			LinphoneManager.getLc().enableSpeaker(isSpeakerEnabled) ;
		}else{
			bn_speaker.setBackgroundResource(R.drawable.mine_callui_handsfree_def_xhdpi) ;
			LinphoneManager.getInstance().routeAudioToReceiver();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_hide:
			// isShown is also false when an ancestor is hidden, in which case the numpad is made
			// visible.
			if (numPad.isShown()) {
				numPad.setVisibility(View.INVISIBLE);
			}else{
				numPad.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.bn_hangup:
			hangUp();
			break ;
		case R.id.bn_speaker:
			toggleSpeaker() ;
			
			break;
		}
		
	}


	
	
}
