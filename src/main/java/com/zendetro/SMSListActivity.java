/*
 * Shows the messages of one SMS thread. The thread id comes from the intent (0 if missing) and
 * goes to SmsProvider.querySmsByThreadId together with the handler. The handler expects msg.obj to
 * be an ArrayList of SMSBean, builds a ClientSMSListAdapter from it and scrolls to the bottom.
 */
package com.zendetro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.adapter.ClientSMSListAdapter;
import com.zendetro.domain.SMSBean;
import com.zendetro.engine.SmsProvider;

import java.util.ArrayList;

public class SMSListActivity extends Activity implements View.OnClickListener  {
    private static final String TAG = "NewSMSActivity";
    
    private ListView lv_sms_info;
    private TextView tv_new_sms_name;
    private ImageView iv_back;
    
    private String name;
    private String address;
    private int threadId;
    
    private ArrayList<SMSBean> list;

	private ClientSMSListAdapter adapter;

	
	 /**
	  * Created on the main thread, so the list is built on the UI thread; each message replaces
	  * both the list and the adapter.
	  */
	 private Handler handler = new Handler() {
	    	public void handleMessage(Message msg) {
	    		list = (ArrayList<SMSBean>) msg.obj;
	    		adapter = new ClientSMSListAdapter(getApplicationContext(),list,lv_sms_info);
	    		lv_sms_info.setAdapter(adapter);
	    		// Passing list.size() as the position moves the view to the last row.
	    		lv_sms_info.setSelection(list.size());
	    	};
	    };

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_info_view);
        
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_sms_info = (ListView) findViewById(R.id.lv_sms_info);
        tv_new_sms_name = (TextView) findViewById(R.id.tv_new_sms_name);
        
        address = getIntent().getStringExtra("address");
        name = getIntent().getStringExtra("name");
        threadId= getIntent().getIntExtra("threadId", 0);
        tv_new_sms_name.setText(name);
        
        // The handler, not a return value, carries the query result back to this screen.
        SmsProvider.querySmsByThreadId(this,handler,0,threadId);
        
        iv_back.setOnClickListener(this);
    }
    
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
		
	}

}
