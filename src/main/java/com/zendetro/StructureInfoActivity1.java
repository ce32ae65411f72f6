/*
 * Shows a contact's details, starting with the id and name from the TreeNode passed in under the
 * "node" extra, then fetches the remaining fields over HTTP. A background thread writes the parsed
 * fields into that same node and posts a status code to the handler: 1 for success, 0 for an empty
 * reply, -1 for a parse failure. The handler runs on the main thread, closes the progress dialog
 * and fills the views from the node. The phone and tel rows dial whatever numbers the node holds
 * when they are clicked, which before the fetch are only those the caller passed in.
 */
package com.zendetro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetro.domain.TreeNode;
import com.zendetro.ui.AddressText;
import com.zendetro.ui.CallButton;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;
import com.zendetro.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看生人信息页面
 */
public class StructureInfoActivity1 extends Activity implements View.OnClickListener{
	private final String TAG = "StructureInfoActivity";
	private CallButton call;
	private AddressText addressText;

	private TextView tv_info_ID, tv_info_name, tv_info_sex,
			tv_info_age, tv_info_birthday, tv_info_phone, tv_info_tel,
			tv_info_job, tv_info_address;

	private ImageView iv_back;

	private RelativeLayout rl_info_phone, rl_info_tel;

	private Dialog dialog;
	private TreeNode node;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.structure_info_view);

		// The node must be present: it is dereferenced below without a null check.
		this.node = (TreeNode) getIntent().getSerializableExtra("node");
		this.dialog = ViewUtils.createDialog(this, "正在获取用户最新资料，请稍等");

		this.tv_info_ID = (TextView) this.findViewById(R.id.tv_info_ID);
		this.tv_info_name = (TextView) this.findViewById(R.id.tv_info_name);
		this.tv_info_sex = (TextView) this.findViewById(R.id.tv_info_sex);
		this.tv_info_age = (TextView) this.findViewById(R.id.tv_info_age);
		this.tv_info_birthday = (TextView) this.findViewById(R.id.tv_info_birthday);
		this.tv_info_phone = (TextView) this.findViewById(R.id.tv_info_phone);
		this.tv_info_tel = (TextView) this.findViewById(R.id.tv_info_tel);
		this.tv_info_job = (TextView) this.findViewById(R.id.tv_info_job);
		this.tv_info_address = (TextView) this
				.findViewById(R.id.tv_info_address);

		this.rl_info_phone = (RelativeLayout) this
				.findViewById(R.id.rl_info_phone);
		this.rl_info_tel = (RelativeLayout) this.findViewById(R.id.rl_info_tel);

		this.iv_back = (ImageView) this.findViewById(R.id.iv_back);
		
		call=(CallButton)findViewById(R.id.iv1);
		
		addressText = new AddressText(this);
		// The call widget gets the mobile number with a leading "0"; the number fetched below
		// replaces it (callers may pass only id and name).
		addressText.setText(TextUtils.isEmpty(node.getMobile()) ? "" : "0"+node.getMobile());
		call.setAddressWidget(addressText);

		//初始化id和name
		this.tv_info_ID.setText(node.getId());
		this.tv_info_name.setText(node.getName());

		this.dialog.show();
		// The request runs off the main thread, so this thread only updates the node and reports
		// back through the handler instead of touching views.
		new Thread() {
			public void run() {
				String result = NetUtils.get(Server.HTTP
								+ "/ptm-manage/management/security/user/"
								+ "getOneForClient?", "id=" + node.getId());
				// A null or empty reply is reported as code 0.
				if (!TextUtils.isEmpty(result)) {
					try {
						// getString and getInt throw JSONException when a key is missing or has
						// the wrong type. The fields set before that point stay in the node, so
						// after a -1 the node can be partly updated, for example with mobile and
						// address set but not job.
						JSONObject obj = new JSONObject(result);
						node.setMobile(obj.getString("mobile"));
						node.setAddress(obj.getString("address"));
						node.setTel(obj.getString("phone"));
						node.setJob(obj.getString("orgzhiwei"));
						node.setSex(obj.getInt("sex"));
						node.setAge(String.valueOf(obj.getInt("age")));
						// get plus String.valueOf accepts any JSON type for birthday, so a number
						// or string both display as text.
						node.setBirthday(String.valueOf(obj
								.get("birthday")));
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				} else {
					handler.sendEmptyMessage(0);
				}

			}
		}.start();

		this.rl_info_phone.setOnClickListener(this);
		this.rl_info_tel.setOnClickListener(this);
		this.iv_back.setOnClickListener(this);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every status code and then nulled, so any later message
			// skips this block.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			switch (msg.what) {
			case -1:
				ViewUtils.showToast(StructureInfoActivity1.this, "JSON解析异常");
				break;
			case 0:
				ViewUtils.showToast(StructureInfoActivity1.this, "网络获取客户资料失败");
				break;
			case 1:
				// A sex value of 1 shows the first label, and any other value, including 0, shows
				// the second.
				tv_info_sex.setText(node.getSex()==1?"男":"女");
				tv_info_age.setText(node.getAge());
				tv_info_birthday.setText(node.getBirthday());
				tv_info_phone.setText(node.getMobile());
				// Refreshes the call widget with the fetched mobile using the same "0" prefix
				// rule, e.g. 13800000000 becomes "013800000000", or an empty string when no mobile
				// was returned.
				addressText.setText(TextUtils.isEmpty(node.getMobile()) ? "" : "0" + node.getMobile());
				tv_info_tel.setText(node.getTel());
				tv_info_job.setText(node.getJob());
				tv_info_address.setText(node.getAddress());
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			StructureInfoActivity1.this.finish();
			break;
		case R.id.rl_info_phone:
			// ACTION_CALL places the call directly instead of opening the dialer, which requires
			// the CALL_PHONE permission.
			if (!TextUtils.isEmpty(node.getMobile())) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + node.getMobile()));
				startActivity(intent);
			} else {
				ViewUtils.showToast(this, "没有获取到手机号码");
			}

			break;
		case R.id.rl_info_tel:
			if (!TextUtils.isEmpty(node.getTel())) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + node.getTel()));
				startActivity(intent);
			} else {
				ViewUtils.showToast(this, "没有获取到电话号码");
			}

			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
