/*
 * Binds a ListView of chat messages, each a MustSentMessage, into a "sent" or "received" bubble.
 * getView parses each message's JSON "message" array and builds one of two layouts. If no entry
 * has type 6, a single bubble shows text, emoji, an image, a location, a voice clip or a file. If
 * any entry has type 6, text runs and images are interleaved in a vertical container. Upload and
 * download progress reach the rows through maps held by MyApplication, keyed by the message's
 * unique id, and through MustSentMessageDao, which stores state, progress and read time. When
 * FileUpLoad finishes streaming a file, it posts to the handler. The handler then schedules a
 * repeating resend timer through the TimerManager.
 */
package com.zendetro.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetro.FileInfoActivity;
import com.zendetro.ImageLookActivity;
import com.zendetro.LocationActivity;
import com.zendetro.R;
import com.zendetro.app.MyApplication;
import com.zendetro.db.dao.MustSentMessageDao;
import com.zendetro.domain.TimerManager;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.MustSentMessage;
import com.zendetro.packet.utils.BreakPointFileLoader;
import com.zendetro.packet.utils.BreakPointFileLoader.ImageCallback;
import com.zendetro.packet.utils.ExpressionUtil;
import com.zendetro.packet.utils.FileUpLoad;
import com.zendetro.packet.utils.FileUtils;
import com.zendetro.packet.utils.FtpPacketUtils;
import com.zendetro.packet.utils.MyTimerTask;
import com.zendetro.packet.utils.TimeUtils;
import com.zendetro.ui.ActionSheetDialog;
import com.zendetro.ui.ActionSheetDialog.OnSheetItemClickListener;
import com.zendetro.ui.ActionSheetDialog.SheetItemColor;
import com.zendetro.ui.NumberProgressBar;
import com.zendetro.ui.ProgressImageView;
import com.zendetro.ui.RoundImageView;
import com.zendetro.utils.AtomicIntegerUtil;
import com.zendetro.utils.DensityUtil;
import com.zendetro.utils.Logger;
import com.zendetro.utils.MusicPlayerUtil;
import com.zendetro.utils.NumUtil;
import com.zendetro.utils.Server;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row order is the order of the backing list, and getItemViewType selects the layout from each
 * message's type. The list-mutating methods differ only in whether they notify the ListView and
 * where they move the selection.
 */
public class NewChatMsgAdapter extends BaseAdapter {

	private static final String TAG = "NewChatMsgAdapter";
	/**
	 * Backing list for every row. getMessage and setMsgList hand out this same instance, so other
	 * holders see later adds and clears.
	 */
	private ArrayList<MustSentMessage> list = new ArrayList<MustSentMessage>();
	private Context context;
	private TreeMap<String, View> viewMap = new TreeMap<String, View>();
	private ListView lv;
	private int index = 0;
	/** 用于保存发送的消息包 */
	private TreeMap<String, MustSentMessage> map = new TreeMap<String, MustSentMessage>();

	/**
	 * Holds per-message state, upload progress and read time, looked up by getUniqueId(). Row
	 * binding and the click handlers read it on every bind, so a persisted value wins over any
	 * in-memory guess.
	 */
	private MustSentMessageDao msDao;
	/**
	 * Supplies one Timer per unique id. The handler and the retry click use it to start the
	 * periodic resend task.
	 */
	private TimerManager manager;

	private MyApplication application;
	/**
	 * Optional receiver for long presses on finished images and file bubbles. Every call site
	 * checks it for null first, so with no callback set, a long press is consumed and does
	 * nothing.
	 */
	private ImageViewLongClickCallBack imagecallback;

	private AudioManager audioManager;
	private MediaPlayer mediaPlayer;
	private TreeNode node;
	private MusicPlayerUtil musicPlay;
	/**
	 * Written only by the click handler of a row that is currently playing, which sets it to
	 * false.
	 */
	private boolean isPlaying;

	public ImageViewLongClickCallBack getImagecallback() {
		return imagecallback;
	}

	public void setImagecallback(ImageViewLongClickCallBack imagecallback) {
		this.imagecallback = imagecallback;
	}

