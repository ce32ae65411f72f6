/*
 * Shows an about screen with the app's version name, read from the package manager and prefixed
 * with "v", plus a button that starts a phone call to a fixed number through an ACTION_CALL
 * intent.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends Activity{
	
	private TextView tv_version;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);
		tv_version = (TextView) findViewById(R.id.about_tv_version);
		Button call_phone = (Button) findViewById(R.id.call_phone);
		
		// If getVersion cannot find the package, the name stays empty and the label shows just
		// "v".
		tv_version.setText("v"+getVersion());
		call_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callPhone();
			}
		});
	}
	
	public String getVersion() {  
        PackageManager pm = getPackageManager();        
           
        String versionName = "";  
           
        try {      
            // Flags of 0 ask for no extra package details, since only versionName is read.
            PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);  
            versionName = packinfo.versionName;            
           
        } catch (PackageManager.NameNotFoundException e) {      
            e.printStackTrace();        
        }     
           
        return versionName;      
    }  
	
	private void callPhone() {
		Intent intent = new Intent();
		// ACTION_CALL places the call straight away instead of opening the dialer with the number
		// filled in.
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:4000000000"));
		startActivity(intent);
	}
	
}
