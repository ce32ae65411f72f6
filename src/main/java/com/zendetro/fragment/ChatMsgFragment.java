/*
 * Builds the header of a group chat inside a GroupChatMsgActivity. It sets the title with the
 * member count, shows the members button, which toggles the activity's sliding menu, and hides the
 * chat-record and call views.
 */
package com.zendetro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendetro.GroupChatMsgActivity;
import com.zendetro.R;

public class ChatMsgFragment extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.chat_msg_view, null);
		Button bn_detail=(Button) view.findViewById(R.id.bn_detail);
		// 多人会话：成员按钮打开侧滑的成员列表；没有单个对方，所以没有聊天记录和拨号
		bn_detail.setVisibility(View.VISIBLE);
		view.findViewById(R.id.tv_chat_record).setVisibility(View.GONE);
		view.findViewById(R.id.call).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_chat_title)).setText("多人会话(" + ((GroupChatMsgActivity) getActivity()).getPerson().size() + "人)");
		bn_detail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((GroupChatMsgActivity)getActivity()).getSlidingMenu().toggle();
			}
		});
		return view;
	}
}
