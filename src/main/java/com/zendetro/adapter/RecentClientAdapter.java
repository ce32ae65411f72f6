package com.zendetro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.db.dao.RecentDao;
import com.zendetro.domain.Recent;
import com.zendetro.packet.utils.TimeUtils;
import com.zendetro.ui.RoundImageView;
import com.zendetro.utils.Server;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 最近界面的Adapter
 *
 */
public class RecentClientAdapter extends BaseAdapter{
	private static final String TAG = "RecentAdapter";
	private Context context;
	private ArrayList<Recent> list;
	
	private RecentDao dao;
	
	public RecentClientAdapter(Context context,ArrayList<Recent> list) {
		this.context = context;
		this.list = list;
		dao = new RecentDao(context);
	}
	
	public ArrayList<Recent> getRecentAlls() {
		return list;
	}
	
	public void add(Recent recent) {
		if (list != null) {
			list.add(recent);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Refills the same list object in place, so a list obtained from getRecentAlls() stays the one
	 * the adapter shows.
	 */
	public void refreshAdapter() {
		list.clear();
		list.addAll(dao.findClientAll());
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
	public View getView(final int position, View covertView, ViewGroup parent) {
		final View view;
		final ViewHolder holder;
		final Recent recent;
		
		// A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
		// per inflated row.
		if (covertView != null) {
			view = covertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.recent_item_view, null);
			holder = new ViewHolder();
			holder.tv_recent_name = (TextView) view.findViewById(R.id.tv_recent_name);
			holder.tv_recent_content = (TextView) view.findViewById(R.id.tv_recent_content);
			holder.tv_recent_date = (TextView) view.findViewById(R.id.tv_recent_date);
			holder.iv_recent_face = (RoundImageView) view.findViewById(R.id.iv_recent_face);
			holder.tv_recent_num = (TextView)view.findViewById(R.id.tv_recent_num);
			holder.iv_status = (ImageView)view.findViewById(R.id.iv_status);
			holder.iv_recent_msg_status = (ImageView)view.findViewById(R.id.iv_recent_msg_status);
			holder.iv_recent_msg_type = (ImageView)view.findViewById(R.id.iv_recent_msg_type1);
			holder.iv_recent_msg_type2 = (ImageView)view.findViewById(R.id.iv_recent_msg_type2);
			holder.iv_recent_msg_type3 = (ImageView)view.findViewById(R.id.iv_recent_msg_type3);
			
			view.setTag(holder);
		}
		
		recent = list.get(position);
		// Message state 0 shows the failed icon and 1 the sending icon; any other value hides the
		// status icon.
		if (recent.getMsgState()==0) {//失败
			holder.iv_recent_msg_status.setImageResource(R.drawable.msg_send_failed);
			holder.iv_recent_msg_status.setVisibility(View.VISIBLE);
		} else if (recent.getMsgState()==1) {//发送中
			holder.iv_recent_msg_status.setImageResource(R.drawable.msg_sending);
			holder.iv_recent_msg_status.setVisibility(View.VISIBLE);
		} else {//成功
			holder.iv_recent_msg_status.setVisibility(View.GONE);
		}
		
		// Shown as "name(targetId)".
		holder.tv_recent_name.setText(recent.getName()+"("+recent.getTargetId()+")");
		
		if (recent.getLastMsgType() == 0) {
			holder.tv_recent_content.setText(recent.getMessage());
		} else if(recent.getLastMsgType() == 1){
			// Text from the sending side is cut after the first "]"; with no "]" indexOf gives -1,
			// so substring(0) keeps the whole message.
			if (recent.getSMStype()==0) {//来自发送方的短信
				String cont = recent.getMessage().substring(recent.getMessage().indexOf("]")+1);
				holder.tv_recent_content.setText(cont);
			} else {//来自接收方的短信
				holder.tv_recent_content.setText(recent.getMessage());
			}
		}
		
		// Values 1 to 7 work as bit flags: 4 shows iv_recent_msg_type, 2 shows iv_recent_msg_type2
		// and 1 shows iv_recent_msg_type3. For example, 5 = 4 + 1 shows the first and third icons.
		// Every case sets all three visibilities, so a recycled row keeps none of the old icons.
		switch (recent.getMsgreadtype()) {
		// With no flags set, the last message type picks a single gray icon: 1 puts the message
		// icon in the second slot, 2 puts the phone icon in the third.
		case 0:
			holder.iv_recent_msg_type2.setVisibility(View.GONE);
			holder.iv_recent_msg_type3.setVisibility(View.GONE);
			switch (recent.getLastMsgType()) {
			case 0:
				holder.iv_recent_msg_type.setVisibility(View.GONE);
				holder.iv_recent_msg_type2.setVisibility(View.GONE);
				holder.iv_recent_msg_type3.setVisibility(View.GONE);
				break;
			case 1:
				holder.iv_recent_msg_type2.setBackgroundResource(R.drawable.news_message_gray_xhdpi);
				holder.iv_recent_msg_type.setVisibility(View.GONE);
				holder.iv_recent_msg_type2.setVisibility(View.VISIBLE);
				holder.iv_recent_msg_type3.setVisibility(View.GONE);
				break;
			case 2:
				holder.iv_recent_msg_type3.setBackgroundResource(R.drawable.news_tele_gray_xhdpi);
				holder.iv_recent_msg_type.setVisibility(View.GONE);
				holder.iv_recent_msg_type2.setVisibility(View.GONE);
				holder.iv_recent_msg_type3.setVisibility(View.VISIBLE);
				break;
			}
			break;
		case 1:
			holder.iv_recent_msg_type.setBackgroundResource(R.drawable.news_newtalk_xhdpi);
			holder.iv_recent_msg_type2.setBackgroundResource(R.drawable.news_message_xhdpi);
			holder.iv_recent_msg_type3.setBackgroundResource(R.drawable.news_teleungotten_xhdpi);
			holder.iv_recent_msg_type.setVisibility(View.GONE);
			holder.iv_recent_msg_type2.setVisibility(View.GONE);
			holder.iv_recent_msg_type3.setVisibility(View.VISIBLE);
			
			break;
		case 2:
			holder.iv_recent_msg_type.setBackgroundResource(R.drawable.news_newtalk_xhdpi);
			holder.iv_recent_msg_type2.setBackgroundResource(R.drawable.news_message_xhdpi);
			holder.iv_recent_msg_type3.setBackgroundResource(R.drawable.news_teleungotten_xhdpi);
			holder.iv_recent_msg_type.setVisibility(View.GONE);
			holder.iv_recent_msg_type2.setVisibility(View.VISIBLE);
			holder.iv_recent_msg_type3.setVisibility(View.GONE);
			break;
		case 3:
			holder.iv_recent_msg_type.setBackgroundResource(R.drawable.news_newtalk_xhdpi);
			holder.iv_recent_msg_type2.setBackgroundResource(R.drawable.news_message_xhdpi);
			holder.iv_recent_msg_type3.setBackgroundResource(R.drawable.news_teleungotten_xhdpi);
			holder.iv_recent_msg_type.setVisibility(View.GONE);
			holder.iv_recent_msg_type2.setVisibility(View.VISIBLE);
			holder.iv_recent_msg_type3.setVisibility(View.VISIBLE);
			break;
		case 4:
			holder.iv_recent_msg_type.setBackgroundResource(R.drawable.news_newtalk_xhdpi);
			holder.iv_recent_msg_type2.setBackgroundResource(R.drawable.news_message_xhdpi);
			holder.iv_recent_msg_type3.setBackgroundResource(R.drawable.news_teleungotten_xhdpi);
			holder.iv_recent_msg_type.setVisibility(View.VISIBLE);
			holder.iv_recent_msg_type2.setVisibility(View.GONE);
			holder.iv_recent_msg_type3.setVisibility(View.GONE);
			break;
		case 5:
			holder.iv_recent_msg_type.setBackgroundResource(R.drawable.news_newtalk_xhdpi);
			holder.iv_recent_msg_type2.setBackgroundResource(R.drawable.news_message_xhdpi);
			holder.iv_recent_msg_type3.setBackgroundResource(R.drawable.news_teleungotten_xhdpi);
			holder.iv_recent_msg_type.setVisibility(View.VISIBLE);
			holder.iv_recent_msg_type2.setVisibility(View.GONE);
			holder.iv_recent_msg_type3.setVisibility(View.VISIBLE);
			break;
		case 6:
			holder.iv_recent_msg_type.setBackgroundResource(R.drawable.news_newtalk_xhdpi);
			holder.iv_recent_msg_type2.setBackgroundResource(R.drawable.news_message_xhdpi);
			holder.iv_recent_msg_type3.setBackgroundResource(R.drawable.news_teleungotten_xhdpi);
			holder.iv_recent_msg_type.setVisibility(View.VISIBLE);
			holder.iv_recent_msg_type2.setVisibility(View.VISIBLE);
			holder.iv_recent_msg_type3.setVisibility(View.GONE);
			break;
		case 7:
			holder.iv_recent_msg_type.setBackgroundResource(R.drawable.news_newtalk_xhdpi);
			holder.iv_recent_msg_type2.setBackgroundResource(R.drawable.news_message_xhdpi);
			holder.iv_recent_msg_type3.setBackgroundResource(R.drawable.news_teleungotten_xhdpi);
			holder.iv_recent_msg_type.setVisibility(View.VISIBLE);
			holder.iv_recent_msg_type2.setVisibility(View.VISIBLE);
			holder.iv_recent_msg_type3.setVisibility(View.VISIBLE);
			break;
		}
		
		// getDate() must hold epoch milliseconds as a decimal string; anything else makes
		// parseLong throw NumberFormatException.
		holder.tv_recent_date.setText(TimeUtils.formatDate(Long.parseLong(recent.getDate())));
		
		// A count of 0 hides the badge instead of showing "0".
		if (recent.getNum()==0) {
			holder.tv_recent_num.setVisibility(View.GONE);
		} else {
			holder.tv_recent_num.setText(String.valueOf(recent.getNum()));
			holder.tv_recent_num.setVisibility(View.VISIBLE);
		}
		
		// State above 0 means online. The sex-based placeholder is set first, so the face stays
		// filled while the avatar loads or when there is none.
		if (recent.getState()>0) {//在线
			if (recent.getSex()==0) {
				holder.iv_recent_face.setImageResource(R.drawable.female);
			} else {
				holder.iv_recent_face.setImageResource(R.drawable.male);
			}
			
			holder.iv_status.setVisibility(View.VISIBLE);
			// States 3 and 4 share the busy icon. State 1 and unknown states make the icon
			// INVISIBLE, which keeps its layout space, not GONE.
			switch (recent.getState()) {
			case 2://离开
				holder.iv_status.setImageResource(R.drawable.leave_logo);
				break;
			case 3://忙碌
				holder.iv_status.setImageResource(R.drawable.busy_logo);
				break;
			case 4://忙碌
				holder.iv_status.setImageResource(R.drawable.busy_logo);
				break;
			case 5://移动
				holder.iv_status.setImageResource(R.drawable.mobile_logo);
				break;
			default://在线隐藏显示
				holder.iv_status.setVisibility(View.INVISIBLE);
				break;
			}
			
			// A null avatar or "-1" means no avatar, so the placeholder set above stays.
			if (recent.getAvatar()!=null&&!recent.getAvatar().equals("-1")) { //头像
				ImageLoader.getInstance().displayImage(Server.HTTP+"/otm/avator/"+recent.getAvatar(), holder.iv_recent_face, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View imageView) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
						// On a failed load the row falls back to the colored default for the
						// contact's sex.
						if (recent.getSex()==1) {
							holder.iv_recent_face.setImageResource(R.drawable.male);
						} else {
							holder.iv_recent_face.setImageResource(R.drawable.female);
						}
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {

					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View imageView) {
						
					}
				});
            }
		}else {//离线
			
			// Offline rows request the same file with a "grey_" prefix and fall back to gray
			// defaults, both on failure and when there is no avatar.
			if (recent.getAvatar()!=null&&!recent.getAvatar().equals("-1")) { //头像
				 ImageLoader.getInstance().displayImage(Server.HTTP+"/otm/avator/"+"grey_"+recent.getAvatar(), holder.iv_recent_face, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View imageView) {
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
							if (recent.getSex()==1) {
								holder.iv_recent_face.setImageResource(R.drawable.male_gray);
							} else {
								holder.iv_recent_face.setImageResource(R.drawable.female_gray);
							}
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
							
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View imageView) {
							
						}
					});
            }else {
            	if (recent.getSex()==0) {
    				holder.iv_recent_face.setImageResource(R.drawable.female_gray);
    			} else {
    				holder.iv_recent_face.setImageResource(R.drawable.male_gray);
    			}
            }
			
			// Offline rows never show a status icon.
			holder.iv_status.setVisibility(View.INVISIBLE);
			
		}
		
		return view;
	}

	/**
	 * Cached in the row's tag so that recycled views skip the lookups.
	 */
	static class ViewHolder{
		TextView tv_recent_name,tv_recent_content,tv_recent_date,tv_recent_num;
		RoundImageView iv_recent_face;
		ImageView iv_status,iv_recent_msg_status,iv_recent_msg_type,iv_recent_msg_type2,iv_recent_msg_type3;
	}
	
}
