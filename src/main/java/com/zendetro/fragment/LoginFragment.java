/*
 * Drives an animated login screen. onCreate builds a striped shader, and onCreateView wires the
 * views and, after 200 ms, slides the form into place. Pressing login hides the keyboard and plays
 * an animation that moves the top panel down and fades the form out. When that animation ends, the
 * progress wheel spins and the entered username and password are compared with a fixed pair. Two
 * seconds later mHandler either opens MainFragmentActivity and finishes this activity, or shows an
 * error toast and plays the reverse animation. While typing, the avatar switches when the username
 * matches.
 */
package com.zendetro.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zendetro.MainFragmentActivity;
import com.zendetro.R;
import com.zendetro.ui.BootstrapCircleThumbnail;
import com.zendetro.ui.ProgressWheel;

public class LoginFragment extends Fragment{
	/**
	 * Message codes for mHandler: INIT_ANIMATION is posted from onCreateView, and GO_BACK or
	 * GO_HOME is posted when the login animation ends.
	 */
	private static final int INIT_ANIMATION=1;
	private static final int GO_BACK=2;
	private static final int GO_HOME=3;
	private RelativeLayout rl_login_bg;
	private RelativeLayout rl_login_top;
	private BootstrapCircleThumbnail imageview;
	private EditText et_username;
	private EditText et_password;
	private Button bn_login;
	private ProgressWheel progressBar;
	private AlphaAnimation alphaAnimation;
	private LinearLayout linear;
	private View view;
	/**
	 * Built once in onCreate and applied to the progress wheel's rim each time the login animation
	 * ends.
	 */
	private BitmapShader shader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShapeDrawable mDrawable = new ShapeDrawable(new RectShape());
		// 8x1 striped pattern used as the progress wheel's rim
		int[] colors = {0xFF8E8E8E,0xFF8E8E8E,0xFF8E8E8E,0xFF8E8E8E,0xFF8E8E8E,0xFFFFFFFF,0xFFFFFFFF,0xFFFFFFFF};	
		// Five grey pixels followed by three white ones, tiled with REPEAT on both axes, so the
		// rim repeats that stripe every 8 pixels.
		Bitmap bm = Bitmap.createBitmap(colors, 8, 1, Bitmap.Config.ARGB_8888);
		shader = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.login_view, null);
		init();	
		initAnimation();
		// The form stays hidden until startInitAnimator makes it visible 200 ms from now.
		mHandler.sendEmptyMessageDelayed(INIT_ANIMATION,200);
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// the delayed messages need the activity, which is gone now
		mHandler.removeCallbacksAndMessages(null);
	}
	/**
	 * goBack and goHome both run after a delay and need the fragment to still be attached to its
	 * activity; onDestroy drops them.
	 */
	private Handler mHandler=new Handler(){
		// A Handler created with no arguments uses the looper of the thread that creates the
		// fragment, so these callbacks run on that thread.
		public void handleMessage(Message msg) {
			switch(msg.what){
			case INIT_ANIMATION:
				startInitAnimator();
				break;
			case GO_BACK:
				goBack();
				break;
			case GO_HOME:
				goHome();
				break;
			}
		};
	};
	/**
	 * Fades the avatar from half to full opacity over 400 ms and is replayed each time the
	 * username matches.
	 */
	private void initAnimation() {
		alphaAnimation=new AlphaAnimation(0.5f, 1f);
		alphaAnimation.setDuration(400);
	}
	/**
	 * Hides the wheel and then plays startBackAnimation, so the form comes back after a failed
	 * login.
	 */
	protected void goBack() {
		Toast.makeText(getActivity(), "密码不正确！登入失败", Toast.LENGTH_SHORT).show();
		progressBar.setVisibility(ProgressWheel.GONE);
		progressBar.stopSpinning();
		startBackAnimation();	
	}
	@SuppressLint("NewApi")
	private void startInitAnimator() {
		AnimatorSet mAnimatorSet=new AnimatorSet();
		linear.setVisibility(View.VISIBLE);
		// Absolute screen positions: the form moves from y 700 to y 400 over 1000 ms, slowing as
		// it arrives.
		ObjectAnimator secondAnimator=ObjectAnimator.ofFloat(linear, View.Y,700,400);
		mAnimatorSet.play(secondAnimator);
		mAnimatorSet.setDuration(1000);
		mAnimatorSet.setInterpolator(new DecelerateInterpolator());
		mAnimatorSet.start();	   
	}
	@SuppressLint("NewApi")
	private void startBackAnimation(){
		AnimatorSet mAnimatorSet=new AnimatorSet();
		// Reverses startLoginAnimation: the top panel returns from y 450 to 0 while the form and
		// button fade back in.
		ObjectAnimator firstAnimator=ObjectAnimator.ofFloat(rl_login_top, View.Y,450,0);
		ObjectAnimator secondAnimator=ObjectAnimator.ofFloat(linear, View.ALPHA,0f,1f);
		ObjectAnimator thirdAnimator=ObjectAnimator.ofFloat(bn_login, View.ALPHA,0f,1f);
		mAnimatorSet.play(firstAnimator).with(secondAnimator).with(thirdAnimator);
		mAnimatorSet.setDuration(1000);
		mAnimatorSet.setInterpolator(new DecelerateInterpolator());
		mAnimatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {	
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {	
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		mAnimatorSet.start();
	}
	protected void goHome() {
		Intent intent =new Intent(getActivity(), MainFragmentActivity.class);
		startActivity(intent);
		// The fade transition has to be set right after startActivity to take effect, and finish
		// removes the login screen from the back stack.
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		getActivity().finish();	
	}
	@SuppressLint("NewApi")
	protected void startLoginAnimation() {
		AnimatorSet mAnimatorSet=new AnimatorSet();
		// Over 1000 ms the top panel moves from y 0 to 450 while the form and button fade out.
		ObjectAnimator firstAnimator=ObjectAnimator.ofFloat(rl_login_top, View.Y,0,450);
		ObjectAnimator secondAnimator=ObjectAnimator.ofFloat(linear, View.ALPHA,1f,0f);
		ObjectAnimator thirdAnimator=ObjectAnimator.ofFloat(bn_login, View.ALPHA,1f,0f);
		mAnimatorSet.play(firstAnimator).with(secondAnimator).with(thirdAnimator);
		mAnimatorSet.setDuration(1000);
		mAnimatorSet.setInterpolator(new DecelerateInterpolator());
		mAnimatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@SuppressLint("NewApi")
			@Override
			public void onAnimationEnd(Animator animation) {
				// The wheel starts only after the panel has finished moving.
				progressBar.setRimShader(shader);
				progressBar.spin();
				progressBar.setVisibility(ProgressWheel.VISIBLE);
				String password=et_password.getText().toString();
				// The fields are read when the animation ends, not when the button was pressed,
				// and either result is acted on 2000 ms later through mHandler.
				if(et_username.getText().toString().equals("demouser")&&password.equals("123")){
					mHandler.sendEmptyMessageDelayed(GO_HOME, 2000);	
				}else{		
					mHandler.sendEmptyMessageDelayed(GO_BACK, 2000);	
				}	
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		mAnimatorSet.start();
	}
	private void init() {		
		rl_login_bg=(RelativeLayout) view.findViewById(R.id.rl_login_bg);	
		rl_login_top=(RelativeLayout) view.findViewById(R.id.rl_login_top);
		imageview=(BootstrapCircleThumbnail) view.findViewById(R.id.imageview);
		progressBar=(ProgressWheel) view.findViewById(R.id.progressBar);
		linear=(LinearLayout) view.findViewById(R.id.linear);
		et_username=(EditText) view.findViewById(R.id.et_username);
		et_password=(EditText) view.findViewById(R.id.et_password);
		bn_login=(Button) view.findViewById(R.id.bn_login);
		// Default avatar, restored by the watcher whenever the username stops matching.
		imageview.setImage(R.drawable.title_icon);
		bn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the form animates away.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				startLoginAnimation();
			}
		});
		et_username.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only an exact match swaps in the personal avatar and fades it in, and every
				// other text shows the default icon.
				if(et_username.getText().toString().equals("demouser")){
					imageview.setImage(R.drawable.myface);
					imageview.startAnimation(alphaAnimation);
				}else{
					imageview.setImage(R.drawable.title_icon);
				}
			}
		});
	}
	
}
