/*
 * Entry screen that sets up the server configuration and then hands off to LoginActivity. On the
 * very first run it writes default server settings to the config preferences and waits for the
 * user. On later runs it either connects at once or, when launched with the flag extra set, shows
 * the server-settings buttons. A five-page guide pager, shown on first open, can also end in
 * connected(), which copies the stored addresses into Server's static fields and starts login. The
 * back key closes the push connection, stops its service and ends the process.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetro.adapter.MyViewPagerAdapter;
import com.zendetro.packet.controller.PtmConnectorManager;
import com.zendetro.packet.service.PtmPushService;
import com.zendetro.packet.utils.FileUtils;
import com.zendetro.utils.Logger;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity implements View.OnClickListener{
	
	private final String TAG = SplashActivity.class.getSimpleName();
	private RelativeLayout rl_splash; //splash_layout
	private RelativeLayout ll_splash; //splash_layout
	private Thread thread;
	private boolean isFirst = true; // splash是否是第一次请求
	private boolean loginflag;// 为 true 时显示服务器设置
	private boolean firstLogin;// 标记第一次进入这个版本软件
	private boolean sipFirstLogin;
	private Button bn_setting;
	private Button bn_next;
	private LinearLayout ll_setting;
	private SharedPreferences sp;
	
	private ViewPager viewPager;
	private boolean isFirstOpen ;//判断是否是第一次打开软件，如果是则显示第一个引导页
	private boolean splashIsShow = true;//判断SplashActivity是否显示
	
	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private TextView tv_version;
	private FrameLayout fl_splash;
	private TextView tv_msg;
	
	private LinphonePreferences mPrefs;
	private Handler handler;

	/**
	 * Message 0 runs connected() and message 1 reports that SIP server info could not be fetched;
	 * other codes are ignored.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				connected();
				break;
			case 1:
				ViewUtils.showToast(SplashActivity.this, "获取服务器sip服务器信息失败");
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_splash_view);
		// When flag is true, the settings row is shown instead of connecting automatically.
		loginflag = getIntent().getBooleanExtra("flag", false);
		
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();

		FileUtils.initPath();
		
    	//不保存用户名密码
    	UserInfo.userId = "";
    	// Cleared at every launch, so the login screen never starts with the previous session's
    	// static user id and password.
    	UserInfo.password = "";
    	
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		firstLogin = sp.getBoolean("firstlogin", true);
		sipFirstLogin = sp.getBoolean("sipFirstLogin", true);
		rl_splash = (RelativeLayout) findViewById(R.id.rl_splash);
		ll_splash = (RelativeLayout) findViewById(R.id.ll_splash1);
		fl_splash = (FrameLayout) findViewById(R.id.fl_splash);
		tv_msg = (TextView) findViewById(R.id.tv_msg);

		bn_setting = (Button) findViewById(R.id.bn_setting);
		bn_next = (Button) findViewById(R.id.bn_next);
		ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tv_version = (TextView) findViewById(R.id.tv_version);
		dot1 = (ImageView) findViewById(R.id.dot1);
		dot2 = (ImageView) findViewById(R.id.dot2);
		dot3 = (ImageView) findViewById(R.id.dot3);

		// The first run seeds the config preferences and Server with a fixed default address
		// (ports 8222 and 8080) but does not connect; the user moves on through bn_next or the
		// guide pager.
		if (firstLogin) { // 第一次使用隐藏测试功能
			ll_setting.setVisibility(View.GONE);
			edit.putBoolean("firstlogin", false);
			edit.putString("server_ip", "203.0.113.10");
			edit.putString("server_port", "8222");
			edit.putString("http_ip", "203.0.113.10");
			edit.putString("http_port", "8080");
			edit.commit();
			Server.IP = "203.0.113.10";
			Server.PORT = 8222;
			Server.HTTP = "http://203.0.113.10:8080/";
			
		} else {
			// Launches without the flag go straight to connected(), which finishes this activity
			// while onCreate is still running.
			if (!loginflag) {
				ll_setting.setVisibility(View.GONE);
				connected();
			} else {
				ll_setting.setVisibility(View.VISIBLE);
			}
		}
		
		tv_version.setText("版本号v"+getVersion());
		// isFirstOpen defaults to true when the key is absent, so the guide is shown until false
		// is stored under isFirstOpen.
		isFirstOpen = sp.getBoolean("isFirstOpen", true);
		if(isFirstOpen){ //第一次打开软件，显示引导页
			List<View> viewList = new ArrayList<View>();
			View splash1 = View.inflate(this, R.layout.splash_view1, null);
			View splash2 = View.inflate(this, R.layout.splash_view2, null);
			View splash3 = View.inflate(this, R.layout.splash_view3, null);
			View splash4 = View.inflate(this, R.layout.splash_view4, null);
			View splash5 = View.inflate(this, R.layout.splash_view5, null);
			viewList.add(splash1);
			viewList.add(splash2);
			viewList.add(splash3);
			viewList.add(splash4);
			viewList.add(splash5);
			// The adapter's finish callback is how the guide exits into connected().
			viewPager.setAdapter(new MyViewPagerAdapter(this, viewList, fl_splash,ll_splash,new MyViewPagerAdapter.PagecallBack() {
				
				@Override
				public void finish() {
					connected();
					
				}
			}));
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
					// Five pages share three dots. Pages 0 to 2 each light their own dot, while
					// pages 3 and 4 fall to default and keep whichever dot was lit; for example,
					// swiping from page 2 to page 3 leaves dot3 lit.
					switch (arg0) {
					case 0:
						dot1.setImageResource(R.drawable.dot_pressed);
						dot2.setImageResource(R.drawable.dot_normal);
						dot3.setImageResource(R.drawable.dot_normal);
						break;
					case 1:
						dot1.setImageResource(R.drawable.dot_normal);
						dot2.setImageResource(R.drawable.dot_pressed);
						dot3.setImageResource(R.drawable.dot_normal);
						break;
					case 2:
						dot1.setImageResource(R.drawable.dot_normal);
						dot2.setImageResource(R.drawable.dot_normal);
						dot3.setImageResource(R.drawable.dot_pressed);
						break;

					default:
						break;
					}
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			fl_splash.setVisibility(View.VISIBLE);
		}else{ //不是第一次打开软件
			// Without the guide, the splash fades from 10% to full opacity over 2000 ms.
			AlphaAnimation aa = new AlphaAnimation(0.1f,1.0f);
			aa.setDuration(2000);
			rl_splash.startAnimation(aa);
			
		}
		bn_next.setOnClickListener(this);
		bn_setting.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the whole app rather than just this screen: it closes the push connection if
		// one is open, stops PtmPushService and then calls System.exit(0). Returning true consumes
		// the key.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			finish();
			if(PtmConnectorManager.isConnected())
				PtmConnectorManager.disconnection();
			Intent intent = new Intent(this,
					PtmPushService.class);
			stopService(intent);
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		splashIsShow = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Settings opens SettingServerActivity without finishing this one, so the user returns
		// here after editing.
		case R.id.bn_setting:
			Intent intent = new Intent(SplashActivity.this,
					SettingServerActivity.class);
			startActivity(intent);
			break;

		case R.id.bn_next:
			// bn_next needs a network connection; without one it shows a toast and stays on this
			// screen.
			if(!NetUtils.isNetworkConnected(SplashActivity.this)){
				ViewUtils.showToast(SplashActivity.this, "您尚未开启网络");
				return;
			}
			connected();
			break;

		default:
			break;
		}

	}
	/**
	 * Polls LinphoneService.isReady() every 30 ms on a background thread, then posts
	 * onServiceReady and the SIP account deletion to handler. An interrupt during the sleep
	 * surfaces as a RuntimeException.
	 */
	private class ServiceWaitThread extends Thread {
		@Override
		public void run() {
			while (!LinphoneService.isReady()) {
				try {
					sleep(30);
				} catch (InterruptedException e) {
					throw new RuntimeException(
							"waiting thread sleep() has been interrupted");
				}
			}
			// Service ready
			handler.post(new Runnable() {
				@Override
				public void run() {
					onServiceReady();
					
					mPrefs = LinphonePreferences.instance();
					int count = mPrefs.getAccountCount();
					Logger.e("SplashActivity", "sip账号数量清空"+count);
					for (int x = 0; x < count ; x++) {
						mPrefs.deleteAccount(x);
					}
					
				}
			});
			thread = null;
		}
	}

	/**
	 * Resolves the server endpoints from config and launches login. If any of the four values is
	 * empty, all six keys, SIP included, are overwritten with a second fixed default address and
	 * then read back.
	 */
	private void connected() {

		SharedPreferences sp = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		//获取服务器ip
		String ip =  sp.getString("server_ip", "");
		String port =  sp.getString("server_port", "");
		String httpIp =  sp.getString("http_ip", "");
		String httpPort =  sp.getString("http_port", "");
		
		
		if(TextUtils.isEmpty(ip) || TextUtils.isEmpty(port) || TextUtils.isEmpty(httpIp) || TextUtils.isEmpty(httpPort)){
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("server_ip", "203.0.113.11");// 服务端ip
			edit.putString("server_port", "8222");// 服务端口号
			edit.putString("http_ip", "203.0.113.11");// 服务端ip
			edit.putString("http_port", "8080");// 服务端端口号
			edit.putString("sip_ip", "203.0.113.11");// 服务端ip
			edit.putString("sip_port", "9060");// 服务端口号
			edit.commit();
			ip =  sp.getString("server_ip", "");
			port =  sp.getString("server_port", "");
			httpIp =  sp.getString("http_ip", "");
			httpPort =  sp.getString("http_port", "");
		}
		Server.IP = ip;
		Server.PORT = Integer.parseInt(port);
		Server.HTTP = "http://" + httpIp +":"+httpPort;
		
		
		tv_msg.setVisibility(View.VISIBLE);
		tv_msg.setText("正在连接服务器……");
		isFirst = false;
		
		Intent intent = new Intent(SplashActivity.this,
				LoginActivity.class);
		startActivity(intent);
		// finish() follows startActivity so that pressing back in login does not return here; the
		// line after it still runs on the finishing activity.
		finish();

		bn_next.setClickable(false);
	}
	
	/**
	 * Returns this package's versionName, or an empty string when the package lookup fails, which
	 * leaves the label as just v.
	 */
	public  String  getVersion()
    {
        PackageManager pm = getPackageManager();
        String version = "";
       
        try
        {
            PackageInfo packinfo = pm.getPackageInfo(getPackageName(),0);
            version = packinfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
        return version;
    }
	   /**
	    * Empty body: the ready step posted by ServiceWaitThread consists only of the account
	    * deletion that follows this call.
	    */
	   private void onServiceReady() {
	   }
}
