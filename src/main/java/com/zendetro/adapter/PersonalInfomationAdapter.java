/*
 * Shows ten fixed contact fields of a TreeNode as rows with an icon, a label and a value. The
 * three phone rows get a tap icon that opens a centred popup offering a normal call, a call
 * through MyCallButton, or cancel. While the popup is open, the host window is dimmed to half
 * opacity, and its dismiss listener restores full opacity.
 */
package com.zendetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.R;
import com.zendetro.domain.TreeNode;
import com.zendetro.ui.AddressText;
import com.zendetro.ui.MyCallButton;

public class PersonalInfomationAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Labels for company, position, office phone, mobile 1, mobile 2, email, fax, company address,
	 * company website and home address. The list runs parallel to icons, and getView reads both at
	 * the same index.
	 */
	private String[] fields = new String[] { "公司", "职位", "办公电话", "手机1", "手机2",
			"邮箱", "传真", "公司地址", "公司网站", "住址" };
	private int icons[] = { R.drawable.mine_setting_corp_xhdpi,
			R.drawable.mine_setting_position_xhdpi,
			R.drawable.mine_setting_phone_xhdpi,
			R.drawable.mine_setting_telephone_xhdpi,
			R.drawable.mine_setting_telephone_xhdpi,
			R.drawable.mine_setting_email_xhdpi,
			R.drawable.mine_setting_fax_xhdpi,
			R.drawable.mine_setting_corp_xhdpi,
			R.drawable.customer_infer_url_xhdpi,
			R.drawable.mine_setting_poo_xhdpi };
	private TreeNode node;
	private ViewGroup rootView;

	public PersonalInfomationAdapter(Context context, TreeNode node,
			ViewGroup rootView) {
		super();
		this.context = context;
		this.node = node;
		this.rootView = rootView;
	}

	@Override
	public int getCount() {
		// The row count comes from icons, so fields must have at least as many entries.
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		return fields[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.client_item_personinfo, null);
		ImageView type_icon = (ImageView) view.findViewById(R.id.type_icon);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		ImageView iv_info_icon = (ImageView) view
				.findViewById(R.id.iv_info_icon);
		View group_management_lineh1 = view
				.findViewById(R.id.group_management_lineh1);
		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);

		type_icon.setBackgroundResource(icons[position]);
		tv_title.setText(fields[position]);
		switch (position) {
		case 0:
			// Rows 0, 2, 7 and 9 show an extra divider line, splitting the list into sections.
			group_management_lineh1.setVisibility(View.VISIBLE);
			tv_content.setText(node.getCompany());
			break;
		case 1:
			tv_content.setText(node.getJob());
			break;
		case 2:
			group_management_lineh1.setVisibility(View.VISIBLE);
			tv_content.setText(node.getTel());
			iv_info_icon.setVisibility(View.VISIBLE);
			// Only rows 2 to 4, the office phone and both mobiles, show the tap icon, and each
			// passes its own number to the popup.
			iv_info_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showPopView(node.getTel());
				}
			});
			break;
		case 3:
			tv_content.setText(node.getMobile());
			iv_info_icon.setVisibility(View.VISIBLE);
			iv_info_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showPopView(node.getMobile());
				}
			});
			break;
		case 4:
			tv_content.setText(node.getMobile2());
			iv_info_icon.setVisibility(View.VISIBLE);
			iv_info_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showPopView(node.getMobile2());
				}
			});
			break;
		case 5:
			tv_content.setText(node.getEmail());
			break;
		case 6:
			tv_content.setText(node.getFax());
			break;
		case 7:
			group_management_lineh1.setVisibility(View.VISIBLE);
			tv_content.setText(node.getLocation());
			break;
		case 8:
			tv_content.setText(node.getNetwork());
			break;
		case 9:
			group_management_lineh1.setVisibility(View.VISIBLE);
			tv_content.setText(node.getClientAddres());
			break;
		default:
			break;
		}

		return view;
	}

	/**
	 * An empty or null number only shows a toast, translated as "no phone number obtained".
	 * Otherwise it builds the call-type popup anchored to rootView.
	 */
	private void showPopView(final String num) {
		if (TextUtils.isEmpty(num)) {
			Toast.makeText(context, "没有获取到手机号码", Toast.LENGTH_SHORT).show();
		} else {
			backgroundAlpha(.5f);
			View popView = View.inflate(context,
					R.layout.popup_select_calltype, null);
			// -2 is WRAP_CONTENT for both width and height.
			final PopupWindow window = new PopupWindow(popView, -2, -2);
			// A focusable popup receives key events such as Back, which dismisses it and so runs
			// the alpha-restoring listener.
			window.setFocusable(true);
			window.setAnimationStyle(R.style.mypopwindow_anim_style);
			window.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
			Button call = (Button) popView.findViewById(R.id.call);
			View divider = popView.findViewById(R.id.popwindow_divider);
			MyCallButton sipcall = (MyCallButton) popView
					.findViewById(R.id.sipcall);
			Button cancel = (Button) popView.findViewById(R.id.cancel);

			AddressText at = new AddressText(context);
			at.setText(num);

			// The SIP button gets the number wrapped in an AddressText, plus the window so it can
			// close the popup itself.
			sipcall.setAddressWidget(at, window);

			call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent gdIntent = new Intent();
					gdIntent.setAction(Intent.ACTION_CALL);
					// ACTION_CALL dials at once rather than opening the dialer, and then the popup
					// is dismissed.
					gdIntent.setData(Uri.parse("tel:" + num));
					context.startActivity(gdIntent);
					window.dismiss();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					window.dismiss();
				}
			});
		}
	}

	/**
	 * Casts context to Activity, so the adapter must be built with an Activity; alpha 0.5 dims the
	 * whole window behind the popup, and 1 restores it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((Activity) context).getWindow().setAttributes(lp);
	}

}
