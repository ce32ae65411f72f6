/*
 * Rebuilds the SIP account. It deletes every account in LinphonePreferences, reads the user,
 * password, server and port from the "config" shared preferences, and saves a new account through
 * AccountBuilder, adding push parameters when push is enabled.
 */
package com.zendetro.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zendetro.LinphoneManager;
import com.zendetro.LinphonePreferences;
import com.zendetro.R;

import org.linphone.core.LinphoneCoreException;

/**
 * sip信息重连
 */
public class LinphoneDoctor {
    public static void repairSIP(Context context) {
        LinphonePreferences mPrefs = LinphonePreferences.instance();
        int count = mPrefs.getAccountCount();
        // Deleting from the last index down keeps the indexes of the accounts not yet deleted
        // unchanged.
        for (int x = count - 1; x >= 0; x--)
        {
            mPrefs.deleteAccount(x);
        }
        String userAccount = context.getSharedPreferences("config", Context.MODE_PRIVATE)
                .getString("sip_account", "");
        String password = context.getSharedPreferences("config", Context.MODE_PRIVATE)
                .getString("sip_password", "");
        String domain = context.getSharedPreferences("config", Context.MODE_PRIVATE)
                .getString("sip_ip", "203.0.113.10:9060");
        String port = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("sip_port", "");
        // The port is added only when the domain has no colon: "host" with port "5060" becomes
        // "host:5060", while the default domain already carries a port and is kept as is.
        if (!TextUtils.isEmpty(port) && domain.indexOf(':') < 0) {
            domain = domain + ":" + port;
        }
        Logger.e("", "sip服务器重连" + domain);

        // Nothing is saved unless the account and password are non-empty and the core is running,
        // but the old accounts have been removed either way.
        if (!TextUtils.isEmpty(userAccount) && !TextUtils.isEmpty(password) && LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            LinphonePreferences.AccountBuilder builder = new LinphonePreferences.AccountBuilder(LinphoneManager.getLc())
                    .setUsername(userAccount)
                    .setDomain(domain)
                    .setPassword(password);

            String regId = mPrefs.getPushNotificationRegistrationID();
            String appId = context.getString(R.string.push_sender_id);

            if (regId != null && mPrefs.isPushNotificationEnabled()) {
                String contactInfos = "app-id=" + appId + ";pn-type=google;pn-tok=" + regId;
                builder.setContactParameters(contactInfos);
            }

            try {
                // A failed save is only printed, so the method returns normally with no account
                // configured.
                builder.saveNewAccount();
            } catch (LinphoneCoreException e) {
                e.printStackTrace();
            }
        }
    }
}
