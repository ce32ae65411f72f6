/*
 * Supplies static UI helpers: WebView setup, dp-to-pixel conversion, call-option popups for a
 * contact TreeNode, alert and loading dialogs, and a custom toast. Both popup methods inflate a
 * layout, anchor a PopupWindow 55dp below the tapped icon and hide each number row whose TreeNode
 * value is null or empty. Each row gets a MyCallButton that receives the number in an AddressText
 * together with the popup, and rows with an ImageView also place a system call and dismiss the
 * popup. dp2px supplies the popup offset. The helpers keep no state, and the loading dialogs come
 * back unshown, so callers show and dismiss them.
 */
package com.zendetro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.R;
import com.zendetro.domain.TreeNode;
import com.zendetro.ui.AddressText;
import com.zendetro.ui.MyCallButton;
import com.zendetro.ui.TipsToast;

/**
 * view util
 */
public class ViewUtils {

	/** WebView设置 **/
	@SuppressLint("SetJavaScriptEnabled")
	public static void settingWebView(WebView wv, Activity activity) {
		// The settings object belongs to this WebView, so these changes affect only wv.
		WebSettings settings = wv.getSettings();
		settings.setCacheMode(0);
		// JavaScript is turned on for every page this WebView loads, which is why the lint warning
		// is suppressed on the method.
		settings.setJavaScriptEnabled(true);
		// setSupportZoom allows zooming and setBuiltInZoomControls adds the platform's pinch and
		// on-screen zoom handling, so both are set together.
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setPluginState(PluginState.ON);
	}

	/**
	 * dp转像素
	 * 
	 * @param dpValue
	 * @param context
	 * @return
	 */
	public static int dp2px(int dpValue, Context context) {
		// applyDimension multiplies dpValue by the display density and the cast truncates: at
		// density 1.5, 55dp gives 82.5 and returns 82; at density 2.0 it returns 110.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, context.getResources().getDisplayMetrics());
	}

