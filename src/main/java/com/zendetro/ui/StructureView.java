/*
 * A compound list row that inflates one layout into itself and can show either a group variant
 * (logo, name, online and total counts, group chat button) or a person variant (face, name, phone
 * number, action icons), plus a status icon and an address line. Callers pick the variant with
 * setType, then fill it through the setters. Every child view is looked up once in init and kept
 * in a field, and each setter then changes just one of those views.
 */
package com.zendetro.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetro.R;

public class StructureView extends RelativeLayout{

	/**
	 * The fields from here to iv_group_chat belong to the group variant, and those from
	 * rl_structure_person to iv_structure_sms belong to the person variant; iv_status and
	 * tv_address sit outside both containers.
	 */
	private RelativeLayout rl_structure_group;
	private LinearLayout ll_structure_group;
	private ImageView iv_structure_logo;
	private TextView tv_separate;
	private TextView tv_structure_group;
	private TextView tv_structure_online_count;
	private TextView tv_structure_sum_count;
	private ImageView iv_group_chat;
	private RelativeLayout rl_structure_person;
	private LinearLayout ll_structure_person;
	private CircleImageView iv_structure_face;
	private TextView tv_structure_name;
	private TextView tv_structure_phoneNumber;
	private ImageView iv_structure_chat;
	private ImageView iv_structure_call;
	private ImageView iv_structure_sip;
	private ImageView iv_structure_sms;
	private ImageView iv_status;
	private TextView  tv_address;
	
	public StructureView(Context context) {
		super(context);
		init(context);
	}

	public StructureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context) {
		// Passing this as the root attaches the inflated children to this view, so the
		// findViewById calls below can reach them. If an id is not in the layout, its field stays
		// null.
		View inflate = View.inflate(context, R.layout.structure_adapter_view, this);
		iv_status = (ImageView) inflate.findViewById(R.id.iv_status);
		tv_address  = (TextView) inflate.findViewById(R.id.tv_address);
		rl_structure_group = (RelativeLayout) inflate.findViewById(R.id.rl_structure_group);
		ll_structure_group = (LinearLayout) inflate.findViewById(R.id.ll_structure_group); 
		iv_structure_logo = (ImageView) inflate.findViewById(R.id.iv_structure_logo); 
		tv_separate = (TextView) inflate.findViewById(R.id.tv_separate); 
		tv_structure_group = (TextView) inflate.findViewById(R.id.tv_structure_group); 
		tv_structure_online_count = (TextView) inflate.findViewById(R.id.tv_structure_online_count); 
		tv_structure_sum_count = (TextView) inflate.findViewById(R.id.tv_structure_sum_count); 
		iv_group_chat = (ImageView) inflate.findViewById(R.id.iv_group_chat); 
		rl_structure_person = (RelativeLayout) inflate.findViewById(R.id.rl_structure_person);
		ll_structure_person = (LinearLayout) inflate.findViewById(R.id.ll_structure_person); 
		iv_structure_face = (CircleImageView) inflate.findViewById(R.id.iv_structure_face); 
		tv_structure_name = (TextView) inflate.findViewById(R.id.tv_structure_name);
		iv_structure_chat = (ImageView) inflate.findViewById(R.id.iv_structure_chat); 
		iv_structure_call = (ImageView) inflate.findViewById(R.id.iv_structure_call); 
		iv_structure_sip = (ImageView) inflate.findViewById(R.id.iv_structure_sip); 
		iv_structure_sms = (ImageView) inflate.findViewById(R.id.iv_structure_sms);
		tv_structure_phoneNumber = (TextView) inflate.findViewById(R.id.tv_structure_phoneNumber);;
	}
	/**
	 * 设置一些信息
	 */
	public void  setStatusVisbile(int visibleId){
		// visibleId is meant to be one of View.VISIBLE, View.INVISIBLE or View.GONE; setVisibility
		// accepts nothing else.
		this.iv_status.setVisibility(visibleId);
	}
	public void  setStatus(int resid){
		this.iv_status.setImageResource(resid);
	}
	/**
	 * 0 shows the group container and 1 shows the person container; any other value keeps the
	 * current visibility of both.
	 */
	public void setType(int type){
		switch (type) {
		case 0:
			rl_structure_group.setVisibility(View.VISIBLE);
			rl_structure_person.setVisibility(View.GONE);
			break;
		case 1:
			rl_structure_group.setVisibility(View.GONE);
			rl_structure_person.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * 隐藏 分割
	 */
	public void hidenSeparate(){
		// Hides the online count together with its separator, so only the sum count is left in
		// that line.
		tv_structure_online_count.setVisibility(View.GONE);
		tv_separate.setVisibility(View.GONE);
	}
	/**
	 * 设置 名称
	 * @param mstring
	 */
	public void setGroupName(String mstring){
		tv_structure_group.setText(mstring);;
	}
	public void setOnlineCount(String count){
		tv_structure_online_count.setText(count);
	}
	public void setSumCount(String count){
		tv_structure_sum_count.setText(count);
	}
	
	public void setPersonName(String personName){
		tv_structure_name.setText(personName);
	}
	
	/**
	 * Padding goes on the inner LinearLayout of the group variant, not on this view.
	 */
	public void setGroupPadding(int left,int top,int right,int bottom){
		ll_structure_group.setPadding(left, top, right, bottom);
	}
	public void setPersonPadding(int left,int top,int right,int bottom){
		ll_structure_person.setPadding(left, top, right, bottom);
	}
	public void setLogoBg(int resid){
		iv_structure_logo.setBackgroundResource(resid);
	}
	/**
	 * This sets the person face image, while setLogoBg sets the background of the group logo.
	 */
	public void setLogo(int resid){
		iv_structure_face.setImageResource(resid);
	}
	/**
	 * Returns the face view so callers can load an image into it themselves.
	 */
	public ImageView getLogo(){
		return iv_structure_face;
	}
	public void setPersonalInformationListener(OnClickListener onClickListener){
		this.iv_structure_face.setOnClickListener(onClickListener);
	}
	
	public void setSMSListener(OnClickListener onClickListener){
		this.iv_structure_sms.setOnClickListener(onClickListener);
		// The SMS icon only becomes visible once a listener is attached here.
		this.iv_structure_sms.setVisibility(View.VISIBLE);
	}
	public void setGroupChatListener(OnClickListener onClickListener){
		this.iv_group_chat.setOnClickListener(onClickListener);
	}
	public void hidenPhoneNumber(){
		this.tv_structure_phoneNumber.setVisibility(View.GONE);
	}
	public void showPhoneNumber(){
		this.tv_structure_phoneNumber.setVisibility(View.VISIBLE);
	}
	public void setPhoneNumber(String phoneNumber){
		// The blank test trims the input, but the wrapped text uses it untrimmed: "123" becomes
		// "(123)", and " 5 " becomes "( 5 )".
		if(phoneNumber.trim().equals("")){
			this.tv_structure_phoneNumber.setText("");
		}else{		
			this.tv_structure_phoneNumber.setText("("+phoneNumber+")");
		}
	}
	public void setAddress(String address){
		// Null and the empty string both clear the text. Whitespace-only text is shown as it is.
		if(TextUtils.isEmpty(address)){
			 this.tv_address.setText("");
		}else{
			this.tv_address.setText(address);
		}
	}
	public void setAddressVisbile(int type){
		
		// type takes a View visibility constant, as in setStatusVisbile.
		this.tv_address.setVisibility(type);
		
		
	}
}
