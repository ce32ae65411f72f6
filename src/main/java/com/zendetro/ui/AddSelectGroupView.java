/*
 * A list-row view that inflates one layout holding two alternative rows: a group row with a logo,
 * a name and a radio button, and a person row with a round thumbnail, a name and a radio button.
 * Both constructors call init, which looks up every child view once. setType then shows one row
 * and hides the other. The other setters pass text, padding, images, visibility, check state and
 * listeners straight to the matching child. A setter for the hidden row still changes that row's
 * views, so callers pick the type and fill the matching row.
 */
package com.zendetro.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetro.R;

/**
 * 
 * 选择时的adapter view 
 * 
 *
 */
public class AddSelectGroupView extends RelativeLayout{
	
	private RelativeLayout rl_notice_group,rl_notice_person;//子model的布局
	private LinearLayout ll_notice_group,ll_notice_person;
	private ImageView iv_notice_logo;//分组logo
	private TextView tv_notice_group,tv_notice_name;//logo组的组名，单个组人员的名称
	private BootstrapCircleThumbnail iv_notice_face;//个人头像
	private RadioButton cb_group,cb_person;//选择框

	public AddSelectGroupView(Context context) {
		super(context);
		init(context);
	}

	public AddSelectGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * 初始化view
	 * @param context
	 */
	private void init(Context context){
		// Passing this as the root attaches the inflated views to this RelativeLayout and returns
		// this, so the findViewById calls below search its own children.
		View view=View.inflate(context, R.layout.add_select_group_adapter_view, this);
		//group model
		rl_notice_group=(RelativeLayout) view.findViewById(R.id.rl_notice_group);
		ll_notice_group=(LinearLayout) view.findViewById(R.id.ll_notice_group);
		iv_notice_logo=(ImageView) view.findViewById(R.id.iv_notice_logo);
		tv_notice_group=(TextView) view.findViewById(R.id.tv_notice_group);
		//person model
		rl_notice_person=(RelativeLayout) view.findViewById(R.id.rl_notice_person);
		ll_notice_person=(LinearLayout) view.findViewById(R.id.ll_notice_person);
		iv_notice_face=(BootstrapCircleThumbnail) view.findViewById(R.id.iv_notice_face);
		tv_notice_name=(TextView) view.findViewById(R.id.tv_notice_name);
		//checkbox
		cb_group=(RadioButton) view.findViewById(R.id.cb_group);
		cb_person=(RadioButton) view.findViewById(R.id.cb_person);
	}
	/**
	 * 0-group
	 * 1-person
	 * @param type
	 */
	public void setType(int type){
		// A type other than 0 or 1 leaves both rows' visibility unchanged, so a reused row keeps
		// whichever row it last showed.
		switch (type) {
		case 0:
			rl_notice_group.setVisibility(View.VISIBLE);
			rl_notice_person.setVisibility(View.GONE);
			break;
		case 1:
			rl_notice_group.setVisibility(View.GONE);
			rl_notice_person.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * 设置分组名称
	 * @param name
	 */
	public void setGroupName(String name){
		tv_notice_group.setText(name);
	}
	/**
	 * 设置个人名称
	 * @param name
	 */
	public void setPersonName(String name){
		tv_notice_name.setText(name);
	}
	/**
	 * 设置group布局边距
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setGroupPadding(int left,int top,int right,int bottom){
		ll_notice_group.setPadding(left, top, right, bottom);
	}
	/**
	 * 设置person布局边距
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setPersonPadding(int left,int top,int right,int bottom){
		ll_notice_person.setPadding(left, top, right, bottom);
	}
	/**
	 * 设置分组logo view的背景
	 * @param respond
	 */
	public void setLogoBg(int respond){
		iv_notice_logo.setBackgroundResource(respond);
	}
	/**
	 * 设置个人logo view的图片
	 * @param respond
	 */
	public void setLogo(int respond){
		// The drawable resource id is handed unchanged to the thumbnail view's setImage.
		iv_notice_face.setImage(respond);
	}
	/**
	 * 设置未接入状态图片
	 * @param drawable
	 */
	public void setGrayLogo(Drawable drawable){
		iv_notice_face.setGrayImage(drawable);
	}
	/**
	 * 设置分组的监听状态
	 * @param listener
	 */
	public void setGroupCheckedListener(CompoundButton.OnCheckedChangeListener listener){
		cb_group.setOnCheckedChangeListener(listener);
	}
	/**
	 * 设置个人的监听状态
	 * @param listener
	 */
	public void setPersonCheckedListener(CompoundButton.OnCheckedChangeListener listener){
		cb_person.setOnCheckedChangeListener(listener);
	}
	/**
	 * 设置分组复选框的可见状态
	 * @param visible
	 */
	public void setGroupCheckBox(int visible){
		// Expects a View visibility constant such as View.VISIBLE or View.GONE, passed straight to
		// setVisibility.
		cb_group.setVisibility(visible);
	}
	/**
	 * 设置个人复选框的可见状态
	 * @param visible
	 */
	public void setPersonCheckBox(int visible){
		cb_person.setVisibility(visible);
	}
	/**
	 * 设置分组选择状态
	 * @param checked
	 */
	public void setGroupChecked(boolean checked){
		// If the state changes, CompoundButton calls any listener already set with
		// setGroupCheckedListener. When rows are reused, setting the listener before this call
		// means the listener also sees this programmatic change.
		cb_group.setChecked(checked);
	}
	/**
	 * 设置个人选择状态
	 * @param checked
	 */
	public void setPersonChecked(boolean checked){
		cb_person.setChecked(checked);
	}

}