	// 显示打电话的popwindow
	public static void showCallPhoneListByStruct(final ImageView call,
			final Context context, final TreeNode node) {

		// The struct variant uses its own layout with five number rows: fixed phone, SIP number,
		// getTel, getMobile and getMobile2.
		View contentView = View.inflate(context,
				R.layout.show_callphone_list_struct, null);
		// Width and height wrap the content, and the last argument false makes the popup
		// non-focusable, so it does not take focus from the screen behind it.
		final PopupWindow popup = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		// Measuring with unspecified specs computes the content's natural size before it is shown.
		popup.getContentView().measure(0, 0);

		popup.setAnimationStyle(R.style.mypopwindow_anim_style);
		// Colour value 0 has zero alpha, so the background is fully transparent; a background
		// drawable is set so the popup can handle touches outside it.
		ColorDrawable cd = new ColorDrawable(0x0000000);
		popup.setBackgroundDrawable(cd);
		popup.setOutsideTouchable(true);
		// Anchors the popup under the call icon, shifted down by 55dp converted through dp2px, for
		// example 110 pixels at density 2.0.
		popup.showAsDropDown(call, 0, ViewUtils.dp2px(55, context));

		// CallPhone的各个RelativeLayout
		RelativeLayout rl_item = (RelativeLayout) contentView
				.findViewById(R.id.rl_item);
		RelativeLayout rl_item_0 = (RelativeLayout) contentView
				.findViewById(R.id.rl_item_0);
		RelativeLayout rl_item_1 = (RelativeLayout) contentView
				.findViewById(R.id.rl_item_1);
		RelativeLayout rl_item_2 = (RelativeLayout) contentView
				.findViewById(R.id.rl_item_2);
		RelativeLayout rl_item_3 = (RelativeLayout) contentView
				.findViewById(R.id.rl_item_3);

		// 显示的手机号
		TextView tv_callphone = (TextView) contentView
				.findViewById(R.id.tv_callphone);
		TextView tv_callphone0 = (TextView) contentView
				.findViewById(R.id.tv_callphone0);
		TextView tv_callphone1 = (TextView) contentView
				.findViewById(R.id.tv_callphone1);
		TextView tv_callphone2 = (TextView) contentView
				.findViewById(R.id.tv_callphone2);
		TextView tv_callphone3 = (TextView) contentView
				.findViewById(R.id.tv_callphone3);

		Logger.e("", "node.getId()" + node.getId());
		// 设置显示内容
		if (node.getFixphone() == null || node.getFixphone().equals("")) {
			// GONE removes the row from the layout so no gap is left, and an empty string counts
			// as missing just like null.
			rl_item.setVisibility(View.GONE);
		} else {
			tv_callphone.setText(node.getFixphone());
		}
		if (node.getSipnum() == null || node.getSipnum().equals("")) {
			rl_item_0.setVisibility(View.GONE);
		} else {
			tv_callphone0.setText(node.getSipnum());
		}
		if (node.getTel() == null || node.getTel().equals("")) {
			rl_item_1.setVisibility(View.GONE);
		} else {
			tv_callphone1.setText(node.getTel());
		}
		if (node.getMobile() == null || node.getMobile().equals("")) {
			rl_item_2.setVisibility(View.GONE);
		} else {
			tv_callphone2.setText(node.getMobile());
		}
		if (node.getMobile2() == null || node.getMobile2().equals("")) {
			rl_item_3.setVisibility(View.GONE);
		} else {
			tv_callphone3.setText(node.getMobile2());
		}

		// 原生
		ImageView iv_myphone0 = (ImageView) contentView
				.findViewById(R.id.iv_myphone0);
		ImageView iv_myphone1 = (ImageView) contentView
				.findViewById(R.id.iv_myphone1);
		ImageView iv_myphone2 = (ImageView) contentView
				.findViewById(R.id.iv_myphone2);
		ImageView iv_myphone3 = (ImageView) contentView
				.findViewById(R.id.iv_myphone3);

		// sip
		MyCallButton iv_sip = (MyCallButton) contentView
				.findViewById(R.id.iv_sip);
		MyCallButton iv_sip0 = (MyCallButton) contentView
				.findViewById(R.id.iv_sip0);
		MyCallButton iv_sip1 = (MyCallButton) contentView
				.findViewById(R.id.iv_sip1);
		MyCallButton iv_sip2 = (MyCallButton) contentView
				.findViewById(R.id.iv_sip2);
		MyCallButton iv_sip3 = (MyCallButton) contentView
				.findViewById(R.id.iv_sip3);

		// 设置sip打电话
		AddressText address = new AddressText(context);
		// Each MyCallButton receives its own AddressText carrying one number plus the popup; these
		// are set even for rows hidden above, in which case the text may be null or empty.
		address.setText(node.getFixphone());
		iv_sip.setAddressWidget(address, popup);
		AddressText addressText0 = new AddressText(context);
		addressText0.setText(node.getSipnum());
		iv_sip0.setAddressWidget(addressText0, popup);
		AddressText addressText = new AddressText(context);
		addressText.setText(node.getTel());
		iv_sip1.setAddressWidget(addressText, popup);
		AddressText addressText2 = new AddressText(context);
		addressText2.setText(node.getMobile());
		iv_sip2.setAddressWidget(addressText2, popup);
		AddressText addressText3 = new AddressText(context);
		addressText3.setText(node.getMobile2());
		iv_sip3.setAddressWidget(addressText3, popup);

		// 设置点击原生电话事件
		iv_myphone0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking a native-call icon dials the same number its row shows, here the SIP
				// number.
				Intent intent = new Intent();
				// ACTION_CALL places the call at once rather than opening the dialer, and it needs
				// the CALL_PHONE permission; without it startActivity throws SecurityException.
				intent.setAction(Intent.ACTION_CALL);
				// The number goes into a tel: Uri unchanged; Uri.parse does no validation, so
				// spaces or dashes in the stored number reach the dialer as they are.
				intent.setData(Uri.parse("tel:" + node.getSipnum()));
				// NEW_TASK is needed because context may not be an Activity, and starting an
				// activity from any other Context without it throws.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				// Because dismissal comes after startActivity, the popup stays open if
				// startActivity throws.
				popup.dismiss();
			}
		});

		iv_myphone1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + node.getTel()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				popup.dismiss();
			}
		});
		iv_myphone2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + node.getMobile()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				popup.dismiss();
			}
		});
		iv_myphone3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + node.getMobile2()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				popup.dismiss();
			}
		});
	}

	/***************** 打电话popwindow start **************/

	// 显示打电话的popwindow
	public static void showCallPhoneList(final ImageView call,
			final Context context, final TreeNode node) {

		// Same flow as showCallPhoneListByStruct but with a three-row layout for getTel, getMobile
		// and getMobile2, without the fixed-phone and SIP-number rows.
		View contentView = View.inflate(context, R.layout.show_callphone_list,
				null);
		final PopupWindow popup = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		popup.getContentView().measure(0, 0);

		popup.setAnimationStyle(R.style.mypopwindow_anim_style);
		ColorDrawable cd = new ColorDrawable(0x0000000);
		popup.setBackgroundDrawable(cd);
		popup.setOutsideTouchable(true);
		popup.showAsDropDown(call, 0, ViewUtils.dp2px(55, context));

		// CallPhone的各个RelativeLayout
		RelativeLayout rl_item_1 = (RelativeLayout) contentView
				.findViewById(R.id.rl_item_1);
		RelativeLayout rl_item_2 = (RelativeLayout) contentView
				.findViewById(R.id.rl_item_2);
		RelativeLayout rl_item_3 = (RelativeLayout) contentView
				.findViewById(R.id.rl_item_3);

		// 显示的手机号
		TextView tv_callphone1 = (TextView) contentView
				.findViewById(R.id.tv_callphone1);
		TextView tv_callphone2 = (TextView) contentView
				.findViewById(R.id.tv_callphone2);
		TextView tv_callphone3 = (TextView) contentView
				.findViewById(R.id.tv_callphone3);

		// 设置显示内容
		if (node.getTel() == null || node.getTel().equals("")) {
			// A node with none of the three numbers yields a popup with all three rows gone.
			rl_item_1.setVisibility(View.GONE);
		} else {
			tv_callphone1.setText(node.getTel());
		}
		if (node.getMobile() == null || node.getMobile().equals("")) {
			rl_item_2.setVisibility(View.GONE);
		} else {
			tv_callphone2.setText(node.getMobile());
		}
		if (node.getMobile2() == null || node.getMobile2().equals("")) {
			rl_item_3.setVisibility(View.GONE);
		} else {
			tv_callphone3.setText(node.getMobile2());
		}

		// 原生
		ImageView iv_myphone1 = (ImageView) contentView
				.findViewById(R.id.iv_myphone1);
		ImageView iv_myphone2 = (ImageView) contentView
				.findViewById(R.id.iv_myphone2);
		ImageView iv_myphone3 = (ImageView) contentView
				.findViewById(R.id.iv_myphone3);

		// sip
		MyCallButton iv_sip1 = (MyCallButton) contentView
				.findViewById(R.id.iv_sip1);
		MyCallButton iv_sip2 = (MyCallButton) contentView
				.findViewById(R.id.iv_sip2);
		MyCallButton iv_sip3 = (MyCallButton) contentView
				.findViewById(R.id.iv_sip3);

		// 设置sip打电话
		AddressText addressText = new AddressText(context);
		addressText.setText(node.getTel());
		iv_sip1.setAddressWidget(addressText, popup);
		AddressText addressText2 = new AddressText(context);
		addressText2.setText(node.getMobile());
		iv_sip2.setAddressWidget(addressText2, popup);
		AddressText addressText3 = new AddressText(context);
		addressText3.setText(node.getMobile2());
		iv_sip3.setAddressWidget(addressText3, popup);

		// 设置点击原生电话事件

		iv_myphone1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				// Same intent pattern as the struct popup: a direct call with NEW_TASK, then
				// dismissal.
				intent.setData(Uri.parse("tel:" + node.getTel()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				popup.dismiss();
			}
		});
		iv_myphone2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + node.getMobile()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				popup.dismiss();
			}
		});
		iv_myphone3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + node.getMobile2()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				popup.dismiss();
			}
		});
	}

	/***************** 打电话popwindow end **************/

	/**
	 * 创建普通的对话框
	 * 
	 * @param context
	 * @param activity
	 */
	public static void createDialog(Context context, final Activity activity,
			String msg) {
		// Two-button confirmation: the negative button only closes the dialog, while the positive
		// one closes it and finishes the given activity.
		Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("\u93bb\u612e\u305a");
		builder.setMessage(msg);
		builder.setNegativeButton("\u9359\u6828\u79f7",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setPositiveButton("\u7ead\ue1bc\u757e",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishes the activity argument rather than anything derived from
						// context, so the dialog can be shown on one context while closing another
						// activity.
						activity.finish();

					}
				});
		// show() builds and displays the dialog at once; nothing is returned, so callers cannot
		// dismiss it from code.
		builder.show();
	}

	/**
	 * 创建自定义黑色Dialog
	 * 
	 * @param context
	 * @return
	 */
	public static Dialog createDialog(Context context, String msg) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.loading_view, null);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.dialog_view);
		TextView tv_dialog_content = (TextView) view
				.findViewById(R.id.tv_dialog_content);
		tv_dialog_content.setText(msg);
		// Apart from the inflated layout, this style is the only thing that separates this dark
		// dialog from createWhiteDialog.
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Not cancelable: back presses and outside touches leave it open, so the caller must
		// dismiss the returned dialog itself.
		loadingDialog.setCancelable(false);
		// Explicit MATCH_PARENT parameters make the dialog_view layout fill the dialog window.
		loadingDialog.setContentView(layout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Returned without being shown, so the caller decides when to call show().
		return loadingDialog;
	}

	/**
	 * 创建自定义的白色Dialog
	 * 
	 * @param context
	 * @return
	 */
	public static Dialog createWhiteDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.white_loading_view, null);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.dialog_view);
		TextView tv_dialog_content = (TextView) view
				.findViewById(R.id.tv_dialog_content);
		tv_dialog_content.setText(msg);
		// Differs from createDialog(Context, String) only in the inflated layout and this dialog
		// style; it is likewise non-cancelable and returned unshown.
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog_white);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}

	/** 自定义Toast */
	public static void showToast(Context context, String msg) {
		// makeText_2 is the project's TipsToast factory; the toast always uses the short duration
		// and the main drawable as its icon.
		TipsToast toast = TipsToast.makeText_2(context, msg,
				Toast.LENGTH_SHORT);
		toast.setIcon(R.drawable.main);
		toast.show();
	}
}
