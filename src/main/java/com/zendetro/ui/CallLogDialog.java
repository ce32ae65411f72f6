package com.zendetro.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class CallLogDialog extends Dialog {

	Context context;
	int layoutRes;
	
	public CallLogDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public CallLogDialog(Context context, int resLayout){
		super(context);
		this.context = context;
		this.layoutRes = resLayout;
	}
	
	public CallLogDialog(Context context, int theme, int resLayout){
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layoutRes is 0 unless a constructor that takes a layout set it; without one the caller
		// sets the content.
		if (layoutRes != 0) {
			setContentView(layoutRes);
		}
	}
	
}
