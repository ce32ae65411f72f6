package com.zendetro;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

class MyDialog extends Dialog {

    public static MyDialog myDialog = null;

    private MyDialog(Context context) {
        super(context);
    }

    private MyDialog(Context context, int theme) {
        super(context, theme);
    }

     

    /**
     * Static single instance. Later calls return the dialog bound to the first caller's context
     * and ignore their own argument.
     */
    public static MyDialog getMyDialog(Context context) {
    	// 单例模式，只创建一个
        if (myDialog == null) {
            myDialog = new MyDialog(context);
            // The title feature is requested only once, when the dialog is created, before any
            // content is set.
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return myDialog;
    }

}
