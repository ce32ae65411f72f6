/*
 * Fills one call-log row per CallLogBean and manages a recording control for each row: a download
 * button, or a play button once a recording of at least 1024 bytes exists under
 * FileUtils.RECORD_PATH. A download click starts a background thread that claims the record's mark
 * in downloadMap and fetches the file through DownLoadUtil. It posts the result back to the UI
 * thread, which swaps the buttons or resets and shows a toast, then releases the mark. Buttons are
 * created once per list position and cached in two maps, so recycled rows get the cached pair for
 * their new position. The context must be an Activity, because results are posted through
 * runOnUiThread.
 */
package com.zendetro.adapter;

import android.app.Activity;
import android.content.Context;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallSIPLogAdapter extends BaseAdapter {
	/**
	 * Holds the row's child views so a recycled row skips findViewById; getView stores it as the
	 * row view's tag.
	 */
	static class ViewHolder {
		ImageView iv_type;
		TextView tv_name;
		TextView tv_number;
		TextView tv_call_duration;
		TextView tv_date;
		ImageView iv_calllog_info;
		RelativeLayout rl;
	}

	private final String TAG = "CallLogAdapter";

	private Context context;

	private ArrayList<CallLogBean> infos;

	/**
	 * Marks whose recordings are being downloaded, with the mark as both key and value; the
	 * download thread and the UI thread both use it, so every access synchronizes on the map
	 * itself.
	 */
	private HashMap<String, String> downloadMap = new HashMap<String, String>();

	/**
	 * Download button per list position, created the first time that position is bound and reused
	 * afterwards, so its visibility and animation outlive view recycling.
	 */
	private HashMap<Integer, DownloadButton> downloadButtonMap = new HashMap<Integer, DownloadButton>();

	/**
	 * Play button per list position, created together with the download button under the same key.
	 */
	private HashMap<Integer, ImageView> playButtonMap = new HashMap<Integer, ImageView>();
	
	public CallSIPLogAdapter() {

	}

	/**
	 * Keeps the caller's list object rather than a copy, so refreshAdapter later clears and
	 * refills that same list.
	 */
	public CallSIPLogAdapter(Context context, ArrayList<CallLogBean> infos) {
		this.context = context;
		this.infos = infos;
		for (int i = 0; i < infos.size(); i++) {
			Logger.e("CallLogAdapter","获得的数据时infos 中的数据时："+infos.get(i));
		}
	}

	/**
	 * The list passed in must be a different object from infos, since clear() runs before addAll
	 * and would otherwise leave the adapter empty.
	 */
	public void refreshAdapter(List<CallLogBean> list) {
		infos.clear();
		infos.addAll(list);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The mark identifies the call's recording; it names the local .wav file and forms part of
		// the download URL.
		CallLogBean calllog = infos.get(position);
		Logger.d(TAG,"获得的数据时：getView：calllog："+calllog.getBillsec());
		final String mark = calllog.getMark();
		final ViewHolder holder;
		View view;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.calllog_adapter_view, null);
			holder = new ViewHolder();
			holder.iv_type = (ImageView) view.findViewById(R.id.iv_type); // 呼叫类型(呼出、呼入、未接)
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
			holder.tv_call_duration = (TextView) view.findViewById(R.id.tv_call_duration);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.iv_calllog_info = (ImageView) view.findViewById(R.id.iv_calllog_info);
			holder.rl = (RelativeLayout) view.findViewById(R.id.rl);
			view.setTag(holder);
		}

		Logger.e("", "点击了" + calllog.toString());
		// The last two characters of the date string are dropped: for a trimmed length n,
		// substring(0, n - 2) keeps the first n - 2 characters. A date shorter than two characters
		// makes substring throw.
		int length = calllog.getDate().toString().trim().length();
		Logger.i(TAG,"时间是：去掉空格之后：》"+calllog.getDate().toString().trim()+"长度是："+length);
		Logger.i(TAG,"时间是：去掉空格之后时间：》"+calllog.getDate().toString().substring(0, length - 2).trim()+"长度是："+length);
		Logger.i(TAG,"时间是：收到：》"+calllog.getDate());
		Logger.i(TAG,"时间是：转换为毫秒：》"+TimeUtils.convertMillisecondNew(calllog.getDate().toString().substring(0, length - 2).trim() ));
		Logger.i(TAG,"时间是：解析为Long："+
				"》"+Long.parseLong(TimeUtils.convertMillisecondNew(calllog.getDate().toString().substring(0, length - 2).trim() )));
		Logger.i(TAG,"时间是：转换为时间："+
				"》"+TimeUtils.formatDate(Long.parseLong(TimeUtils.convertMillisecondNew(calllog.getDate().toString().substring(0, length - 2).trim() ))) );
		// Only this call sets the shown date: the cut string goes through
		// TimeUtils.convertMillisecondNew to a millisecond string, then Long.parseLong, then
		// formatDate. The Logger lines above repeat the same chain for logging only.
		holder.tv_date.setText(TimeUtils.formatDate(Long.parseLong(TimeUtils.convertMillisecondNew(calllog.getDate().toString().substring(0, length - 2).trim() ))));
		// Billing seconds are formatted by jisuanfenmiao, e.g. 75 becomes "01:15s".
		holder.tv_call_duration.setText(jisuanfenmiao(calllog.getBillsec()));
		// A null or "0" recording size hides the button container. INVISIBLE still reserves its
		// space in the row layout.
		if (calllog.getRecsize() == null) {
			Log.d(TAG, "获取的 录音大小为空"+calllog.getRecsize());
			holder.rl.setVisibility(View.INVISIBLE);
		} else if (calllog.getRecsize().trim().equals("0")) {
			holder.rl.setVisibility(View.INVISIBLE);
		} else {
			holder.rl.setVisibility(View.VISIBLE);
		}
		// getName() must not be null, since trim() is called on it; a blank name shows a
		// placeholder label instead.
		if (TextUtils.isEmpty(calllog.getName().trim())) {
			holder.tv_name.setText("未知联系人");
		} else {
			holder.tv_name.setText(calllog.getName());
		}

		holder.tv_number.setVisibility(View.VISIBLE);
		holder.tv_number.setText(calllog.getPhoneNumber());
		
		// Types 1 and 2 get black text and their own icons. For type 3, red goes on the number
		// when the name is blank or equals the number, and on the name otherwise. Any other type
		// leaves the icon and colors from the recycled view.
		switch (calllog.getType()) {
		case 1:// 呼入已接
			holder.iv_type.setImageResource(R.drawable.record_01_xhdpi);
			holder.iv_type.setVisibility(View.VISIBLE);
			holder.tv_name.setTextColor(Color.BLACK);
			holder.tv_number.setTextColor(Color.BLACK);
			break;
		case 2:// 呼出
			holder.iv_type.setImageResource(R.drawable.record_02_xhdpi);
			holder.iv_type.setVisibility(View.VISIBLE);
			holder.tv_name.setTextColor(Color.BLACK);
			holder.tv_number.setTextColor(Color.BLACK);
			break;
		case 3:// 未接
			if(calllog.getName().trim().equals("") || calllog.getName().equals(calllog.getPhoneNumber())){// 陌生电话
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
		// Values other than 0 and 1 leave the recycled row's previous info icon in place.
		switch (calllog.getIsMobile()) {
		case 0:// 网络
			holder.iv_calllog_info.setImageResource(R.drawable.call_logo_pc);
			break;
		case 1:// 手机
			holder.iv_calllog_info.setImageResource(R.drawable.call_log_phone);
			break;
		}
		// The download thread builds the same path again by string concatenation instead of
		// File(parent, child).
		final File file = new File(FileUtils.RECORD_PATH, mark + ".wav");
		
		// On the first bind of a position, both buttons are created hidden, share one 40dp-square
		// LayoutParams and fill the row's container.
		if (downloadButtonMap.get(position) == null){
			final DownloadButton button = new DownloadButton(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewUtils.dp2px(40,context),ViewUtils.dp2px(40,context));
			button.setLayoutParams(params);
			button.setVisibility(View.GONE);
			
			downloadButtonMap.put(position, button);
			
			ImageView play = new ImageView(context);
			play.setImageResource(R.drawable.record);
			play.setLayoutParams(params);
			play.setVisibility(View.GONE);
			playButtonMap.put(position, play);
			holder.rl.removeAllViews();
			holder.rl.addView(button);
			holder.rl.addView(play);
		}else{
			// A cached button may still sit in another recycled row's container, and a View can
			// have only one parent, so that container is emptied before the pair is re-added here.
			if((ViewGroup)downloadButtonMap.get(position).getParent() != null){
				((ViewGroup)downloadButtonMap.get(position).getParent()).removeAllViews();
			}
			holder.rl.removeAllViews();
			holder.rl.addView(downloadButtonMap.get(position));
			holder.rl.addView(playButtonMap.get(position));
		}
		// Small files (under 1024 bytes) are deleted and the download button is shown; larger
		// files show the play button. Both only happen when no download for this mark is running,
		// otherwise visibility is left to the download thread. isInRecordDir rejects a path built
		// from mark that resolves outside RECORD_PATH.
		if (isInRecordDir(file) && file.exists()) {
			if(file.length() < 1024){
				if(TextUtils.isEmpty(getDownloading(mark))){
					file.delete();
					downloadButtonMap.get(position).setVisibility(View.VISIBLE);
					playButtonMap.get(position).setVisibility(View.GONE);
				}
			}else{
				if(TextUtils.isEmpty(getDownloading(mark))){
					downloadButtonMap.get(position).setVisibility(View.GONE);
					playButtonMap.get(position).setVisibility(View.VISIBLE);
				}
			}
		} else {
			downloadButtonMap.get(position).setVisibility(View.VISIBLE);
			playButtonMap.get(position).setVisibility(View.GONE);
		}
		// The listener is set again on every bind, so it captures this bind's position, mark and
		// file.
		downloadButtonMap.get(position).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(final View v) {
				((DownloadButton)v).startAnimating();
				// The network fetch runs on this thread; every view change and toast goes back
				// through runOnUiThread.
				new Thread() {
					public void run() {
						// The path is checked before the mark is claimed or anything is fetched,
						// so a rejected mark never enters downloadMap.
						if (!isInRecordDir(new File(FileUtils.RECORD_PATH + mark + ".wav"))) {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((DownloadButton)v).reset();
									Toast.makeText(context, "没有录音文件可下载", Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}
						boolean busy;
						// The check and the put share one lock, so two clicks on the same mark
						// cannot both start a download; the later one sees the entry and only
						// shows a toast.
						synchronized (downloadMap) {
							busy = downloadMap.get(mark) != null;
							if (!busy) {
								downloadMap.put(mark, mark);
							}
						}
						if (busy) {
							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, "语音正在下载中", Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}
						((DownloadButton)v).setTag(mark);
						// The URL carries mark, user id and password as path segments; the next
						// log line prints it with the password masked.
						String url = Server.HTTP + "/ptm-manage/ptmcall/ptmCdr/downloadRecord/" + mark + "/" + UserInfo.userId + "/" + UserInfo.password;
						Logger.e("CallLogAdapter", "通话记录下载录音mark" + mark);
						Logger.e("CallLogAdapter", Server.HTTP + "/ptm-manage/ptmcall/ptmCdr/downloadRecord/" + mark + "/" + UserInfo.userId + "/***");
						// download blocks this thread until it ends. A null result is handled as a
						// network failure, an empty file as no recording, and anything else is
						// size-checked on the UI thread.
						final File record = DownLoadUtil.download(url, FileUtils.RECORD_PATH + mark + ".wav",(DownloadButton)v, (Activity) context);
						Logger.e("CallLogAdapter", "record:" + record);
						// Each of the three branches removes the mark from downloadMap on the UI
						// thread, so a later click can try again.
						if (record != null && record.length() > 0) {
							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// 录音文件过小时视为无效
									if(record.length() < 1024 ){
										// Uses the same 1024-byte limit that getView applies to
										// existing files.
										record.delete();
										((DownloadButton)v).reset();
										Toast.makeText(context, "没有找到录音文件下载", Toast.LENGTH_SHORT).show();
									}else{
										downloadButtonMap.get(position).setVisibility(View.GONE);
										playButtonMap.get(position).setVisibility(View.VISIBLE);
									}
									removeDownloading(mark);
								}
							});
						} else if (record == null) {
							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									((DownloadButton)v).reset();
									removeDownloading(mark);
									Toast.makeText(context, "请确认网络是否正常", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((DownloadButton)v).reset();
									removeDownloading(mark);
									Toast.makeText(context, "没有录音文件可下载", Toast.LENGTH_SHORT).show();
								}
							});
						}
					};
				}.start();
			}});

		// Playback goes to the MyMediaPlayer singleton along with this position and its play
		// button.
		playButtonMap.get(position).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				MyMediaPlayer.getInstance(context).play(position,file, playButtonMap.get(position));
			}
		
		});
		return view;
	}

	/**
	 * Both paths are made canonical, which resolves ".." and symbolic links. A separator is
	 * appended to the base so that a sibling directory sharing its name prefix does not match. Any
	 * IOException counts as outside.
	 */
	private static boolean isInRecordDir(File f) {
		try {
			String base = new File(FileUtils.RECORD_PATH).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the mark itself while its download is running, otherwise null; callers test the
	 * result with TextUtils.isEmpty.
	 */
	private String getDownloading(String mark) {
		synchronized (downloadMap) {
			return downloadMap.get(mark);
		}
	}

	private void removeDownloading(String mark) {
		synchronized (downloadMap) {
			downloadMap.remove(mark);
		}
	}

	/**
	 * Formats seconds as mm:ss plus "s", adding an unpadded hours field once the total reaches an
	 * hour. Example: 3725 gives seconds 5, minutes 62 then 62 % 60 = 2, hours 1, so "1:02:05s"; 75
	 * gives "01:15s".
	 */
	private String jisuanfenmiao(int s) {
		String mizhuang = "";
		String fenzhuang = "";
		int miao1 = 0;
		int fen1 = 0;
		int shi1 = 0;
		miao1 = s % 60;
		fen1 = s / 60;
		shi1 = fen1 / 60;
		fen1 = fen1 % 60;
		if (miao1 < 10) {
			mizhuang = "0" + miao1 + "";
		} else {
			mizhuang = miao1 + "";
		}
		if (shi1 == 0) {
			if (fen1 < 10) {
				return "0" + fen1 + ":" + mizhuang + "s";
			} else {
				return fen1 + ":" + mizhuang + "s";
			}
		} else {
			if (fen1 < 10) {
				return shi1 + ":" + "0" + fen1 + ":" + mizhuang + "s";
			} else {
				return shi1 + ":" + fen1 + ":" + mizhuang + "s";
			}
		}
	}

	/**
	 * Per-position callback, registered through setShowCaidanCallbackclick.
	 */
	public interface ShowCaidanCallback {
		void showCaidan(int position);
	}

	ShowCaidanCallback callback;
	AnimationDrawable mAnimation = null;

	public void setShowCaidanCallbackclick(ShowCaidanCallback showCaidanCallback) {
		this.callback = showCaidanCallback;
	}
}