	/**
	 * Handler() with no Looper argument binds to the Looper of the thread that builds the adapter.
	 * A message sent from the upload thread therefore runs the resend setup there. what == 1 is
	 * the only case handled; it carries the MustSentMessage whose file just finished uploading.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				MustSentMessage message = (MustSentMessage) msg.obj;
				// 创建定时器
				message.setCommand_Id(16777225);
				message.setSequence_Id(AtomicIntegerUtil.getIncrementID());
				try {
					message.setTotal_Length(message.toString().getBytes("GBK").length + 12);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The timer is created under the message's unique id and handed to MyTimerTask
				// together with the manager. The schedule uses delay 0 and a period of 8000 ms, so
				// the first attempt runs at once and repeats every 8 seconds. Stopping it is left
				// to the task and the manager.
				Timer timer = manager.createTimer(message.getUniqueId());

				MyTimerTask task = new MyTimerTask(context, 4, timer, message, manager);
				Logger.e(TAG, "msg.toString():" + message.toString());
				timer.schedule(task, 0, 8000);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Construction sets the shared AudioManager to normal mode with the speakerphone on, which
	 * affects the whole app's audio routing. node is the conversation partner whose avatar and sex
	 * are used for received rows.
	 */
	public NewChatMsgAdapter(Context context, ListView lv, TimerManager timerManager, TreeNode node) {
		this.node = node;
		this.context = context;
		this.lv = lv;
		msDao = new MustSentMessageDao(context);
		this.manager = timerManager;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);// 设置模式为普通模式
		audioManager.setSpeakerphoneOn(true);// 设置扬声设备
		musicPlay = new MusicPlayerUtil(audioManager, context);
		application = (MyApplication) context.getApplicationContext();
	}

	/**
	 * Appends one message and scrolls to the bottom through refreshAdapter.
	 */
	public void add(MustSentMessage msg) {
		list.add(msg);
		refreshAdapter();
	}

	/**
	 * Appends without notifying. The caller must call notifyDataSetChanged before the ListView
	 * lays out again, or the ListView sees a count change it was not told about.
	 */
	public void addNew1(MustSentMessage msg) {
		list.add(msg);
	}

	public void addNew(MustSentMessage msg) {
		list.add(msg);
		notifyDataSetChanged();
	}

	/**
	 * Prepends older messages and jumps to the first row.
	 */
	public void addFirst(List<MustSentMessage> list) {
		this.list.addAll(0, list);
		notifyDataSetChanged();
		lv.setSelection(0);
	}

	/**
	 * setSelection uses the parameter list, which shadows the field. The row that was on top
	 * before the prepend stays in place. Example: 20 messages prepended to 10 gives a selection of
	 * 20, the old first row.
	 */
	public void addFirstNew(List<MustSentMessage> list) {
		this.list.addAll(0, list);
		notifyDataSetChanged();
		lv.setSelection(list.size());
	}

	/**
	 * Replaces the whole history and scrolls to the newest message.
	 */
	public void addAll(List<MustSentMessage> list) {
		this.list.clear();
		this.list.addAll(list);
		refreshAdapter();
	}

	/**
	 * Appends a batch without moving the selection.
	 */
	public void addAllNew(List<MustSentMessage> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * The selection is posted so it runs after the ListView has handled the data change.
	 * getCount() is one past the last index, which aims at the bottom row.
	 */
	public void refreshAdapter() {
		notifyDataSetChanged();
		lv.post(new Runnable() {
			@Override
			public void run() {
				lv.setSelection(getCount());
			}
		});
	}

	public ArrayList<MustSentMessage> getMessage() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Returns the raw message type, which must stay 0 or 1 to fit getViewTypeCount. getView treats
	 * other values as "sent", but this method still returns them unchanged.
	 */
	@Override
	public int getItemViewType(int position) {
		return list.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@SuppressLint({ "ViewHolder", "InflateParams", "NewApi" })
	@Override
	public View getView(final int pos, View convertView, final ViewGroup arg2) {
		final MustSentMessage msg = list.get(pos);
		View view = null;
		switch (msg.getType()) {
		case 0:
			view = View.inflate(context, R.layout.new_sms_send_adapter, null);
			break;
		case 1:
			view = View.inflate(context, R.layout.new_sms_from_adapter, null);
			break;
		default:
			view = View.inflate(context, R.layout.new_sms_send_adapter, null);
			break;
		}
		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);
		final LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
		final TextView shake = (TextView) view.findViewById(R.id.shake);

		final TextView date = (TextView) view.findViewById(R.id.date);
		final TextView content = (TextView) view.findViewById(R.id.content);
		final ProgressImageView image = (ProgressImageView) view.findViewById(R.id.piv);

		final RoundImageView header = (RoundImageView) view.findViewById(R.id.header);
		// Sent rows (type 0, and any unknown type) show the user's avatar, and received rows show
		// the partner's. A null avatar or "-1" skips the network load. The two sex fallbacks test
		// different values. Example: with sex 2, a missing avatar shows male, while a failed
		// download shows female.
		switch (msg.getType()) {
		case 0:
			if (UserInfo.avatar != null && !UserInfo.avatar.equals("-1")) {
				ImageLoader.getInstance().displayImage(Server.HTTP + "/otm/avator/" + UserInfo.avatar, header, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (UserInfo.sex == 1) {
							header.setImageResource(R.drawable.male);
						} else {
							header.setImageResource(R.drawable.female);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			} else {
				if (UserInfo.sex == 0) {
					header.setImageResource(R.drawable.female);
				} else {
					header.setImageResource(R.drawable.male);
				}
			}
			break;
		case 1:
			if (node.getAvatar() != null && !node.getAvatar().equals("-1")) {
				ImageLoader.getInstance().displayImage(Server.HTTP + "/otm/avator/" + node.getAvatar(), header, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (node.getSex() == 1) {
							header.setImageResource(R.drawable.male);
						} else {
							header.setImageResource(R.drawable.female);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			} else {
				if (node.getSex() == 0) {
					header.setImageResource(R.drawable.female);
				} else {
					header.setImageResource(R.drawable.male);
				}
			}
			break;
		default:
			if (UserInfo.avatar != null && !UserInfo.avatar.equals("-1")) {
				ImageLoader.getInstance().displayImage(Server.HTTP + "/otm/avator/" + UserInfo.avatar, header, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (UserInfo.sex == 1) {
							header.setImageResource(R.drawable.male);
						} else {
							header.setImageResource(R.drawable.female);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			} else {
				if (UserInfo.sex == 0) {
					header.setImageResource(R.drawable.female);
				} else {
					header.setImageResource(R.drawable.male);
				}
			}
			break;
		}

		final ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb);
		final ImageView state = (ImageView) view.findViewById(R.id.state);

		final LinearLayout file_content = (LinearLayout) view.findViewById(R.id.file_content);
		final TextView tv_filename = (TextView) view.findViewById(R.id.tv_filename);
		final TextView tv_filesize = (TextView) view.findViewById(R.id.tv_filesize);
		final NumberProgressBar numberPB = (NumberProgressBar) view.findViewById(R.id.numberPB);

		final RelativeLayout rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
		final TextView tv_send_succeed = (TextView) view.findViewById(R.id.tv_send_succeed);

		final LinearLayout ll_voice_info = (LinearLayout) view.findViewById(R.id.ll_voice_info);
		final TextView iv_voice_time = (TextView) view.findViewById(R.id.iv_voice_time);
		final ImageView iv_voice_content = (ImageView) view.findViewById(R.id.iv_voice_content);

		final LinearLayout ll_location_info = (LinearLayout) view.findViewById(R.id.ll_location_info);
		final TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
		final TextView tv_address_detail = (TextView) view.findViewById(R.id.tv_address_detail);

		// Tapping the status icon first tries to restart an unfinished file upload, then handles
		// the state-based actions below. The upload branch sets state 1 before the state check.
		// Because of that order, a restarted upload does not also get a message resend in the same
		// tap.
		state.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Logger.e(TAG, "msg.getState():" + msg.getState());
				try {
					JSONObject obj = new JSONObject(msg.getMsg());
					JSONArray array = obj.getJSONArray("message");
					boolean msgSingleType = true;
					// A message counts as mixed as soon as one entry has type 6. The same test is
					// repeated when the row content is built.
					for (int i = 0; i < array.length(); i++) {
						if (array.getJSONObject(i).getInt("type") == 6) {
							msgSingleType = false;
							break;
						}
					}
					// For a single-type message, only a failed message (state 0) whose first entry
					// is type 3, 5, 8 or 9 restarts its upload, and only while stored progress is
					// below 100. A mixed message is re-uploaded as type 8 whenever progress is
					// below 100, whatever its state.
					if (msgSingleType) {
						int type = array.getJSONObject(0).getInt("type");
						if (msg.getState() == 0
								&& (type == 3 || type == 5 || type == 8 || type == 9)) {
							int progress = msDao.findMessageProgress(msg.getUniqueId());
							if (progress < 100) {
								application.getMap().put(msg.getUniqueId(), msg);
								FileUpLoad.getFileUpLoad(context).FileUpLoadExecutor(msg, type);
								msg.setState(1);
								msDao.updateMessageState(msg.getUniqueId(), 1);
								notifyDataSetChanged();
							}
						}
					} else {
						int progress = msDao.findMessageProgress(msg.getUniqueId());
						if (progress < 100) {
							application.getMap().put(msg.getUniqueId(), msg);
							FileUpLoad.getFileUpLoad(context).FileUpLoadExecutor(msg, 8);
							msg.setState(1);
							msDao.updateMessageState(msg.getUniqueId(), 1);
							notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
				}
				// Resends the message packet itself. Example: a failed image with progress 100
				// skips the upload restart because progress is not below 100. It arrives here
				// still in state 0 and gets a resend timer, then is marked state 1 (in progress)
				// in memory and in the store.
				if (msg.getState() == 0) {// 消息发送失败
					msg.setCommand_Id(16777225);
					msg.setSequence_Id(AtomicIntegerUtil.getIncrementID());
					try {
						msg.setTotal_Length(msg.toString().getBytes("GBK").length + 12);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Timer timer = manager.createTimer(msg.getUniqueId());
					MyTimerTask task = new MyTimerTask(context, 4, timer, msg, manager);
					// 每8秒检测一次
					timer.schedule(task, 0, 8000);
					msg.setState(1);
					msDao.updateMessageState(msg.getUniqueId(), 1);
					notifyDataSetChanged();
				} else if (msg.getState() == 4) {
					// 消息阅读,显示阅读时间
					String readtime = msDao.findMessageReadTimeById(msg.getUniqueId());
					if (readtime != null && !readtime.equals("")) {
						View contentView = View.inflate(context, R.layout.show_read_time, null);
						TextView tv_show_read_time = (TextView) contentView.findViewById(R.id.tv_show_read_time);
						readtime = TimeUtils.convertMillisecond(readtime);
						tv_show_read_time.setText("查看时间:" + TimeUtils.formatDate(Long.parseLong(readtime)));
						final PopupWindow popup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
						popup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
						// A fully transparent background drawable lets setOutsideTouchable dismiss
						// the popup on older platform versions, which require a background for
						// that.
						ColorDrawable cd = new ColorDrawable(0x0000);
						popup.setBackgroundDrawable(cd);
						popup.setOutsideTouchable(true);
						// Centres the popup over the icon and lifts it above it, because
						// showAsDropDown anchors below the view. Example: a 200 px popup over a 40
						// px icon gets x = -(100 - 20) = -80, and y moves up by the icon height
						// plus the popup height.
						popup.showAsDropDown(state, -(popup.getContentView().getMeasuredWidth() / 2 - state.getWidth() / 2), -(state.getHeight() + popup
								.getContentView().getMeasuredHeight()));
					}
				}
			}
		});
		// The date header is shown only for non-empty dates flagged with dateState 1. The date is
		// parsed as milliseconds, and a non-numeric value throws NumberFormatException, which this
		// method does not catch.
		if (!TextUtils.isEmpty(msg.getDate())) {
			if (msg.getDateState() == 1) {
				Logger.e(TAG, "msg.getDate()" + msg.getDate());
				date.setText(TimeUtils.formatDate(Long.parseLong(msg.getDate())));
				date.setVisibility(View.VISIBLE);
			}
		}

		// A JSONException anywhere below abandons the rest of the binding, including the status
		// icon, and the row is returned as bound so far.
		try {
			String msg1 = msg.getMsg();
			JSONObject obj = new JSONObject(msg1);
			JSONArray array = obj.getJSONArray("message");
			String text = "";
			boolean msgSingleType = true;
			for (int i = 0; i < array.length(); i++) {
				if (array.getJSONObject(i).getInt("type") == 6) {
					msgSingleType = false;
					break;
				}
			}
			// Single-type layout: rl_content holds the fixed bubble widgets, which are toggled per
			// entry type, and ll_content stays hidden.
			if (msgSingleType) {
				rl_content.setVisibility(View.VISIBLE);
				ll_content.setVisibility(View.GONE);
				for (int i = 0; i < array.length(); i++) {
					switch (array.getJSONObject(i).getInt("type")) {
					case 1:
						// Text entries are concatenated with any emoji codes into one string,
						// which is rendered once after the loop.
						text += array.getJSONObject(i).getString("text");
						Logger.e(TAG, "arrayarray1111111" + text);
						content.setVisibility(View.VISIBLE);
						image.setVisibility(View.GONE);
						break;
					case 2: {
						// Emoji entries become "f" plus a three-digit, zero-padded index, for
						// example Index 7 gives "f007". ExpressionUtil later finds these with the
						// pattern "f0[0-7 ][0-9]", which accepts f000 through f079. An index of 85
						// becomes "f085", which that pattern does not match.
						int index = array.getJSONObject(i).getInt("Index");
						// 补零操作
						Format format = new DecimalFormat("000");
						String sIndex = "f" + format.format(index);
						text += sIndex;
						content.setVisibility(View.VISIBLE);
						image.setVisibility(View.GONE);
						break;
					}
					case 3:
					case 8: {
						// flagImage records how the image was resolved. 1 means the local file
						// vanished mid-upload, 2 means uploading, 3 means a complete local file, 4
						// means a local file whose length differs from "size", and 5 means no
						// local file. 0 means none of these, and then no long-press handler is
						// attached.
						int flagImage = 0;
						final String UUID = array.getJSONObject(i).getString("UUID");
						final String md5 = array.getJSONObject(i).getString("md5");
						final String extentype = array.getJSONObject(i).getString("extentype");
						int progress = msDao.findMessageProgress(msg.getUniqueId());
						if (msg.getType() == 0 && progress < 100) {// 发送消息，而且图片未上传完毕
							if (!TextUtils.isEmpty(msg.getPath())) {
								String filePath = msg.getPath().substring(7);
								File mImage = new File(filePath);
								if (!mImage.exists()) {
									// 文件丢失
									msg.setPath("");
									image.setImageResource(R.drawable.pic_lose);
									image.setProgress(100);
									flagImage = 1;
								} else {
									// 图片处于上传中
									image.setProgress(progress);
									ImageLoader.getInstance().displayImage(msg.getPath(), image);
									flagImage = 2;
									image.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											application.setMsgList(list);
											Intent intent = new Intent(context, ImageLookActivity.class);
											int[] location = new int[2];
											image.getLocationOnScreen(location);
											intent.putExtra("uuid", UUID);
											intent.putExtra("md5", md5);
											intent.putExtra("flagImage", 2);
											intent.putExtra("extentype", extentype);
											intent.putExtra("url", msg.getPath());
											intent.putExtra("locationX", location[0]);// 必须
											intent.putExtra("locationY", location[1]);// 必须
											intent.putExtra("width", image.getWidth());// 必须
											intent.putExtra("height", image.getHeight());// 必须
											context.startActivity(intent);
											((Activity) context).overridePendingTransition(0, 0);
										}
									});
									if (progress < 100) {
										// Each bind registers the newest ImageView under the
										// unique id. FileUpLoad's progress updates then land on
										// the row currently on screen, not on a discarded view.
										application.getViewMap().put(msg.getUniqueId(), image);
										if (application.getMap().containsKey(msg.getUniqueId())) {

										}
									}
								}
							}
						} else {
							// 等待发送或接收消息，进度不小于100
							File mImage = null;
							if (!TextUtils.isEmpty(msg.getPath())) {
								String filePath = msg.getPath().substring(7);
								mImage = new File(filePath);
							}
							image.setProgress(100);
							File file;
							if (mImage != null && mImage.exists()) {
								file = mImage;
							} else {
								file = new File(FileUtils.IMAGE_PATH + UUID + (TextUtils.isEmpty(extentype) ? "" : extentype));
							}
							// An empty "size" counts as 0. A local file is trusted only if its
							// length matches exactly, so a partly downloaded file gets flagImage 4
							// and the server thumbnail.
							long fileLength = Long.parseLong(array.getJSONObject(i).getString("size").equals("") ? "0" : array.getJSONObject(i)
									.getString("size"));
							if (file.exists()) {
								if (fileLength == file.length()) {
									flagImage = 3;
									ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), image);
									final File file1 = file;
									image.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											extentype.toLowerCase();
											application.setMsgList(list);
											Intent intent = new Intent(context, ImageLookActivity.class);
											int[] location = new int[2];
											image.getLocationOnScreen(location);
											intent.putExtra("uuid", UUID);
											intent.putExtra("md5", md5);
											intent.putExtra("extentype", extentype);
											intent.putExtra("flagImage", 2);
											intent.putExtra("url", "file://" + file1.getAbsolutePath());
											intent.putExtra("locationX", location[0]);// 必须
											intent.putExtra("locationY", location[1]);// 必须
											intent.putExtra("width", image.getWidth());// 必须
											intent.putExtra("height", image.getHeight());// 必须
											context.startActivity(intent);
											((Activity) context).overridePendingTransition(0, 0);
										}
									});
								} else {
									flagImage = 4;
								}
							} else {
								flagImage = 5;
							}
							if (flagImage == 4 || flagImage == 5) {
								// The thumbnail URL is built from the md5 with the "_mi.jpg"
								// suffix. The click-to-view listener is attached only after the
								// thumbnail loads, and it passes flagImage 4 with the thumbnail
								// URL to the viewer.
								String url = Server.HTTP + "/thumb/" + md5 + "_mi.jpg";
								Logger.e("", "缩略图url" + url);
								ImageLoader.getInstance().displayImage(url, image, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										image.setImageResource(R.drawable.image_load_default);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										image.setImageResource(R.drawable.pic_lose);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										final String url = Server.HTTP + "/thumb/" + md5 + "_mi.jpg";
										image.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												application.setMsgList(list);
												Intent intent = new Intent(context, ImageLookActivity.class);
												int[] location = new int[2];
												image.getLocationOnScreen(location);
												intent.putExtra("uuid", UUID);
												intent.putExtra("md5", md5);
												intent.putExtra("extentype", extentype);
												intent.putExtra("flagImage", 4);
												intent.putExtra("url", url);
												intent.putExtra("locationX", location[0]);// 必须
												intent.putExtra("locationY", location[1]);// 必须
												intent.putExtra("width", image.getWidth());// 必须
												intent.putExtra("height", image.getHeight());// 必须
												context.startActivity(intent);
												((Activity) context).overridePendingTransition(0, 0);
											}
										});
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {

									}
								});
							}
						}
						// Uploading or lost images offer a cancel sheet on long press. Finished or
						// remote images hand the long press to the external callback instead.
						switch (flagImage) {
						case 1:
						case 2:
							image.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View view) {
									// The cancel sheet appears only while the upload is registered
									// in the application map. Pressing elsewhere just consumes the
									// long press.
									if (application.getMap().containsKey(msg.getUniqueId())) {
										new ActionSheetDialog(context).builder().setTitle("选择操作").setCancelable(false).setCanceledOnTouchOutside(false)
												.addSheetItem("取消发送", SheetItemColor.Red, new OnSheetItemClickListener() {
													@Override
													public void onClick(int which) {
														// If an open upload stream exists, closing it is the
														// whole cancellation. Only when there is none is the
														// pending task cancelled and the message marked
														// failed. A stored progress of 100 is lowered to 99
														// so that the status-icon retry, which requires
														// progress below 100, can restart the upload.
														boolean flag = true;
														if (application.getFileUpLoadMap().containsKey(msg.getUniqueId())
																&& application.getFileUpLoadMap().get(msg.getUniqueId()) != null) {
															try {
																application.getFileUpLoadMap().get(msg.getUniqueId()).close();
																Logger.e("", "取消发送444");
															} catch (IOException e) {
																e.printStackTrace();
															}
															application.getFileUpLoadMap().remove(msg.getUniqueId());
															flag = false;
														}
														if (flag) {
															if (application.getFileUpLoadMapFuture().containsKey(msg.getUniqueId())
																	&& application.getFileUpLoadMapFuture().get(msg.getUniqueId()) != null) {
																Logger.e("", "取消发送1111111111111111111111");
																if (msg.getState() <= 1) {
																	msg.setState(0);
																	Logger.e("", "msg.setState(Constant.MUST_SENT_LOSE)");
																	msDao.updateMessageState(msg.getUniqueId(), 0);
																	notifyDataSetChanged();
																	if (msDao.findMessageProgress(msg.getUniqueId()) == 100) {
																		msDao.updateMessageProgress(msg.getUniqueId(), 99);
																		Logger.e("", "取消发送222");
																	}
																}
																application.getFileUpLoadMapFuture().get(msg.getUniqueId()).cancel(true);
																Logger.e("", "取消发送333");
															}
														}
														if (application.getMap().containsKey(msg.getUniqueId())) {
															application.getMap().remove(msg.getUniqueId());
														}
													}
												}).show();
									}
									return true;
								}
							});
							break;
						case 3:
						case 4:
						case 5:
							image.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View view) {
									if (imagecallback != null) {
										imagecallback.ImageLongClick(msg, image);
									}
									return true;
								}
							});
							break;

						default:
							break;
						}
						content.setVisibility(View.GONE);
						image.setVisibility(View.VISIBLE);
						break;
					}
					// Location entries switch the bubble to the address panel. The four string
					// fields go unchanged to LocationActivity on tap.
					case 4: {
						content.setVisibility(View.GONE);
						image.setVisibility(View.GONE);
						ll_location_info.setVisibility(View.VISIBLE);
						final String address = array.getJSONObject(i).getString("address");
						final String addressdetail = array.getJSONObject(i).getString("addressdetail");
						tv_address.setText(address);
						tv_address_detail.setText(addressdetail);
						final String longitude = array.getJSONObject(i).getString("longitude");
						final String latitude = array.getJSONObject(i).getString("latitude");
						ll_location_info.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(context, LocationActivity.class);
								intent.putExtra("address", address);
								intent.putExtra("addressdetail", addressdetail);
								intent.putExtra("longitude", longitude);
								intent.putExtra("latitude", latitude);
								context.startActivity(intent);
							}
						});
						break;
					}
					// Types 5 and 9 are voice clips when extentype is exactly ".amr". Any other
					// extension is shown as a generic file bubble.
					case 5:
					case 9: {
						content.setVisibility(View.GONE);
						image.setVisibility(View.GONE);
						final String voiceUUID = array.getJSONObject(i).getString("UUID");
						final String lastName = array.getJSONObject(i).getString("extentype");
						String voice_time = array.getJSONObject(i).getString("length");
						// An empty "size" becomes -1, which the playback check treats as unknown
						// size.
						final long voiceSize = Long.parseLong(array.getJSONObject(i).getString("size").equals("") ? "-1" : array.getJSONObject(i).getString(
								"size"));
						if (lastName.equals(".amr")) {
							final String MD5 = array.getJSONObject(i).getString("md5");
							File voice = null;
							Logger.e(TAG, "音频：" + msg.getPath());
							// 设置时长
							setVoiceLenght(iv_voice_time, voice_time);
							if (msg.getType() == 0) {
								if (TextUtils.isEmpty(msg.getPath())) {
									msg.setPath("file://" + FileUtils.VOICE_PATH + voiceUUID + lastName);
								}
								if (msg.getPath().startsWith("file://")) {
									String filePath = msg.getPath().substring(7);
									voice = new File(filePath);
								} else {
									String filePath = msg.getPath();
									voice = new File(filePath);
								}
								Logger.e(TAG, "音频名：" + voice.getAbsolutePath());
								int progress = msDao.findMessageProgress(msg.getUniqueId());
								if (voice.exists() && progress < 100) {// 语音处于上传中的阶段
									if (application.getMap().containsKey(msg.getUniqueId())) {

									}
								} else {
									// 语音不存在，下载
									if (!voice.exists() && isInsideFolder(FileUtils.VOICE_PATH, new File(FileUtils.VOICE_PATH + voiceUUID + lastName))) {
										if (BreakPointFileLoader.fileSocketMap.get(voiceUUID) == null
												|| BreakPointFileLoader.fileSocketMap.get(voiceUUID).isClosed()) {
											Logger.e(TAG, "音频不存在，下载：" + voiceUUID);
											BreakPointFileLoader.getFileLoad().loadDrawable(MD5, voiceUUID, FileUtils.VOICE_PATH + voiceUUID + lastName,
													new ImageCallback() {
														@Override
														public void onError(int error) {
														}

														@Override
														public void onInit(int length) {
														}

														@Override
														public void onLoaded(File image) {
															ll_voice_info.setVisibility(View.VISIBLE);
															notifyDataSetChanged();
															Logger.e(TAG, "音频下载完毕");
														}

														@Override
														public void onstart() {
														}

														@Override
														public void onChangeSc(int progress, long s) {
														}
													});
										}
									}
								}
								ll_voice_info.setVisibility(View.VISIBLE);
							} else {// 接收消息
								ll_voice_info.setVisibility(View.VISIBLE);
								Logger.e(TAG, "接收音频不存在，下载：" + voiceUUID);
								voice = new File(FileUtils.VOICE_PATH + voiceUUID + lastName);
								// A received clip counts as present when its length is at least
								// "size". When size is -1, any existing file passes.
								if (voice.exists() && voice.length() >= voiceSize) {
									ll_voice_info.setVisibility(View.VISIBLE);
								} else {
									// A download in progress (its socket, kept under the uuid, is
									// open) only shows the bubble. Otherwise a download is started,
									// provided the path stays inside the voice folder.
									if (BreakPointFileLoader.fileSocketMap.get(voiceUUID) != null
											&& !BreakPointFileLoader.fileSocketMap.get(voiceUUID).isClosed()) {
										ll_voice_info.setVisibility(View.VISIBLE);
									} else if (isInsideFolder(FileUtils.VOICE_PATH, voice)) {
										BreakPointFileLoader.getFileLoad().loadDrawable(MD5, voiceUUID, FileUtils.VOICE_PATH + voiceUUID + lastName,
												new ImageCallback() {
													@Override
													public void onError(int error) {
													}

													@Override
													public void onInit(int length) {
													}

													@Override
													public void onLoaded(File image) {
														ll_voice_info.setVisibility(View.VISIBLE);
														notifyDataSetChanged();
														Logger.e(TAG, "音频下载完毕");
													}

													@Override
													public void onstart() {
													}

													@Override
													public void onChangeSc(int progress, long s) {
													}
												});
									}
								}
							}
							// The playing flag lives on the message, so a rebind keeps the
							// animation running on the new view. The facing of the animation
							// follows the sender side.
							if (msg.getIsPlaying()) {
								if (msg.getType() == 0) {
									iv_voice_content.setImageResource(R.anim.anim_chat_voice_right);
								} else {
									iv_voice_content.setImageResource(R.anim.anim_chat_voice_left);
								}
								AnimationDrawable drawable = (AnimationDrawable) iv_voice_content.getDrawable();
								drawable.start();
								ll_voice_info.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {

										if (msg.getIsPlaying()) {
											AnimationDrawable drawable = (AnimationDrawable) iv_voice_content.getDrawable();
											drawable.stop();
											musicPlay.getMediaPlayer().stop();
											msg.setIsPlaying(false);
											// 取消动画
											AnimationDrawable anim = (AnimationDrawable) iv_voice_content.getDrawable();
											anim.stop();
											if (msg.getType() == 0) {
												iv_voice_content.setImageResource(R.drawable.voice_right3);
											} else {
												iv_voice_content.setImageResource(R.drawable.voice_left3);
											}
											isPlaying = false;
										} else {
											musicPlay.initMusuc(msg, iv_voice_content, msg.getType() == 0);
											musicPlay.startMusuc();
										}
									}
								});

							} else {
								final File file2 = voice;
								ll_voice_info.setOnClickListener(new OnClickListener() {
									public void onClick(View arg0) {
										// Playback requires the file length to equal "size"
										// exactly, unless "size" was empty.
										if (file2 != null && file2.exists() && (voiceSize == -1 || file2.length() == voiceSize)) {
											// Nothing happens when the player is null, or when it
											// is playing some other clip and this message is not
											// flagged as playing.
											if (musicPlay.getMediaPlayer() != null) {
												// 判断是否正在播放
												if (musicPlay.getMediaPlayer().isPlaying()) {
													if (msg.getIsPlaying()) {
														musicPlay.getMediaPlayer().stop();
														musicPlay.stopCartoon();
													}
												} else {
													musicPlay.initMusuc(msg, iv_voice_content, msg.getType() == 0);
													musicPlay.startMusuc();
												}
											}
										} else {
											ViewUtils.showToast(context, "该音频文件已丢失");
										}
									}
								});
							}
						} else {
							final String filename = array.getJSONObject(i).getString("filename");
							final String UUID = array.getJSONObject(i).getString("UUID");
							final String MD5 = array.getJSONObject(i).getString("md5");
							final String length = array.getJSONObject(i).getString("size");
							// Formats "size" in bytes, dividing by 1024 up to three times.
							// Example: 1536000 gives 1500.00k, then 1.46M. String.format uses the
							// default locale, so the decimal separator can be a comma.
							if (!TextUtils.isEmpty(array.getJSONObject(i).getString("size"))) {
								float size = Long.parseLong(array.getJSONObject(i).getString("size"));
								String sLength = String.valueOf(String.format("%.2f", size)) + "B";
								if (size > 1024) {
									size = size / 1024;
									sLength = String.valueOf(String.format("%.2f", size)) + "k";
								}
								if (size > 1024) {
									size = size / 1024;
									sLength = String.valueOf(String.format("%.2f", size)) + "M";
								}
								if (size > 1024) {
									size = size / 1024;
									sLength = String.valueOf(String.format("%.2f", size)) + "G";
								}
								tv_filename.setText(filename);
								tv_filesize.setText(sLength);
							}
							// A sent file with a path shows a numeric progress bar while stored
							// progress is below 100. At 100 it shows the sent label, opens
							// FileInfoActivity on tap and forwards long presses to the callback.
							if (msg.getType() == 0) {
								if (!TextUtils.isEmpty(msg.getPath())) {
									int progress = msDao.findMessageProgress(msg.getUniqueId());
									Logger.e("", "文件图片查看度" + progress);
									numberPB.setProgress(progress);
									if (progress < 100) {
										application.getViewMap().put(msg.getUniqueId(), numberPB);
										if (application.getMap().containsKey(msg.getUniqueId())) {
											file_content.setOnLongClickListener(new OnLongClickListener() {
												@Override
												public boolean onLongClick(View v) {
													new ActionSheetDialog(context).builder().setTitle("选择操作").setCancelable(false)
															.setCanceledOnTouchOutside(false)
															.addSheetItem("取消发送", SheetItemColor.Red, new OnSheetItemClickListener() {
																@Override
																public void onClick(int which) {
																	// Unlike the image cancel, this one closes the
																	// stream and also cancels the pending task when both
																	// are present. The progress rewind from 100 to 99
																	// keeps the retry path open.
																	if (application.getFileUpLoadMap().containsKey(msg.getUniqueId())
																			&& application.getFileUpLoadMap().get(msg.getUniqueId()) != null) {
																		try {
																			application.getFileUpLoadMap().get(msg.getUniqueId()).close();
																			application.getFileUpLoadMap().remove(msg.getUniqueId());
																		} catch (IOException e) {
																			e.printStackTrace();
																		}
																	}
																	if (application.getFileUpLoadMapFuture().containsKey(msg.getUniqueId())
																			&& application.getFileUpLoadMapFuture().get(msg.getUniqueId()) != null) {
																		application.getFileUpLoadMapFuture().get(msg.getUniqueId()).cancel(true);
																		if (msg.getState() <= 1) {
																			msg.setState(0);
																			msDao.updateMessageState(msg.getUniqueId(), 0);
																			notifyDataSetChanged();
																			if (msDao.findMessageProgress(msg.getUniqueId()) == 100) {
																				msDao.updateMessageProgress(msg.getUniqueId(), 99);
																			}
																		}
																	}
																	if (application.getMap().containsKey(msg.getUniqueId())) {
																		application.getMap().remove(msg.getUniqueId());
																	}
																}
															}).show();
													return true;
												}
											});
										}
									} else {
										tv_send_succeed.setVisibility(View.VISIBLE);
										numberPB.setVisibility(View.GONE);
										file_content.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View arg0) {
												Intent intent = new Intent(context, FileInfoActivity.class);

												// The name passed on is the message date, an
												// underscore and the file name.
												intent.putExtra("name", String.valueOf(msg.getDate()) + "_" + filename);
												intent.putExtra("length", tv_filesize.getText().toString());
												intent.putExtra("uuid", UUID);
												intent.putExtra("md5", MD5);
												intent.putExtra("path", msg.getPath());
												intent.putExtra("size", length);
												context.startActivity(intent);
											}
										});
										file_content.setOnLongClickListener(new OnLongClickListener() {

											@Override
											public boolean onLongClick(View file) {
												if (imagecallback != null) {
													imagecallback.ImageLongClick(msg, file);
												}
												return true;
											}
										});
									}
								} else {
									tv_send_succeed.setVisibility(View.VISIBLE);
									numberPB.setVisibility(View.GONE);
									file_content.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent(context, FileInfoActivity.class);
											intent.putExtra("size", length);
											intent.putExtra("name", String.valueOf(msg.getDate()) + "_" + filename);
											intent.putExtra("length", tv_filesize.getText().toString());
											intent.putExtra("uuid", UUID);
											intent.putExtra("md5", MD5);
											intent.putExtra("path", msg.getPath());
											context.startActivity(intent);
										}
									});
									file_content.setOnLongClickListener(new OnLongClickListener() {

										@Override
										public boolean onLongClick(View file) {
											if (imagecallback != null) {
												imagecallback.ImageLongClick(msg, file);
											}
											return true;
										}
									});
								}
							} else {
								// Received files only open FileInfoActivity on tap; they have no
								// long-press action.
								file_content.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent(context, FileInfoActivity.class);
										intent.putExtra("size", length);
										intent.putExtra("name", String.valueOf(msg.getDate()) + "_" + filename);
										intent.putExtra("length", tv_filesize.getText().toString());
										intent.putExtra("uuid", UUID);
										intent.putExtra("md5", MD5);
										intent.putExtra("path", msg.getPath());
										context.startActivity(intent);
									}
								});
							}
							content.setVisibility(View.GONE);
							image.setVisibility(View.GONE);
							file_content.setVisibility(View.VISIBLE);
						}
						break;
					}
					// Type 101 hides the bubble and shows the shake notice, then falls through to
					// default, which does nothing more.
					case 101:
						rl.setVisibility(View.GONE);
						shake.setVisibility(View.VISIBLE);
					default:
						break;
					}
				}
				// Carriage returns become newlines before emoji codes are turned into images.
				if (!TextUtils.isEmpty(text)) {
					text = text.replace("\r", "\n");
					SpannableString spannableString = ExpressionUtil.getExpressionString(context, text, "f0[0-7 ][0-9]");
					content.setText(spannableString);
				}
			} else {
				text = text.replace("\r", "\n");
				Logger.e(TAG, "格式化消息" + text);
				// Mixed layout: a received message hides the fixed bubble, and everything is built
				// as children of ll_content.
				if (msg.getType() == 1) {
					rl_content.setVisibility(View.GONE);
				}
				ll_content.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				// Only types 1, 2 and 6 are handled in this layout. Text is buffered and flushed
				// into its own TextView whenever an image follows, and once more after the loop.
				// This keeps the original order. Example: [text "a", image, text "b"] gives a
				// TextView "a", an image, and a TextView "b".
				for (int i = 0; i < array.length(); i++) {
					switch (array.getJSONObject(i).getInt("type")) {
					case 1:
						text += array.getJSONObject(i).getString("text");
						break;
					case 2:
						int index = array.getJSONObject(i).getInt("Index");
						// 补零操作
						Format format = new DecimalFormat("000");
						String sIndex = "f" + format.format(index);
						text += sIndex;
						break;
					case 6:
						if (!TextUtils.isEmpty(text)) {
							TextView tv = new TextView(context);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							params.setMargins(0, ViewUtils.dp2px(4, context), 0, ViewUtils.dp2px(4, context));
							tv.setLayoutParams(params);
							SpannableString spannableString = ExpressionUtil.getExpressionString(context, text, "f0[0-7 ][0-9]");
							tv.setText(spannableString);
							tv.setTextColor(Color.BLACK);
							tv.setMaxWidth(ViewUtils.dp2px(220, context));
							ll_content.addView(tv);
							text = "";
						}
						// Each image is a fixed 160 by 100 dp box with 4 dp vertical margins. It
						// starts at progress 100 because uploads do not drive these views.
						final ProgressImageView iv = new ProgressImageView(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dp2px(160, context), ViewUtils.dp2px(100, context));
						params.setMargins(0, ViewUtils.dp2px(4, context), 0, ViewUtils.dp2px(4, context));
						iv.setLayoutParams(params);
						iv.setProgress(100);
						final String UUID = array.getJSONObject(i).getString("UUID");
						final String md5 = array.getJSONObject(i).getString("md5");
						final String extentype = array.getJSONObject(i).getString("extentype");
						int flagImage;
						// Here flagImage is always set to 3, 4 or 5. Every image in a mixed
						// message therefore gets the callback long press.
						int progress = msDao.findMessageProgress(msg.getUniqueId());
						Logger.e("progress", "progressprogress" + progress);
						// 等待发送或接收消息
						File mImage = null;
						if (!TextUtils.isEmpty(msg.getPath())) {
							String filePath = msg.getPath().substring(7);
							mImage = new File(filePath);
						}
						File file;
						if (mImage != null && mImage.exists()) {
							file = mImage;
						} else {
							file = new File(FileUtils.IMAGE_PATH + UUID + (TextUtils.isEmpty(extentype) ? "" : extentype));
						}
						long fileLength = Long.parseLong(array.getJSONObject(i).getString("size").equals("") ? "0" : array.getJSONObject(i).getString("size"));
						if (file.exists()) {
							Logger.e(TAG, "ivFile.exists()" + file.exists());
							if (fileLength == file.length()) {
								flagImage = 3;
								ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), iv);
								final File file1 = file;
								iv.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										application.setMsgList(list);
										Intent intent = new Intent(context, ImageLookActivity.class);
										int[] location = new int[2];
										iv.getLocationOnScreen(location);
										intent.putExtra("extentype", extentype);
										intent.putExtra("uuid", UUID);
										intent.putExtra("md5", md5);
										intent.putExtra("extentype", extentype);
										intent.putExtra("flagImage", 2);
										intent.putExtra("url", "file://" + file1.getAbsolutePath());
										intent.putExtra("locationX", location[0]);// 必须
										intent.putExtra("locationY", location[1]);// 必须
										intent.putExtra("width", iv.getWidth());// 必须
										intent.putExtra("height", iv.getHeight());// 必须
										context.startActivity(intent);
										Logger.e(TAG, "图片本地路径file://" + file1.getAbsolutePath());
										((Activity) context).overridePendingTransition(0, 0);
									}
								});
							} else {
								flagImage = 4;
							}
						} else {
							Logger.e(TAG, "ivFile.exists()" + file.exists());
							flagImage = 5;
						}
						if (flagImage == 4 || flagImage == 5) {
							Logger.e(TAG, "ivFile.exists()2222");
							final String url = Server.HTTP + "/thumb/" + md5 + "_mi.jpg";
							ImageLoader.getInstance().displayImage(url, iv, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									iv.setImageResource(R.drawable.image_load_default);
								}

								// A failed thumbnail load keeps the placeholder and gets no click
								// listener.
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									iv.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											application.setMsgList(list);
											Intent intent = new Intent(context, ImageLookActivity.class);
											int[] location = new int[2];
											iv.getLocationOnScreen(location);
											intent.putExtra("uuid", UUID);
											intent.putExtra("md5", md5);
											intent.putExtra("extentype", extentype);
											intent.putExtra("flagImage", 4);
											intent.putExtra("url", url);
											intent.putExtra("locationX", location[0]);// 必须
											intent.putExtra("locationY", location[1]);// 必须
											intent.putExtra("width", iv.getWidth());// 必须
											intent.putExtra("height", iv.getHeight());// 必须
											context.startActivity(intent);
											((Activity) context).overridePendingTransition(0, 0);
										}
									});
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}
							});
						}
						switch (flagImage) {
						case 1:
						case 2:
							iv.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View view) {
									return true;
								}
							});
							break;
						case 3:
						case 4:
						case 5:
							iv.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View view) {
									if (imagecallback != null) {
										imagecallback.ImageLongClick(msg, iv);
									}
									return true;
								}
							});
							break;

						default:
							break;
						}
						ll_content.addView(iv);
						Logger.e(TAG, "复杂布局添加iv");
						break;
					default:
						break;
					}
				}
				if (!TextUtils.isEmpty(text)) {
					TextView tv = new TextView(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0, ViewUtils.dp2px(4, context), 0, ViewUtils.dp2px(4, context));
					tv.setLayoutParams(params);
					SpannableString spannableString = ExpressionUtil.getExpressionString(context, text, "f0[0-7 ][0-9]");
					tv.setText(spannableString);
					tv.setTextColor(Color.BLACK);
					tv.setMaxWidth(ViewUtils.dp2px(220, context));
					ll_content.addView(tv);
				}
				Logger.e(TAG, "ll_content.length():" + ll_content.getChildCount());
			}

			// Maps the delivery state to the status widgets. 0 shows the failed icon, which is
			// also the retry target. 1 shows the spinner. 2 and 3 both show the sent icon. 4 shows
			// the watched icon, whose tap opens the read-time popup. Other values leave the layout
			// defaults.
			switch (msg.getState()) {
			case 0:// 消息发送失败
				pb.setVisibility(View.GONE);
				state.setImageResource(R.drawable.contact_newsstate_failed_xhdpi);
				state.setVisibility(View.VISIBLE);
				break;
			case 1:
				pb.setVisibility(View.VISIBLE);
				break;
			case 2:
				pb.setVisibility(View.GONE);
				state.setImageResource(R.drawable.contact_newsstate_sent_xhdpi);
				state.setVisibility(View.VISIBLE);
				break;
			case 3:
				pb.setVisibility(View.GONE);
				state.setImageResource(R.drawable.contact_newsstate_sent_xhdpi);
				state.setVisibility(View.VISIBLE);
				break;
			case 4:
				pb.setVisibility(View.GONE);
				state.setImageResource(R.drawable.contact_newsstate_watched_xhdpi);
				state.setVisibility(View.VISIBLE);
				break;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return view;
	}

	/**
	 * A length that is not an integer hides the label but keeps its space, since INVISIBLE still
	 * takes part in layout.
	 */
	private void setVoiceLenght(TextView iv_voice_time, String voice_time) {
		if (NumUtil.isInteger(voice_time)) {
			int voice_len = Integer.parseInt(voice_time);
			iv_voice_time.setText(NumUtil.secondsTurnPoints(voice_len));
			iv_voice_time.setWidth(getVoice(voice_len));
		} else {
			iv_voice_time.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Widens the duration label with clip length, up to 60 seconds. The width in dp is len / 60 *
	 * 170 + 20: 0 s gives 20, 30 s gives 105 and 60 s gives 190. Anything longer gets a fixed 200.
	 */
	private int getVoice(int voice_len) {
		int width = 0;
		if (voice_len > 60) {
			width = DensityUtil.dip2px(context, 200);
		} else {
			width = DensityUtil.dip2px(context, (int) (voice_len / 60.0 * 170 + 20));
		}
		return width;
	}

	/**
	 * Both paths are canonicalised first, which resolves ".." and symbolic links. A separator is
	 * appended to the base, so a base of "/voice" does not accept "/voice2/x". An IOException from
	 * either path counts as outside.
	 */
	private static boolean isInsideFolder(String base, File file) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Underlines, colours blue and italicises the range from start up to end. EXCLUSIVE_EXCLUSIVE
	 * keeps text inserted at either edge unstyled. start and end must lie within content, or
	 * setSpan throws IndexOutOfBoundsException.
	 */
	public void setStyle(String content, int start, int end, TextView tv) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(content);
		CharacterStyle span = null;
		span = new UnderlineSpan();
		spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置前景色为蓝色
		ForegroundColorSpan span1 = new ForegroundColorSpan(0xff0000ff);
		spannable.setSpan(span1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span = new StyleSpan(android.graphics.Typeface.ITALIC);
		spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spannable);
	}

	void FileUpLoad(final MustSentMessage msg, final int type) {
		String filePath = msg.getPath().substring(7);
		Logger.e(TAG, "文件路径" + filePath);
		final File file = new File(filePath);
		try {
			String json = msg.getMsg();
			JSONObject jsonObj = new JSONObject(json);
			final String uuid = jsonObj.getJSONArray("message").getJSONObject(0).getString("UUID");
			final String extentype = jsonObj.getJSONArray("message").getJSONObject(0).getString("extentype");
			new Thread() {
				DataInputStream reader = null;
				DataOutputStream out = null;
				Socket socket = null;

				@Override
				public void run() {
					try {
						socket = new Socket(Server.IP, Server.UPLOAD_PORT);
						// The file length is narrowed to int for the request header. A file over 2
						// GB would wrap to a wrong, possibly negative, length.
						int length = new Long(file.length()).intValue();
						out = new DataOutputStream(socket.getOutputStream());
						byte[] data = FtpPacketUtils.packMsg(FtpPacketUtils.ftpUpReq(uuid, length));
						out.write(data);
						out.flush();

						DataInputStream dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
						// The reply is read as two ints and a byte. The status byte is only
						// logged, and streaming begins whatever it holds.
						int lent = dis.readInt();
						dis.readInt();
						byte state = dis.readByte();// 返回结果
						Logger.e(TAG, "收到的包长度" + lent + "返回状态" + state);
						Logger.e(TAG, "已经完成文件");
						reader = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)));
						int bufferSize = 2048;
						byte bufArr[] = new byte[bufferSize]; // 加入缓冲区
						// passalen是已经完成上传的文件大小
						int passedlen = 0;
						int len = 0;
						// Sends the file in 2048-byte chunks. An empty file never enters the loop,
						// so the division by length below is never reached with zero.
						while ((len = reader.read(bufArr)) != -1) {
							out.write(bufArr, 0, len);
							passedlen += len;
							// The percentage in the log is computed in long arithmetic (100L), so
							// passedlen * 100 cannot overflow int for large files.
							Logger.e(TAG, "已经完成上传文件 [" + file.getName() + "共计字节" + length + "当前字节" + passedlen + "]百分比: " + passedlen * 100L / length + "%");
							// Float division gives whole percent. Example: 1024 of 4096 bytes
							// gives 25.
							final int progress = (int) ((float) passedlen / file.length() * 100);
							Logger.e(TAG, progress + "");
							// Type 3 expects a ProgressImageView and type 5 a NumberProgressBar
							// under the id in the view map. The cast would fail if the wrong kind
							// were registered. Each update is posted to the UI thread because
							// views cannot be touched from this worker.
							switch (type) {
							case 3:
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (application.getViewMap().get(msg.getUniqueId()) != null) {
											((ProgressImageView) application.getViewMap().get(msg.getUniqueId())).setProgress(progress);
											if (progress == 100) {
												new File(FileUtils.IMAGE_PATH + uuid + (TextUtils.isEmpty(extentype) ? "" : extentype));
											}
										}
									}
								});
								break;
							case 5:
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (application.getViewMap().get(msg.getUniqueId()) != null) {
											((NumberProgressBar) application.getViewMap().get(msg.getUniqueId())).setProgress(progress);
										}
										if (progress == 100) {
											if (application.getViewMap().containsKey(msg.getUniqueId())) {
												((NumberProgressBar) application.getViewMap().get(msg.getUniqueId())).setVisibility(View.GONE);
												application.getViewMap().remove(msg.getUniqueId());
											}
										}
									}
								});
								break;
							default:
								break;
							}
							// Progress is stored after every chunk. A later bind or retry
							// therefore sees how far the upload got, even if the thread dies.
							msDao.updateMessageProgress(msg.getUniqueId(), progress);
						}
						// Clearing the upload entry ends the cancel sheet's eligibility. The
						// handler message then starts the resend timer on the handler's thread.
						application.getMap().remove(msg.getUniqueId());
						if (type == 3) {
							application.getViewMap().remove(msg.getUniqueId());
						}
						Message message = Message.obtain();
						message.what = 1;
						message.obj = msg;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						msg.setState(0);
						msDao.updateMessageState(msg.getUniqueId(), 0);
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								notifyDataSetChanged();
							}
						});
					} finally {
						// Each resource is closed in its own try, so one failing close does not
						// skip the others. Closing the socket also closes the reply stream taken
						// from it.
						try {
							if (out != null) {
								out.close();
							}
						} catch (Exception e1) {
						}
						try {
							if (reader != null) {
								reader.close();
							}
						} catch (Exception e1) {
						}
						try {
							if (socket != null) {
								socket.close();
							}
						} catch (Exception e1) {
						}
					}
				}
			}.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called on long press of a finished image or file bubble, with the message and the pressed
	 * view.
	 */
	public static interface ImageViewLongClickCallBack {
		public void ImageLongClick(MustSentMessage msg, View iv);
	}

	/**
	 * Empties the list and refreshes. The posted selection then targets position 0.
	 */
	public void clearAll() {
		list.clear();
		refreshAdapter();
	}

	/**
	 * Replaces the contents without moving the selection, unlike addAll, which scrolls to the end.
	 */
	public void addAllSearch(List<MustSentMessage> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
}
