/*
 * Shows SMS search results as rows with an avatar, a sender name, the message text and the date,
 * reusing row views through a ViewHolder kept in the view's tag. The avatar is fetched from the
 * server path built from the entry's md5 unless that is null or "-1". When there is no md5, or the
 * load fails, a male or female drawable is picked from the sex field. refreshAdapter replaces the
 * contents of the list that was passed to the constructor.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.domain.SmsSearchBean;
import com.zendetro.utils.Server;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class SMSLogShowAdapter extends BaseAdapter {
	private Context context;
	private List<SmsSearchBean> list;
	/**
	 * Leaves context and list unset, while getCount and getView read both of them.
	 */
	public SMSLogShowAdapter() {}	
	public SMSLogShowAdapter(Context contxt,List<SmsSearchBean> list){
		this.context = contxt;
		this.list = list;
	}
	
	/**
	 * Changes the list given at construction in place, so the caller's list sees the same
	 * contents.
	 */
	public void refreshAdapter(List<SmsSearchBean> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		final View view;
		final ViewHolder holder;
		
		// A recycled row already carries its ViewHolder, so the findViewById lookups run only once
		// for each inflated row.
		if (converView != null) {
			view = converView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.sms_show_adapter_view, null);
			holder = new ViewHolder();
			holder.tv_sms_name = (TextView) view.findViewById(R.id.tv_sms_name);
			holder.tv_sms_content = (TextView) view.findViewById(R.id.tv_sms_content);
			holder.tv_sms_date = (TextView) view.findViewById(R.id.tv_sms_date);
			holder.iv_sms_face = (ImageView) view.findViewById(R.id.iv_sms_face);

			view.setTag(holder);
		}

		final SmsSearchBean sms = list.get(position);
		
		// "-1" is treated like a missing md5, and the row goes straight to the default drawable.
		if(sms.getMd5()!=null&&!sms.getMd5().equals("-1"))//头像
		{
			ImageLoader.getInstance().displayImage(Server.HTTP+"/otm/avator/"+sms.getMd5(), holder.iv_sms_face, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View imageView) {
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
							// On a failed load, sex 1 gives the male drawable and any other value
							// gives the female one.
							if (sms.getSex()==1) {
								holder.iv_sms_face.setImageResource(R.drawable.male);
							} else {
								holder.iv_sms_face.setImageResource(R.drawable.female);
							}
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
							
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View imageView) {
							
						}
					});
		}else{
			// Without an md5, sex 0 gives the female drawable and any other value gives the male
			// one.
			if (sms.getSex()==0) {
				holder.iv_sms_face.setImageResource(R.drawable.female);
			} else {
				holder.iv_sms_face.setImageResource(R.drawable.male);
			}
		}
		
		// Takes the part after the first colon of the first ";" entry. For example,
		// "a:Alice;b:Bob" shows "Alice". An entry without a colon, or with an empty
		// value, shows the stranger label.
		String comBineStr = sms.getComBineStrName();
		if (!TextUtils.isEmpty(comBineStr)) {
			String[] namesStr = comBineStr.split(";", -1);
			String[] nameParts = namesStr[0].split(":", -1);
			String nameStr = nameParts.length > 1 ? nameParts[1] : "";
			holder.tv_sms_name.setText(TextUtils.isEmpty(nameStr) ? "陌生人" : nameStr);
		}else{
			holder.tv_sms_name.setText("陌生人");
		}
		
		if (!TextUtils.isEmpty(sms.getMsg())) {
			// Drops everything up to and including the first "]": "[x]hello" shows "hello". With
			// no "]", indexOf gives -1, the start becomes 0, and the whole message is shown.
			String msg = sms.getMsg().toString().substring(sms.getMsg().indexOf("]")+1);
			holder.tv_sms_content.setText(msg);
		} else {
			holder.tv_sms_content.setText("");
		}
		holder.tv_sms_date.setText(sms.getCreatedate());
		
		return view;
	}
		
	static class ViewHolder {
		TextView tv_sms_name, tv_sms_content, tv_sms_date;
		ImageView iv_sms_face;

	}
}
