/*
 * Binds recent conversations to rows. Each row shows the contact's name and id, a preview of the
 * last message, its time, an unread count, a send-state icon, small message-type icons, a presence
 * icon and an avatar. The list is the caller's own ArrayList, held by reference: add appends to it
 * and refreshAdapter clears and refills it from RecentDao, and both then call
 * notifyDataSetChanged. getView turns each Recent's integer codes into icon images and visibility
 * on each bind, since recycled rows keep what the previous item set. Avatars load asynchronously
 * through the Universal Image Loader singleton, with a gender-based drawable as fallback when
 * loading fails.
 */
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

public class RecentAdapter extends BaseAdapter {
	private static final String TAG = "RecentAdapter";
	private Context context;
	private RecentDao dao;
	/**
	 * Shared with the caller: getRecentAlls returns this same object, and refreshAdapter mutates
	 * it in place.
	 */
	private ArrayList<Recent> list;

	public RecentAdapter(Context context, ArrayList<Recent> list) {
		this.context = context;
		this.list = list;
		dao = new RecentDao(context);
	}

	public ArrayList<Recent> getRecentAlls() {
		return list;
	}
	
	/**
	 * 将会话添加至队列末尾，并刷新adapter
	 * @param node
	 */
	public void add(Recent node){
		// The check only matters when the constructor was given null; in that case the node is
		// dropped without any refresh.
		if(list!=null){
			list.add(node);
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears first, then reloads every row RecentDao returns; unlike add, a null list here throws.
	 */
	public void refreshAdapter() {
		list.clear();
		list.addAll(dao.findAll());
		this.notifyDataSetChanged();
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
		// Ids are positions, so they change whenever items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A recycled row brings its ViewHolder in the tag; only a newly inflated row looks up its
		// child views.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.recent_item_view, null);
			holder = new ViewHolder();
			holder.tv_recent_name = (TextView) view
					.findViewById(R.id.tv_recent_name);
			holder.tv_recent_content = (TextView) view
					.findViewById(R.id.tv_recent_content);
			holder.tv_recent_date = (TextView) view
					.findViewById(R.id.tv_recent_date);
			holder.iv_recent_face = (RoundImageView) view
					.findViewById(R.id.iv_recent_face);
			holder.tv_recent_num = (TextView) view
					.findViewById(R.id.tv_recent_num);
			holder.iv_status = (ImageView) view.findViewById(R.id.iv_status);
			holder.iv_recent_msg_status = (ImageView) view
					.findViewById(R.id.iv_recent_msg_status);
			holder.iv_recent_msg_type = (ImageView) view
					.findViewById(R.id.iv_recent_msg_type1);
			holder.iv_recent_msg_type2 = (ImageView) view
					.findViewById(R.id.iv_recent_msg_type2);
			holder.iv_recent_msg_type3 = (ImageView) view
					.findViewById(R.id.iv_recent_msg_type3);
			view.setTag(holder);
		}

		// Declared final so the image loader callbacks below can read this item.
		final Recent recent = (Recent) list.get(position);
		// Message state 0 shows the failed icon, 1 the sending icon, and any other value hides the
		// icon.
		if (recent.getMsgState() == 0) {
			holder.iv_recent_msg_status
					.setImageResource(R.drawable.msg_send_failed);
			holder.iv_recent_msg_status.setVisibility(View.VISIBLE);
		} else if (recent.getMsgState() == 1) {
			holder.iv_recent_msg_status
					.setImageResource(R.drawable.msg_sending);
			holder.iv_recent_msg_status.setVisibility(View.VISIBLE);
		} else {
			holder.iv_recent_msg_status.setVisibility(View.GONE);
		}

		holder.tv_recent_name.setText(new StringBuilder()
				.append(recent.getName()).append("(")
				.append(recent.getTargetId()).append(")").toString());// 设置会话的真实名字

		// For type 1 with SMStype 0, the preview drops everything up to and including the first
		// ']'. In "[x]hi" the ']' sits at index 2, so substring(3) gives "hi". With no ']',
		// indexOf returns -1 and substring(0) keeps the whole text. Last message types other than
		// 0 and 1 show an empty preview.
		if (recent.getLastMsgType() == 0) {
			holder.tv_recent_content.setText(recent.getMessage());
		} else if (recent.getLastMsgType() == 1) {
			if (recent.getSMStype() == 0) {
				String content = recent.getMessage().substring(
						recent.getMessage().indexOf("]") + 1);
				holder.tv_recent_content.setText(content);
			} else {
				holder.tv_recent_content.setText(recent.getMessage());
			}
		} else {
			holder.tv_recent_content.setText("");
		}
		// Read type 0 shows at most one gray icon, chosen by the last message type. Values 1 to 7
		// act as three flags: 4 shows iv_recent_msg_type, 2 shows iv_recent_msg_type2 and 1 shows
		// iv_recent_msg_type3, so 5 = 4 + 1 shows the first and third. Values outside 0 to 7 match
		// no case and leave the three icons as the recycled row had them.
		switch (recent.getMsgreadtype()) {
		case 0:
			holder.iv_recent_msg_type2.setVisibility(View.GONE);
			holder.iv_recent_msg_type3.setVisibility(View.GONE);
			// Last message types other than 0, 1 and 2 leave iv_recent_msg_type's visibility
			// untouched; the other two icons were already hidden above.
			switch (recent.getLastMsgType()) {
			case 0:
				holder.iv_recent_msg_type.setVisibility(View.GONE);
				holder.iv_recent_msg_type2.setVisibility(View.GONE);
				holder.iv_recent_msg_type3.setVisibility(View.GONE);
				break;
			case 1:
				// 短信
				holder.iv_recent_msg_type2
						.setBackgroundResource(R.drawable.news_message_gray_xhdpi);
				holder.iv_recent_msg_type.setVisibility(View.GONE);
				holder.iv_recent_msg_type2.setVisibility(View.VISIBLE);
				holder.iv_recent_msg_type3.setVisibility(View.GONE);
				break;
			case 2:
				// 未接来电
				holder.iv_recent_msg_type3
						.setBackgroundResource(R.drawable.news_tele_gray_xhdpi);
				holder.iv_recent_msg_type.setVisibility(View.GONE);
				holder.iv_recent_msg_type2.setVisibility(View.GONE);
				holder.iv_recent_msg_type3.setVisibility(View.VISIBLE);
				break;
			}

			break;
		case 1:
			// 未接来电

			holder.iv_recent_msg_type
					.setBackgroundResource(R.drawable.news_newtalk_xhdpi);
			holder.iv_recent_msg_type2
					.setBackgroundResource(R.drawable.news_message_xhdpi);
			holder.iv_recent_msg_type3
					.setBackgroundResource(R.drawable.news_teleungotten_xhdpi);
			holder.iv_recent_msg_type.setVisibility(View.GONE);
			holder.iv_recent_msg_type2.setVisibility(View.GONE);
			holder.iv_recent_msg_type3.setVisibility(View.VISIBLE);

			break;

		case 2:
			// 未读短信
			holder.iv_recent_msg_type
					.setBackgroundResource(R.drawable.news_newtalk_xhdpi);
			holder.iv_recent_msg_type2
					.setBackgroundResource(R.drawable.news_message_xhdpi);
			holder.iv_recent_msg_type3
					.setBackgroundResource(R.drawable.news_teleungotten_xhdpi);
			holder.iv_recent_msg_type.setVisibility(View.GONE);
			holder.iv_recent_msg_type2.setVisibility(View.VISIBLE);
			holder.iv_recent_msg_type3.setVisibility(View.GONE);
			break;
		case 3:
			// 未读短信和未接

			holder.iv_recent_msg_type
					.setBackgroundResource(R.drawable.news_newtalk_xhdpi);
			holder.iv_recent_msg_type2
					.setBackgroundResource(R.drawable.news_message_xhdpi);
			holder.iv_recent_msg_type3
					.setBackgroundResource(R.drawable.news_teleungotten_xhdpi);
			holder.iv_recent_msg_type.setVisibility(View.GONE);
			holder.iv_recent_msg_type2.setVisibility(View.VISIBLE);
			holder.iv_recent_msg_type3.setVisibility(View.VISIBLE);
			break;

		case 4:
			// 未读消息
			holder.iv_recent_msg_type
					.setBackgroundResource(R.drawable.news_newtalk_xhdpi);
			holder.iv_recent_msg_type2
					.setBackgroundResource(R.drawable.news_message_xhdpi);
			holder.iv_recent_msg_type3
					.setBackgroundResource(R.drawable.news_teleungotten_xhdpi);
			holder.iv_recent_msg_type.setVisibility(View.VISIBLE);
			holder.iv_recent_msg_type2.setVisibility(View.GONE);
			holder.iv_recent_msg_type3.setVisibility(View.GONE);
			break;

		case 5:
			// 未读消息和未接
			holder.iv_recent_msg_type
					.setBackgroundResource(R.drawable.news_newtalk_xhdpi);
			holder.iv_recent_msg_type2
					.setBackgroundResource(R.drawable.news_message_xhdpi);
			holder.iv_recent_msg_type3
					.setBackgroundResource(R.drawable.news_teleungotten_xhdpi);
			holder.iv_recent_msg_type.setVisibility(View.VISIBLE);
			holder.iv_recent_msg_type2.setVisibility(View.GONE);
			holder.iv_recent_msg_type3.setVisibility(View.VISIBLE);
			break;

		case 6:
			// 未读消息和短信
			holder.iv_recent_msg_type
					.setBackgroundResource(R.drawable.news_newtalk_xhdpi);
			holder.iv_recent_msg_type2
					.setBackgroundResource(R.drawable.news_message_xhdpi);
			holder.iv_recent_msg_type3
					.setBackgroundResource(R.drawable.news_teleungotten_xhdpi);
			holder.iv_recent_msg_type.setVisibility(View.VISIBLE);
			holder.iv_recent_msg_type2.setVisibility(View.VISIBLE);
			holder.iv_recent_msg_type3.setVisibility(View.GONE);
			break;
		case 7:
			// 未读消息、短信和未接
			holder.iv_recent_msg_type
					.setBackgroundResource(R.drawable.news_newtalk_xhdpi);
			holder.iv_recent_msg_type2
					.setBackgroundResource(R.drawable.news_message_xhdpi);
			holder.iv_recent_msg_type3
					.setBackgroundResource(R.drawable.news_teleungotten_xhdpi);
			holder.iv_recent_msg_type.setVisibility(View.VISIBLE);
			holder.iv_recent_msg_type2.setVisibility(View.VISIBLE);
			holder.iv_recent_msg_type3.setVisibility(View.VISIBLE);
			break;
		}
		// The stored date is a string that must parse as a long; a non-numeric value makes
		// Long.parseLong throw NumberFormatException while the row binds.
		holder.tv_recent_date.setText(TimeUtils.formatDate(Long
				.parseLong(recent.getDate())));
		
		// A count of 0 hides the badge; any other value, negative included, is shown as text.
		if (recent.getNum() == 0) {
			holder.tv_recent_num.setVisibility(View.GONE);
		} else {
			holder.tv_recent_num.setText(String.valueOf(recent.getNum()));
			holder.tv_recent_num.setVisibility(View.VISIBLE);
		}

		// A state above 0 uses colored faces and a presence icon; 0 or below uses gray faces with
		// the presence icon hidden.
		if (recent.getState() > 0) {
			// Sex 0 picks the female default and any other value the male one; this drawable stays
			// in place unless the avatar download below replaces it.
			if (recent.getSex() == 0) {
				holder.iv_recent_face.setImageResource(R.drawable.female);
			} else {
				holder.iv_recent_face.setImageResource(R.drawable.male);
			}
			holder.iv_status.setVisibility(View.VISIBLE);

			// States 3 and 4 share the busy icon. State 1 and any unlisted value hide the icon
			// with INVISIBLE, which keeps its space in the layout.
			switch (recent.getState()) {

			case 2:
				holder.iv_status.setImageResource(R.drawable.leave_logo);
				break;
			case 3:
				holder.iv_status.setImageResource(R.drawable.busy_logo);
				break;
			case 4:
				holder.iv_status.setImageResource(R.drawable.busy_logo);
				break;
			case 5:
				holder.iv_status.setImageResource(R.drawable.mobile_logo);
				break;
			default:
				holder.iv_status.setVisibility(View.INVISIBLE);
				break;

			}
			// A null avatar or "-1" means no remote image. Otherwise the name is appended to the
			// server's avatar path and loaded into the face view. On failure the callback resets
			// the face from sex, where 1 picks male and any other value female.
			if (recent.getAvatar() != null && !recent.getAvatar().equals("-1")) {
				final ViewHolder finalHolder = holder;
				ImageLoader.getInstance().displayImage(
						Server.HTTP + "/otm/avator/" + recent.getAvatar(),
						holder.iv_recent_face,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								if (recent.getSex() == 1) {
									finalHolder.iv_recent_face
											.setImageResource(R.drawable.male);
								} else {
									finalHolder.iv_recent_face
											.setImageResource(R.drawable.female);
								}

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			}

		} else {
			// With state 0 or below, the same avatar name is requested with a "grey_" prefix, and
			// a failed load falls back to the gray drawable for the contact's sex.
			if (recent.getAvatar() != null && !recent.getAvatar().equals("-1")) {
				final ViewHolder finalHolder = holder;
				ImageLoader.getInstance().displayImage(
						Server.HTTP + "/otm/avator/" + "grey_"
								+ recent.getAvatar(), holder.iv_recent_face,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								if (recent.getSex() == 1) {
									finalHolder.iv_recent_face
											.setImageResource(R.drawable.male_gray);
								} else {
									finalHolder.iv_recent_face
											.setImageResource(R.drawable.female_gray);
								}

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
				holder.iv_status.setVisibility(View.INVISIBLE);
			} else {
				// No remote avatar: only the gray default drawable is shown, chosen with sex 0 as
				// female and any other value as male.
				if (recent.getSex() == 0) {
					holder.iv_recent_face
							.setImageResource(R.drawable.female_gray);
				} else {
					holder.iv_recent_face.setImageResource(R.drawable.male_gray);
				}
				holder.iv_status.setVisibility(View.INVISIBLE);
			}

		}

		return view;
	}

	/**
	 * Caches the row's child views, found once when the row is inflated and stored as the row's
	 * tag.
	 */
	static class ViewHolder {
		TextView tv_recent_name;
		TextView tv_recent_content;
		TextView tv_recent_date;
		RoundImageView iv_recent_face;
		TextView tv_recent_num;
		ImageView iv_status;
		ImageView iv_recent_msg_type;
		ImageView iv_recent_msg_type2;
		ImageView iv_recent_msg_type3;
		ImageView iv_recent_msg_status;

	}

}
