/*
 * Lists a client's personal details, one row per label in Constant.CLIENT_INFO, with the value
 * chosen from the TreeNode by position. Tapping the row labelled "电话" (phone) places a call to the
 * shown value, or shows a toast if the value is empty.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.Constant;
import com.zendetro.utils.ViewUtils;

public class PersonalInfomationAdapter1 extends BaseAdapter {
	private Context context;
	private TreeNode node;

	public PersonalInfomationAdapter1(Context context, TreeNode node) {
		super();
		this.context = context;
		this.node = node;
	}

	@Override
	public int getCount() {
		return Constant.CLIENT_INFO.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.my_info_adapter_view, null);
		final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		final TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
		RelativeLayout rl_item = (RelativeLayout) view
				.findViewById(R.id.rl_item);
		tv_name.setText(Constant.CLIENT_INFO[position]);
		String value = "";
		// Positions 0 to 5 map to sex, age, birthday, job, phone and address; any further label
		// gets an empty value.
		switch (position) {
		case 0:
			// Sex code 1 shows male; every other code, including unset values, shows female.
			if (node.getSex() == 1)
				value = "男";
			else
				value = "女";
			break;
		case 1:
			value = String.valueOf(node.getAge());
			break;
		case 2:
			value = node.getBirthday();
			break;
		case 3:
			value = node.getJob();
			break;
		case 4:
			value = node.getTel();
			break;
		case 5:
			value = node.getAddress();
			break;
		}
		tv_value.setText(value);
		rl_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The call is tied to the label text, not the position, so it follows "电话"
				// wherever it sits in CLIENT_INFO; taps on other rows do nothing.
				if ("电话".equals(tv_name.getText().toString().trim())) {
					if(!TextUtils.isEmpty(tv_value.getText().toString())){
						Intent gdIntent = new Intent();
						gdIntent.setAction(Intent.ACTION_CALL);
						gdIntent.setData(Uri.parse("tel:"
								+ tv_value.getText().toString()));
						context.startActivity(gdIntent);
					}else{
						ViewUtils.showToast(context, "没有获取到电话号码");
					}
				}
			}
		});
		return view;
	}

}
