/*
 * Shows the member list of the hosting GroupChatMsgActivity in a ListView through a PersonAdapter
 * built on the activity's getPerson list.
 */
package com.zendetro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zendetro.GroupChatMsgActivity;
import com.zendetro.R;
import com.zendetro.adapter.PersonAdapter;
import com.zendetro.domain.TreeNode;

import java.util.ArrayList;

public class ChatMenuFragment extends Fragment{
	private ListView lv_person;
	private ArrayList<TreeNode> person;
	private PersonAdapter adapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.behind_menu_frame, null);
		lv_person=(ListView) view.findViewById(R.id.lv_person);
		// The cast requires the host activity to be a GroupChatMsgActivity.
		person=(ArrayList<TreeNode>) ((GroupChatMsgActivity)getActivity()).getPerson();
		adapter=new PersonAdapter(person, getActivity());
		lv_person.setAdapter(adapter);
		return view;
	}
	/**
	 * Redraws the list after the activity's member list changes. The adapter is created in
	 * onCreateView, so this must not be called before that.
	 */
	public void notifyDataSetChanged(){
		adapter.notifyDataSetChanged();
	}
}
