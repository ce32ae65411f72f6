/*
 * Shows a fixed nine-row contact sheet for one TreeNode person, each row pairing a label from
 * fields with an icon from icons at the same index. getView fills each row from the node and gives
 * the first five rows (short numbers, office phone and both mobiles) an arrow that opens a dial
 * popup through showPopView. The popup dims the host activity window while shown and restores it
 * on dismiss, which needs the context to be an Activity. rootView is used only as the popup's
 * anchor.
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
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.R;
import com.zendetro.domain.TreeNode;
import com.zendetro.ui.AddressText;
import com.zendetro.ui.MyCallButton;
import com.zendetro.utils.Logger;

/**
 * 个人信息Adapter
 */
public class StructureInfoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Labels indexed by row position, parallel to icons; getCount uses icons.length, so both
	 * arrays must keep the same length and order.
	 */
	private String[] fields = { "固话短号", "手机短号", "办公电话", "手机 1", "手机 2", "职位",
			"邮箱", "传真", "生日" };

	// 图标显示
	private int[] icons = { R.drawable.mine_setting_shortphone_xhdpi,
			R.drawable.mine_setting_sip_xhdpi,
			R.drawable.mine_setting_phone_xhdpi,
			R.drawable.mine_setting_telephone_xhdpi,
			R.drawable.mine_setting_telephone_xhdpi,
			R.drawable.mine_setting_position_xhdpi,
			R.drawable.mine_setting_email_xhdpi,
			R.drawable.mine_setting_fax_xhdpi,
			R.drawable.mine_setting_birthday_xhdpi };

	private TreeNode node;
	private ViewGroup rootView;

	public StructureInfoAdapter(Context context, TreeNode node,
			ViewGroup rootView) {
		this.context = context;
		// 树节点信息
		this.node = node;
		this.rootView = rootView;
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	/**
	 * The item is the position itself, since every row shows a field of the same node.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated fresh on each call; convertView is not reused.
		View view = View.inflate(context, R.layout.item_personinfo, null);
		ImageView type_icon = (ImageView) view.findViewById(R.id.type_icon);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		View lv_divider = view.findViewById(R.id.lv_divider);
		// 箭头
		ImageView user_arror = (ImageView) view.findViewById(R.id.user_arror);

		type_icon.setBackgroundResource(icons[position]);
		tv_title.setText(fields[position]);

		// The switch is on position - 1, so case -1 is row 0 (fixed-line short number) and case 7
		// is row 8 (birthday); each case label is one less than its row.
		switch (position - 1) {
		// 点击固话短号
		case -1:
			tv_content.setText(node.getFixphone());

			user_arror.setVisibility(View.VISIBLE);
			user_arror.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row position is passed on so the popup can tell short-number rows 0 and
					// 1 from phone rows.
					showPopView(node.getFixphone(), position);
				}
			});

			break;

		// 点击SIP短号
		case 0:
			tv_content.setText(node.getSipnum());
			// The divider is shown on rows 5 (job) and 8 (birthday), hidden on rows 1 to 4, 6 and
			// 7, and left as inflated on row 0.
			lv_divider.setVisibility(View.GONE);

			tv_content.getPaint().setAntiAlias(true);
			

			user_arror.setVisibility(View.VISIBLE);
			user_arror.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopView(node.getSipnum(), position);
				}
			});
			break;

		// 点击办公电话
		case 1:
			lv_divider.setVisibility(View.GONE);
			user_arror.setVisibility(View.VISIBLE);

			tv_content.setText(node.getTel());
			tv_content.getPaint().setAntiAlias(true);
			

			user_arror.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopView(node.getTel(), position);
				}
			});
			break;

		// 点击手机1
		case 2:
			lv_divider.setVisibility(View.GONE);

			tv_content.setText(node.getMobile());

			user_arror.setVisibility(View.VISIBLE);
			user_arror.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopView(node.getMobile(), position);
				}
			});
			break;

		// 点击手机2拨打
		case 3:
			tv_content.setText(node.getMobile2());
			lv_divider.setVisibility(View.GONE);
			Logger.e("", "点击了手机2拨打");
			user_arror.setVisibility(View.VISIBLE);
			user_arror.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.e("", "点击了手机2拨打111");
					showPopView(node.getMobile2(), position);
				}
			});
			break;

		// 职位
		case 4:
			lv_divider.setVisibility(View.VISIBLE);
			tv_content.setText(node.getJob());
			// Rows 5 to 8 open no popup; INVISIBLE keeps the arrow's space in the layout.
			user_arror.setVisibility(View.INVISIBLE);
			break;

		// 邮箱
		case 5:
			lv_divider.setVisibility(View.GONE);
			tv_content.setText(node.getEmail());
			user_arror.setVisibility(View.INVISIBLE);
			break;

		// 点击传真
		case 6:
			tv_content.setText(node.getFax());
			user_arror.setVisibility(View.INVISIBLE);
			lv_divider.setVisibility(View.GONE);

			break;

		// 生日
		case 7:
			lv_divider.setVisibility(View.VISIBLE);
			tv_content.setText(node.getBirthday());
			user_arror.setVisibility(View.INVISIBLE);
			break;

		}

		return view;
	}

	/**
	 * 显示popview拨号界面
	 * 
	 * @param position
	 *            第几个item
	 */
	private void showPopView(final String num, int position) {

		// An empty or null number only shows a toast; no popup opens.
		if (TextUtils.isEmpty(num)) {
			Toast.makeText(context, "没有获取到手机号码", Toast.LENGTH_SHORT).show();
		} else {

			// 背景变暗
			backgroundAlpha(0.5f);
			// popview布局
			View popView = View.inflate(context, R.layout.popup_select_calltype,
					null);
			final PopupWindow window = new PopupWindow(popView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 点击其他区域，popwindow消失
			window.setFocusable(true);
			window.setAnimationStyle(R.style.mypopwindow_anim_style);// 设置动画
			// Shown centred in rootView's window; the dimming applied above is undone by the
			// dismiss listener, which also runs when the call or cancel buttons dismiss the popup.
			window.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			// 退出popwindow恢复背景色
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});

			Button call = (Button) popView.findViewById(R.id.call);
			View popwindow_divder = popView.findViewById(R.id.popwindow_divider);

			// 显示Sip拨号，隐藏手机拨号
			if (position == 0 || position == 1) {
				// 将call隐藏
				call.setVisibility(View.GONE);
				// 编辑线隐藏
				popwindow_divder.setVisibility(View.GONE);
			} else {
				// 显示手机拨号
				popwindow_divder.setVisibility(View.VISIBLE);
				call.setVisibility(View.VISIBLE);
			}

			MyCallButton sipcall = (MyCallButton) popView.findViewById(R.id.sipcall);
			Button cancel = (Button) popView.findViewById(R.id.cancel);

			// popview地址
			AddressText addressText = new AddressText(context);
			addressText.setText(num);
			// popview拨号方式
			sipcall.setAddressWidget(addressText, window);

			// 电话拨号
			call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					// Dials directly with ACTION_CALL and a tel: URI, which Android allows only
					// with the CALL_PHONE permission, then dismisses the popup, restoring the
					// background.
					intent.setData(Uri.parse("tel:" + num));
					context.startActivity(intent);
					window.dismiss();

				}
			});

			// 取消拨号
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					window.dismiss();

				}
			});

		}

	}

	/**
	 * 设置背景色
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Sets the activity window's alpha, e.g. 0.5 dims it by half and 1 restores it; the cast
		// throws ClassCastException if context is not an Activity.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		((Activity) context).getWindow().setAttributes(lp);
	}

}
