package com.zendetro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zendetro.GroupChatMsgActivity;
import com.zendetro.R;

public class ChatMsgFragment extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.chat_msg_view, null);
		Button bn_detail=(Button) view.findViewById(R.id.bn_detail);
		bn_detail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((GroupChatMsgActivity)getActivity()).getSlidingMenu().toggle();
			}
		});
		return view;
	}
}
