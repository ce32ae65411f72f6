/*
 * Reads and writes SIP accounts, kept as the core's proxy configs, and app settings in the [app]
 * section. Settings go through getConfig, which uses the running core's config and otherwise opens
 * the .linphonerc file in the app's files directory. So setContext must be called before settings
 * can work while the core is down. Account methods act only on a running core and otherwise do
 * nothing or report zero. AccountBuilder collects fields through chained setters and writes them
 * all in saveNewAccount.
 */
package com.zendetro;

import android.content.Context;
import android.text.TextUtils;

import com.zendetro.utils.Logger;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.LpConfig;

/**
 * sip账号（内核的proxy config）和linphone设置（.linphonerc的[app]段）的读写。
 */
public class LinphonePreferences {
	private static final String TAG = "LinphonePreferences";
	/**
	 * Lazily created singleton; instance() is synchronized, so concurrent first calls build only
	 * one object.
	 */
	private static LinphonePreferences instance;
	private Context mContext;

	public static synchronized LinphonePreferences instance() {
		if (instance == null) {
			instance = new LinphonePreferences();
		}
		return instance;
	}

	private LinphonePreferences() {
	}

	/** 内核未启动时用它找到.linphonerc */
	public void setContext(Context c) {
		// Holding the application context keeps the singleton from retaining a short-lived
		// Activity or Service.
		mContext = c.getApplicationContext();
	}

	private LinphoneCore getLc() {
		// Null when the manager has been destroyed or was never created; every account method
		// checks this first.
		return LinphoneManager.getLcIfManagerNotDestroyedOrNull();
	}

	/** 内核的配置；内核未启动时直接读写.linphonerc文件；都没有时为null */
	private LpConfig getConfig() {
		LinphoneCore lc = getLc();
		if (lc != null) {
			return lc.getConfig();
		}
		if (mContext != null) {
			// When the core is not running, every call opens a fresh LpConfig over the file.
			return LinphoneCoreFactory.instance().createLpConfig(mContext.getFilesDir().getAbsolutePath() + "/.linphonerc");
		}
		return null;
	}

	// ---- 账号

	public int getAccountCount() {
		LinphoneCore lc = getLc();
		// Reports zero while the core is down, even if accounts exist in the file.
		return lc == null ? 0 : lc.getProxyConfigList().length;
	}

	/** 删除第n个账号和它的认证信息；其余账号中的第一个成为默认账号 */
	public void deleteAccount(int n) {
		LinphoneCore lc = getLc();
		if (lc == null) {
			return;
		}
		LinphoneProxyConfig[] cfgs = lc.getProxyConfigList();
		// Out-of-range indexes, negatives included, are ignored silently.
		if (n < 0 || n >= cfgs.length) {
			return;
		}
		// cfgs still holds the removed config after this, so its identity and realm can still be
		// read below.
		lc.removeProxyConfig(cfgs[n]);
		try {
			LinphoneAddress identity = LinphoneCoreFactory.instance().createLinphoneAddress(cfgs[n].getIdentity());
			// The auth info is matched by user and domain parsed from the identity plus the
			// config's realm; for example, sip:1001@host gives user 1001 and domain host.
			LinphoneAuthInfo authInfo = lc.findAuthInfo(identity.getUserName(), cfgs[n].getRealm(), identity.getDomain());
			if (authInfo != null) {
				lc.removeAuthInfo(authInfo);
			}
		} catch (LinphoneCoreException e) {
			// A bad identity only skips removing the auth info; the proxy config is already gone
			// and default selection still runs.
			Logger.e(TAG, "账号地址无效:" + cfgs[n].getIdentity());
		}
		// The list is read again after removal so that cfgs[0] is one of the remaining accounts.
		cfgs = lc.getProxyConfigList();
		// A default is set only when none is set; if another account is already the default, it
		// stays.
		if (lc.getDefaultProxyConfig() == null && cfgs.length > 0) {
			lc.setDefaultProxyConfig(cfgs[0]);
		}
	}

	// ---- 设置

	public boolean areAnimationsEnabled() {
		LpConfig config = getConfig();
		// True both when the key is absent and when no config is available.
		return config == null || config.getBool("app", "animations", true);
	}

	/** GCM注册id，没有时为null */
	public String getPushNotificationRegistrationID() {
		LpConfig config = getConfig();
		// Null both without a config and when the key has never been written.
		return config == null ? null : config.getString("app", "push_notification_regid", null);
	}

	public void setPushNotificationRegistrationID(String regId) {
		LpConfig config = getConfig();
		if (config == null) {
			Logger.e(TAG, "没有linphone配置，推送id未保存");
			return;
		}
		config.setString("app", "push_notification_regid", regId);
	}

	public boolean isPushNotificationEnabled() {
		LpConfig config = getConfig();
		// As with animations, a missing config or key counts as enabled.
		return config == null || config.getBool("app", "push_notification", true);
	}

	/**
	 * 新建一个sip账号：身份sip:用户名@域，代理sip:域，开启注册并设为默认账号。
	 */
	public static class AccountBuilder {
		/**
		 * The core the account is added to; it must be non-null by the time saveNewAccount runs.
		 */
		private final LinphoneCore lc;
		private String tempUsername;
		private String tempPassword;
		private String tempDomain;
		private String tempContactParameters;

		public AccountBuilder(LinphoneCore lc) {
			this.lc = lc;
		}

		public AccountBuilder setUsername(String username) {
			tempUsername = username;
			return this;
		}

		public AccountBuilder setPassword(String password) {
			tempPassword = password;
			return this;
		}

		/** 服务器地址，可带端口，如 203.0.113.10:9060 */
		public AccountBuilder setDomain(String domain) {
			tempDomain = domain;
			return this;
		}

		public AccountBuilder setContactParameters(String contactParameters) {
			tempContactParameters = contactParameters;
			return this;
		}

		public void saveNewAccount() throws LinphoneCoreException {
			// Username and domain are required; the password may be null or empty and is passed on
			// as given.
			if (TextUtils.isEmpty(tempUsername) || TextUtils.isEmpty(tempDomain)) {
				Logger.e(TAG, "sip账号或服务器地址为空，账号未保存");
				return;
			}
			String identity = "sip:" + tempUsername + "@" + tempDomain;
			String proxy = "sip:" + tempDomain;
			// The route argument is null and the final true enables registration.
			LinphoneProxyConfig prxCfg = lc.createProxyConfig(identity, proxy, null, true);
			if (tempContactParameters != null) {
				prxCfg.setContactParameters(tempContactParameters);
			}
			// Userid, ha1 and realm are left null, so the entry is keyed by username and domain.
			LinphoneAuthInfo authInfo = LinphoneCoreFactory.instance().createAuthInfo(tempUsername, null, tempPassword,
					null, null, tempDomain);
			// The config is added to the core before it is made the default.
			lc.addProxyConfig(prxCfg);
			lc.addAuthInfo(authInfo);
			lc.setDefaultProxyConfig(prxCfg);
		}
	}
}
