/*
 * Shows the create-group form and validates the group name in onClick for the bn_finish view. When
 * the cleaned name is empty, the field is cleared and a reminder toast is shown; nothing else
 * happens here.
 */
package com.zendetro;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class CreateGroupActivity extends Activity implements View.OnClickListener{
	//设置群名称
	private EditText et_groupname;
	//对群描述
	private EditText et_description;
	//群通知
	private EditText et_notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group_view);
		et_groupname=(EditText) findViewById(R.id.et_groupname);
		et_description=(EditText) findViewById(R.id.et_description);
		et_notice=(EditText) findViewById(R.id.et_notice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_finish:
			// Spaces, plus signs, tabs, line breaks and apostrophes are stripped everywhere, so an
			// input like " + " counts as empty.
			String groupName=et_groupname.getText().toString().replaceAll("[  +\\t\\n\\r\\']", "").trim();
			if(TextUtils.isEmpty(groupName)){
				et_groupname.setText("");
				Toast.makeText(this, getResources().getString(R.string.reminder_is_null), Toast.LENGTH_SHORT).show();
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
