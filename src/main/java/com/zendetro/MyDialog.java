package com.zendetro;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

class MyDialog extends Dialog {

    public static MyDialog myDialog = null;
    private Context owner;

    private MyDialog(Context context) {
        super(context);
    }

    private MyDialog(Context context, int theme) {
        super(context, theme);
    }

     

    /**
     * One instance per screen: a later screen (e.g. the login screen after a logout) gets a new
     * dialog on its own window.
     */
    public static MyDialog getMyDialog(Context context) {
    	// 单例模式，每个界面只创建一个
        if (myDialog == null || myDialog.owner != context) {
            myDialog = new MyDialog(context);
            // The title feature is requested only once, when the dialog is created, before any
            // content is set.
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.owner = context;
        }
        return myDialog;
    }

}
