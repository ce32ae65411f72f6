/*
 * Renders a settings list in which each SettingBean supplies a row's title and icon, drawn in a
 * fresh CommonView. Two rows are special-cased by position: row 8 hides its arrow and row 2 shows
 * a tips badge whose visibility is set from outside and applied after refreshAdapter.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendetro.domain.SettingBean;
import com.zendetro.ui.CommonView;

import java.util.List;

public class OtherAdapter extends BaseAdapter {
	private Context context;
	private List<SettingBean> list;
	/**
	 * View visibility constants, all starting INVISIBLE; getView reads only
	 * systemNoticeTipsVisible.
	 */
	private int systemMsgTipsVisible = View.INVISIBLE,
			smsTipsVisible = View.INVISIBLE,
			calllogTipsVisible = View.INVISIBLE,
			systemNoticeTipsVisible = View.INVISIBLE;

	public OtherAdapter(Context context, List<SettingBean> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	public void refreshAdapter() {
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setCallogTipsVisible(int vision) {
		this.calllogTipsVisible = vision;
	}

	public void setSMSTipsVisible(int vision) {
		this.smsTipsVisible = vision;
	}

	/**
	 * Stores the value getView applies to row 2; call refreshAdapter afterwards to redraw.
	 */
	public void setSystemMsgTipsVisible(int vision) {
		this.systemNoticeTipsVisible = vision;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonView view = new CommonView(context);
		SettingBean sb = list.get(position);
		view.setTitle(sb.getTitle());
		view.setLogoImage(sb.getResId());
		
		// Special rows are picked by index, so the list order fixes which row gets which
		// treatment, and a list with fewer than nine items never reaches case 8.
		switch (position) {
		case 8:
			view.setArrowHiden(true);
			break;
		case 2:
			view.setTipsVisible(systemNoticeTipsVisible);
			break;
		}
		return view;
	}

}
