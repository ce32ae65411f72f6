/*
 * Lists call log entries with avatar, name, number, duration, date, call direction icon and device
 * icon, plus a per-row control to download or play the call recording. Download and play buttons
 * are created once per position, cached in two maps and moved into whichever recycled row shows
 * that position. A tap on download runs the fetch on a background thread; downloadMap, guarded by
 * its own lock, blocks a second download of the same mark. Results go back to the UI thread
 * through the context cast to Activity, so the adapter needs an Activity context.
 */
package com.zendetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.R;
import com.zendetro.domain.CallLogBean;
import com.zendetro.packet.utils.FileUtils;
import com.zendetro.packet.utils.TimeUtils;
import com.zendetro.ui.DownloadButton;
import com.zendetro.utils.DownLoadUtil;
import com.zendetro.utils.Logger;
import com.zendetro.utils.MyMediaPlayer;
import com.zendetro.utils.Server;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallLogAdapter extends BaseAdapter{
	private final String TAG = "CallLogAdapter";
	private Context context;
	/**
	 * Held by reference, not copied; refreshAdapter clears and refills this same list, so it needs
	 * the two-argument constructor to have set it.
	 */
	private ArrayList<CallLogBean> infos; // 用来保存通话记录集合
	private ShowCaidanCallback callback;
	/**
	 * Keys and values are both the record mark; a present key means a download for that mark is
	 * running.
	 */
	private	HashMap<String,String> downloadMap = new HashMap<String,String>();//存储正在下载的文件，防止用户重复触发下载事件
	/**
	 * Buttons cached by list position, not by mark, so they stay with a position across refreshes.
	 */
	private HashMap<Integer,DownloadButton> downloadButtonMap = new HashMap<Integer, DownloadButton>();
	private HashMap<Integer,ImageView> playButtonMap = new HashMap<Integer,ImageView>();
	public CallLogAdapter(){
		
	}
	public CallLogAdapter(Context context,ArrayList<CallLogBean> infos){
		this.context = context;
		this.infos = infos;
	}
	/** 当更新数据的时候，刷新adapt */
	public void refreshAdapter(List<CallLogBean> infos) {
		this.infos.clear();
		this.infos.addAll(infos);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child lookups; stored as the row view's tag and read back when a row is
	 * recycled.
	 */
	static class ViewHolder {
		ImageView iv_avtar;//头像
		TextView tv_name;//联系人名字
		TextView tv_number;//电话号码
		TextView tv_call_duration;//通话时间
		TextView tv_date;//日期
		ImageView iv_type;//图标 拨入，拨出，未接
		ImageView iv_calllog_info;//是平板还是手机的标示
		RelativeLayout rl;
	}
	private AnimationDrawable mAnimation = null;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;
		final ViewHolder holder;
		final CallLogBean calllog = infos.get(position);
		final String mark = calllog.getMark();
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.calllog_adapter_view, null);
			holder = new ViewHolder();
			holder.iv_type = (ImageView) view.findViewById(R.id.iv_type);// 拨入，拨出，未接的图标判断
			holder.iv_avtar = (ImageView) view.findViewById(R.id.iv_avtar);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
			holder.tv_call_duration = (TextView) view.findViewById(R.id.tv_call_duration);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.iv_calllog_info = (ImageView) view.findViewById(R.id.iv_calllog_info);
			holder.rl = (RelativeLayout) view.findViewById(R.id.rl);
			view.setTag(holder);
		}
		// With an avatar hash other than "-1" the image loads from the server; on failure sex 1
		// gives male and anything else female, while with no hash sex 0 gives female and anything
		// else male.
		if(calllog.getMd5()!=null && !calllog.getMd5().equals("-1")){
			final ViewHolder holder1 = holder;  
			ImageLoader.getInstance().displayImage(Server.HTTP+"/otm/avator/"+calllog.getMd5(), holder.iv_avtar,  
				new ImageLoadingListener() {  
					@Override  
					public void onLoadingStarted(String imageUri, View view) {  
				  
					}  
					@Override  
					public void onLoadingFailed(String imageUri, View view,  
							FailReason failReason) {  
						if (calllog.getSex() == 1) {
							holder1.iv_avtar.setImageResource(R.drawable.male);
						} else {
							holder1.iv_avtar.setImageResource(R.drawable.female);
						}
					}  
					@Override  
					public void onLoadingComplete(String imageUri, View view,  
							Bitmap loadedImage) {
					}
					@Override  
					public void onLoadingCancelled(String imageUri, View view) {  
				  
					}  
			});
		}else if(calllog.getSex()==0){
				holder.iv_avtar.setImageResource(R.drawable.female);
		}else{
			holder.iv_avtar.setImageResource(R.drawable.male);
		}
		
		//通话日期
		String date = calllog.getDate().toString().trim();
		int len = date.length();
		// Drops the last two characters of the date string, measured from its trimmed length,
		// before converting; a 12-character string keeps its first 10.
		date = TimeUtils.convertMillisecondNew(calllog.getDate().toString().substring(0, len - 2).trim());
		date = TimeUtils.formatDate(Long.parseLong(date));
		holder.tv_date.setText(date);
		int a=calllog.getBillsec(); // 通话时间秒
		holder.tv_call_duration.setText(jisuanfenmiao(a));
			// A null or "0" recording size hides the button area but keeps its space in the
			// layout.
			if(calllog.getRecsize()==null)
			{
				Log.d(TAG, "获取的 录音大小为空"+calllog.getRecsize());
				holder.rl.setVisibility(View.INVISIBLE);
			}else if(calllog.getRecsize().trim().equals("0")){
				holder.rl.setVisibility(View.INVISIBLE);
			}else{
				holder.rl.setVisibility(View.VISIBLE);
			}
		// getName must be non-null, since it is trimmed before the empty check.
		if(TextUtils.isEmpty(calllog.getName().trim())){
			holder.tv_name.setText("未知联系人");
		} else {
			holder.tv_name.setText(calllog.getName());
		}
		holder.tv_number.setVisibility(View.VISIBLE);
		holder.tv_number.setText(calllog.getPhoneNumber());
		// Types 1, 2 and 3 set icon and colours; any other type leaves them as the recycled row
		// had them.
		switch (calllog.getType()) {
		case 0x01:
			// 拨入
			holder.iv_type.setImageResource(R.drawable.record_01_xhdpi);
			holder.iv_type.setVisibility(View.VISIBLE);
			holder.tv_name.setTextColor(Color.BLACK);
			holder.tv_number.setTextColor(Color.BLACK);
			break;
		case 0x02:
			// 拨出
			holder.iv_type.setImageResource(R.drawable.record_02_xhdpi);
			holder.iv_type.setVisibility(View.VISIBLE);
			holder.tv_name.setTextColor(Color.BLACK);
			holder.tv_number.setTextColor(Color.BLACK);
			break;
		case 0x03: {
			// 未接
			if(calllog.getName().trim().equals("")||calllog.getName().equals(calllog.getPhoneNumber())){
				// 名字显示为手机号码的未接来电
				holder.tv_number.setTextColor(Color.RED);
				holder.tv_name.setTextColor(Color.BLACK);
				holder.iv_type.setVisibility(View.VISIBLE);
				holder.iv_type.setImageResource(R.drawable.record_04_xhdpi);	
			}else{
				holder.iv_type.setVisibility(View.VISIBLE);
				holder.iv_type.setImageResource(R.drawable.record_03_xhdpi);
				holder.tv_name.setTextColor(Color.RED);
				holder.tv_number.setTextColor(Color.BLACK);		
			}
			break;
		}
		default:
			break;
		}

		switch (calllog.getIsMobile()) {
		case 0x00:
			holder.iv_calllog_info.setImageResource(R.drawable.call_logo_pc);
			break;
		case 0x01:
			holder.iv_calllog_info.setImageResource(R.drawable.call_log_phone);
			break;
		default:
			break;
		}

		// Local recording path for this row, named after the mark; the download below writes to
		// the same name.
		final File file = new File(FileUtils.RECORD_PATH, mark + ".wav");
		// First visit to a position: make both 40dp buttons hidden, cache them and put them into
		// this row's container.
		if(downloadButtonMap.get(position)==null){
			final DownloadButton downloadButton = new DownloadButton(context);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewUtils.dp2px(40, context), ViewUtils.dp2px(40, context));
			downloadButton.setLayoutParams(layoutParams);
			downloadButton.setVisibility(View.GONE);
			downloadButtonMap.put(position, downloadButton);
			ImageView playButton = new ImageView(context);
			playButton.setImageResource(R.drawable.record);
			playButton.setLayoutParams(layoutParams);
			playButton.setVisibility(View.GONE);
			playButtonMap.put(position,playButton);
			holder.rl.removeAllViews();
			holder.rl.addView(downloadButton);
			holder.rl.addView(playButton);
		}else{
			// A view can have only one parent, so the cached buttons are pulled out of the row
			// that last showed this position before being added here; clearing that parent removes
			// the play button too.
			if(((ViewGroup)downloadButtonMap.get(position).getParent())!=null){
				((ViewGroup)downloadButtonMap.get(position).getParent()).removeAllViews();
			}
			holder.rl.removeAllViews();
			holder.rl.addView(downloadButtonMap.get(position));
			holder.rl.addView(playButtonMap.get(position));
		}
		// Files under 1024 bytes count as failed downloads and are deleted so the download button
		// returns; while a download for this mark is running the visibility is left as the running
		// task set it.
		if(file.exists()){
			if(file.length()<1024){
				if(TextUtils.isEmpty(downloadMap.get(mark))){
					file.delete();
					downloadButtonMap.get(position).setVisibility(View.VISIBLE);
					playButtonMap.get(position).setVisibility(View.GONE);
				}
			}else{
				if(TextUtils.isEmpty(downloadMap.get(mark))){
					downloadButtonMap.get(position).setVisibility(View.GONE);
					playButtonMap.get(position).setVisibility(View.VISIBLE);
				}
			}
		}else{
			downloadButtonMap.get(position).setVisibility(View.VISIBLE);
			playButtonMap.get(position).setVisibility(View.GONE);
		}
		
		// The listener is set on every bind so it captures the current position, mark and file.
		downloadButtonMap.get(position).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				((DownloadButton)view).startAnimating();
				new Thread(){
					public void run() {
						// 检查是否已经在下载
						boolean downloading;
						// Check and claim happen under one lock, so two quick taps on the same
						// mark start only one download.
						synchronized (downloadMap) {
							downloading = downloadMap.get(mark)!=null;
							if(!downloading){
								downloadMap.put(mark,mark);
							}
						}
						if(downloading){
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "语音正在下载中", Toast.LENGTH_SHORT).show();
								}
							});
						}else{
							// Builds the download URL from the mark and the UserInfo user id and
							// password as path segments, then blocks this thread while
							// DownLoadUtil writes the file and drives the button.
							view.setTag(mark);
							// 互动通话记录下载录音
							String downloadHost = Server.HTTP
									+ "/ptm-manage/ptmcall/ptmCdr/downloadRecord/" + mark
									+ "/" + UserInfo.userId + "/" + UserInfo.password;
							Logger.e(TAG, "通话记录下载录音mark" + mark);
							File record = DownLoadUtil.download(downloadHost,
									FileUtils.RECORD_PATH + mark + ".wav",
									(DownloadButton) view, (Activity) context);
							Logger.e(TAG, "record:" + record);
							// Three outcomes, each reset on the UI thread and each releasing the
							// mark: a non-empty file under 1024 bytes is deleted as not found, a
							// larger one swaps in the play button, null means a network failure,
							// and an empty file means no recording.
							if (record != null&&record.length()>0) {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(record.length()<1024){
											record.delete();
											((DownloadButton)view).reset();
											Toast.makeText(context, "没有找到录音文件下载",
													Toast.LENGTH_SHORT).show();
										}else{
											downloadButtonMap.get(position).setVisibility(View.GONE);
											playButtonMap.get(position).setVisibility(View.VISIBLE);
										}
										synchronized (downloadMap) {
											downloadMap.remove(mark);
										}
									}
								});
							} else if(record==null){
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										((DownloadButton)view).reset();
										synchronized (downloadMap) {
											downloadMap.remove(mark);
										}
										Toast.makeText(context, "请确认网络是否正常",
												Toast.LENGTH_SHORT).show();
									}
								});
							}else{
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										((DownloadButton)view).reset();
										synchronized (downloadMap) {
											downloadMap.remove(mark);
										}
										Toast.makeText(context, "没有录音文件可下载",Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}
				}.start();
			}
		});
		playButtonMap.get(position).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Playback goes to the shared player with the position, file and play button, so
				// the player can update that button.
				MyMediaPlayer.getInstance(context).play(position,file,playButtonMap.get(position));
			}
		});
		return view;
	}
	/**
	 * 将时间的秒，转换成时分秒
	 */
	private String jisuanfenmiao(int seconds){
		int i=seconds;
		String ss = null;
		int miao=i%60;//秒
		String sfen=""+miao;
		if(miao<10){
			sfen="0"+miao;
		}
		int fenzhong=i/60;//总分钟
		int xiaoshi=fenzhong/60;//小时
		int fen=fenzhong%60;//分钟
		// Under an hour the minutes are zero-padded to two digits; with hours present only the
		// minutes after the hour are padded.
		if(xiaoshi==0){
			if(fen<10){
				ss="0"+fen+":"+sfen+"s";
			}else{
				ss=""+fen+":"+sfen+"s";
			}
		}else{
			if(fen<10){
				ss=""+xiaoshi+":0"+fen+":"+sfen+"s";
			}else{
				ss=""+xiaoshi+":"+fen+":"+sfen+"s";
			}
		}
		return ss;
	}
	/**
	 * Lets the host show a menu for the given row position; the listener is set through
	 * setShowCaidanCallbackclick.
	 */
	public interface ShowCaidanCallback {
		void showCaidan(int position);// 显示菜单
	}
	public void setShowCaidanCallbackclick(ShowCaidanCallback callback) {
		this.callback = callback;
	}
}
