/*
 * Runs one chat conversation with a contact or group, whose TreeNode comes from the launching
 * intent in the "node" extra. Each outgoing item is built as a MustSentMessage, stored through
 * MustSentMessageDao and appended to NewChatMsgAdapter. Text, location, read receipts and forwards
 * are then scheduled on a Timer from the shared TimerManager, first at once and then every 8000
 * ms; pictures, files and voice clips go to FileUpLoad instead. Later updates reach the open
 * screen through onNewIntent, chosen by its "type" extra. The static instance and the
 * PacketWindows fields tell other code which conversation is showing, and onCreate must run before
 * onStart because onStart reads node.
 */
package com.zendetro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.adapter.NewChatMsgAdapter;
import com.zendetro.adapter.StructureSelectPersonAdapter;
import com.zendetro.app.MyApplication;
import com.zendetro.audio.AudioRecorder;
import com.zendetro.db.dao.MustSentMessageDao;
import com.zendetro.db.dao.RecentDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.ChatMsg;
import com.zendetro.domain.LocationInfo;
import com.zendetro.domain.TimerManager;
import com.zendetro.domain.TreeNode;
import com.zendetro.listener.PtmListenerManager;
import com.zendetro.packet.Msg_Ptm_Message_Req;
import com.zendetro.packet.Msg_Ptm_UpNotify_Req;
import com.zendetro.packet.MustSentMessage;
import com.zendetro.packet.controller.PtmConnectorManager;
import com.zendetro.packet.controller.PtmPushManager;
import com.zendetro.packet.utils.FileUpLoad;
import com.zendetro.packet.utils.FileUtils;
import com.zendetro.packet.utils.FtpPacketUtils;
import com.zendetro.packet.utils.MustSentJsonFactory;
import com.zendetro.packet.utils.MyTimerTask;
import com.zendetro.packet.utils.PacketUtils;
import com.zendetro.packet.utils.PacketWindows;
import com.zendetro.packet.utils.TimeUtils;
import com.zendetro.ui.AddressText;
import com.zendetro.ui.CallButton;
import com.zendetro.ui.ClearEditText;
import com.zendetro.ui.MyEditText;
import com.zendetro.utils.AtomicIntegerUtil;
import com.zendetro.utils.CharacterParser;
import com.zendetro.utils.CommonUtil;
import com.zendetro.utils.CommonUtils;
import com.zendetro.utils.DensityUtil;
import com.zendetro.utils.FaceUtil;
import com.zendetro.utils.FaceUtils;
import com.zendetro.utils.FileOpreateUtils;
import com.zendetro.utils.Logger;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.PinyinComparator;
import com.zendetro.utils.RecordingAction;
import com.zendetro.utils.Server;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button, panel item and popup item on this screen, and as
 * the touch listener that drives hold-to-record on bn_audio.
 */
public class ChatNewActivity1 extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
	private static final String TAG = "ChatNewActivity";
	private ImageView iv_info, iv_back, iv_dialog;
	private TextView tv_chat_title, tv_reminder, tv_location, tv_vibrator, tv_photos, tv_file, tv_camera, tv_send, tv_cancel, tv_content,
			tv_no_data, tv_name;
	private LinearLayout ll_my_operation, ll_my_face, ll_select;
	private ConnectivityManager connectMgr;
	/**
	 * Filled again from connectMgr just before each photo, file or camera action, so it reflects
	 * the network at that moment; it is null when there is no active network.
	 */
	private NetworkInfo info;
	private ListView lv_chat, lv_select_person;
	private MyEditText et_chat;
	private ClearEditText et_select_key;
	private Button bn_audio, bn_face, bn_function, bn_send, bn_close;
	private ViewPager viewPager;
	private MyApplication mApplication;
	/**
	 * Roots of the organisation tree from MyApplication; getPeople flattens it into people for the
	 * forward-target list.
	 */
	private ArrayList<TreeNode> rootList;// 树根节点集合
	private Dialog recordDialog, popupDialog;
	private WindowManager wm;
	private GridView gv_face1, gv_face2, gv_face3, gv_face4;
	private NewChatMsgAdapter adapter;
	private ArrayList<GridView> grids;
	private TimerManager manager;
	private final int count = 4;
	private Context context = this;
	/**
	 * UUID used both as the base name of the recorded ".amr" file and as the UUID field of the
	 * voice message content.
	 */
	private String recordname;
	private String name;// 联系人或群名称
	/**
	 * Time of the last shake this screen sent, so a new one is allowed only after 5000 ms have
	 * passed.
	 */
	private long vibratorTime;// 震动时间
	private CallButton call;
	/**
	 * Static so getAddressText can read it without an instance; each new instance of this screen
	 * replaces it in onCreate.
	 */
	private static AddressText addressText;
	private MustSentMessageDao msDao;
	private RecentDao recentDao;
	private StructureDao structureDao;
	private ArrayList<MustSentMessage> msgList;
	private AudioRecorder ar;
	private TreeNode node;// 联系人或群父节点
	/**
	 * Message the user last long-pressed; copy and forward read it, and cancel clears it.
	 */
	private MustSentMessage mChatMsg;
	/**
	 * Forward target picked from the ll_select person list, read when the forward is confirmed.
	 */
	private TreeNode mNode;
	/**
	 * Absolute path the camera is told to write the photo to; it is kept in the saved state so the
	 * path survives if the activity is recreated while the camera is in front.
	 */
	private String camerPath;
	/**
	 * Current-time value of the previous send from this screen, used to hide the date header on
	 * sends that follow each other quickly; it starts at 0.
	 */
	private long preSendTime;
	
	/**
	 * Request codes for startActivityForResult; the camera uses the literal 1 and the gallery
	 * picker uses 2.
	 */
	private static final int TRANSPOND_REQUEST_CODE = 96;
	private static final int LOCATION_REQUEST_CODE = 97;
	private static final int FILE_REQUEST_CODE = 98;
	private static final int IMAGE_REQUEST_CODE = 99;
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes; larger files are refused in onActivityResult.
	 */
	private static final int fileMaxLength = 50 * 1024 * 1024;
	private static ChatNewActivity1 instance;
	private PopupWindow popup;
	private View popupDialogView;
	private StructureSelectPersonAdapter personAdapter;
	private ArrayList<TreeNode> people = new ArrayList<TreeNode>();// 成员数据
	private CharacterParser characterParser = CharacterParser.getInstance();// 处理汉字转拼音
	private PinyinComparator pinyinComparator = new PinyinComparator();
	private int totalPage;// viewpage总页数

	/**
	 * True from onCreate until onDestroy of the screen that last set instance.
	 */
	public static boolean isInstanciated()
	{
		return instance != null;
	}

	public static ChatNewActivity1 instance()
	{
		return instance;
	}

	/**
	 * setIntent comes first so every later getIntent() call in this method reads the new extras,
	 * not the ones that first started the screen.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		setIntent(intent);
		
		// A missing "type" gives -1, which falls to the default branch that switches the screen to
		// the conversation in the "node" extra.
		int type = getIntent().getIntExtra("type", -1);
		switch (type)
		{
			// Delivery-state update for the message whose uniqueId matches; the search stops at
			// the first match.
			case 1:
			{
				Logger.e(TAG, "OnNewIntent");
				final String uniqueId = getIntent().getStringExtra("uniqueId");
				final int state = getIntent().getIntExtra("state", -1);
				final String date = getIntent().getStringExtra("date");
				for (final MustSentMessage msg : adapter.getMessage())
				{
					if (uniqueId.equals(msg.getUniqueId()))
					{
						msg.setState(state);
						// State 1 starts a 4-second wait; if no later update has raised the state
						// by then, it is set to 2 on its own.
						if (state == 1)
						{
							new Thread()
							{
								public void run()
								{
									try
									{
										Thread.sleep(4000);
										if (msg.getState() < 2)
										{
											msg.setState(2);
											// notifyDataSetChanged has to run on the UI thread, so
											// the worker thread posts it there.
											runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													adapter.notifyDataSetChanged();
												}
											});
										}
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
									}
								};
							}.start();
						}
						// When the server sends a date, it replaces the local one and the date
						// header is worked out again against the message second from the end of
						// the list; a getDeltaT result above 120 shows the header.
						if (!TextUtils.isEmpty(date))
						{
							msg.setDate(date);
							if (adapter.getMessage().size() > 1)
							{
								if (TimeUtils.getDeltaT(Long.parseLong(adapter.getMessage().get(adapter.getMessage().size() - 2).getDate()),
										Long.parseLong(msg.getDate())) > 120)
								{
									msg.showDate();
								}
								else
								{
									msg.hideDate();
								}
							}
							
							// Stores the header decision so a reload from the database shows the
							// same headers.
							msDao.updateDateState(uniqueId, msg.getDateState());
						}
						adapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
			
			case 2:
			{
				// Incoming message; it gets a date header when it is the first in the list or when
				// getDeltaT against the last message's date exceeds 120. Both dates must be
				// numeric strings, since Long.parseLong throws otherwise.
				MustSentMessage msg = (MustSentMessage) getIntent().getSerializableExtra("message");
				//不同的是收到Ntf消息后也要加上时间判断
				if (adapter.getMessage().size() > 0)
				{
					MustSentMessage lastMsg = adapter.getMessage().get(adapter.getMessage().size() - 1);
					String mDate = lastMsg.getDate();
					if (TimeUtils.getDeltaT(Long.parseLong(mDate), Long.parseLong(msg.getDate())) > 120)
					{
						msg.showDate();
					}
					else
					{
						msg.hideDate();
					}
				}
				else
				{
					msg.showDate();
				}
				
				msDao.updateDateState(msg.getUniqueId(), msg.getDateState());
				adapter.add(msg);
				break;
			}
			
			// Incoming shake, shown as a received message (type 1) whose content has type 101; it
			// goes only to the adapter, not to the database.
			case 3:
			{
				MustSentMessage shakeMsg = new MustSentMessage();
				String msgJson = "{\"message\":[{\"type\":101}]}";
				shakeMsg.setMsg(msgJson);
				shakeMsg.setType(1);
				shakeMsg.setDate(System.currentTimeMillis() + "");
				adapter.add(shakeMsg);
				break;
			}
			// Moves every message in state 3 to state 4 and redraws once after the loop.
			case 4:
				for (final MustSentMessage m : adapter.getMessage())
				{
					if (m.getState() == 3)
					{
						m.setState(4);
					}
				}
				adapter.notifyDataSetChanged();
				
				break;
			
			default:
				// Switches the screen to another conversation: node, CURRENT_ID, title and call
				// address are replaced and its stored messages are added to the adapter.
				node = (TreeNode) intent.getSerializableExtra("node");
				// Node ids must be numeric, since they are parsed as int here and used as
				// notification ids.
				PacketWindows.CURRENT_ID = Integer.parseInt(node.getId());
				msgList = (ArrayList<MustSentMessage>) msDao.queryMessage(node.getId());
				
				addressText.setText(node.getId());
				call.setAddressWidget(addressText);
				name = structureDao.findNameById(node.getId());
				if (TextUtils.isEmpty(name))
				{
					name = node.getId();
				}
				
				adapter.addAll(msgList);
				
				tv_chat_title.setText(name);
				recentDao.setCurrentIsZero(node.getId());
				mApplication.getNotificationManager().cancel(PacketWindows.CURRENT_ID);
				break;
		}
		
		// Whatever the type, a dropped push connection is started again here.
		if (!PtmConnectorManager.isConnected())
		{
			PtmPushManager.init(this);
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		PacketWindows.ChatMsg_OPEN = true;
		// Marks this conversation as the open one each time the screen becomes visible; onStop
		// clears only ChatMsg_OPEN, so CURRENT_ID keeps the id.
		PacketWindows.CURRENT_ID = Integer.parseInt(node.getId());
		if (!PtmConnectorManager.isConnected())
		{
			PtmPushManager.init(this);
		}
		// msgList is null only on the first start after onCreate, and that is where the adapter is
		// created, so adapter stays null until then.
		if (msgList == null)
		{
			msgList = (ArrayList<MustSentMessage>) msDao.queryMessage(node.getId());
			adapter = new NewChatMsgAdapter(this, lv_chat, manager, node);
			Logger.e(TAG, "msgList.size()" + msgList.size());
			lv_chat.setAdapter(adapter);
			adapter.addAll(msgList);
			
		}
		else
		{
			// Later starts reload the stored list from the database and add it to the adapter.
			msgList.clear();
			msgList = (ArrayList<MustSentMessage>) msDao.queryMessage(node.getId());
			adapter.addAll(msgList);
		}
		// With unread received messages, a type 100 receipt naming the peer's uid is queued, with
		// uniqueId such as "1000_7" for time 1000 and user 7, and those messages are then marked
		// read.
		if (msDao.getUnReadNums(node.getId()) > 0)
		{
			String uniqueId = System.currentTimeMillis() + "_" + UserInfo.userId;
			String msgJson = "{\"type\":100,\"uid\":" + node.getId() + "}";
			MustSentMessage ms = MustSentJsonFactory.getMessage(node.getId(), uniqueId, msgJson, "");
			Timer timer = manager.createTimer(uniqueId);
			MyTimerTask task = new MyTimerTask(context, 4, timer, ms, manager);
			timer.schedule(task, 0, 8000);
			msDao.insert(ms);
			msDao.updateReceiveMessageRead(node.getId());
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Other code reads this flag to tell whether the chat screen is visible.
		PacketWindows.ChatMsg_OPEN = false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only the camera path is saved; everything else is rebuilt in onCreate.
		outState.putString("camerPath", camerPath);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restores the pending camera path so the result for request code 1 can find the photo.
		if (savedInstanceState != null)
		{
			camerPath = savedInstanceState.getString("camerPath");
		}
		setContentView(R.layout.chat_msg_view);
		mApplication = (MyApplication) getApplication();
		manager = mApplication.getTimerManager();
		msDao = new MustSentMessageDao(this);
		rootList = mApplication.getRoot();
		// Set before any view work so other code can reach this screen through instance().
		instance = this;
		connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		recentDao = new RecentDao(this);
		structureDao = new StructureDao(this);
		
		// The "node" extra is required; the name lookup and all later id parsing use it.
		node = (TreeNode) getIntent().getSerializableExtra("node");
		name = structureDao.findNameById(node.getId());
		if (TextUtils.isEmpty(name))
		{
			name = node.getId();
		}
		
		iv_info = (ImageView) findViewById(R.id.iv_info);
		tv_chat_title = (TextView) findViewById(R.id.tv_chat_title);
		tv_reminder = (TextView) findViewById(R.id.tv_reminder);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_vibrator = (TextView) findViewById(R.id.tv_vibrator);
		tv_photos = (TextView) findViewById(R.id.tv_photos);
		tv_file = (TextView) findViewById(R.id.tv_file);
		tv_camera = (TextView) findViewById(R.id.tv_camera);
		ll_my_operation = (LinearLayout) findViewById(R.id.ll_my_operation);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_chat = (MyEditText) findViewById(R.id.et_chat);
		bn_audio = (Button) findViewById(R.id.bn_audio);
		bn_face = (Button) findViewById(R.id.bn_face);
		bn_function = (Button) findViewById(R.id.bn_function);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		bn_send = (Button) findViewById(R.id.bn_send);
		ll_my_face = (LinearLayout) findViewById(R.id.ll_my_face);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		call = (CallButton) findViewById(R.id.call);
		
		ll_select = (LinearLayout) findViewById(R.id.ll_select);
		et_select_key = (ClearEditText) findViewById(R.id.et_select_key);
		bn_close = (Button) findViewById(R.id.bn_close);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		lv_select_person = (ListView) findViewById(R.id.lv_select_person);
		addressText = new AddressText(this);
		addressText.setText(node.getId());
		call.setAddressWidget(addressText);
		tv_chat_title.setText(name);
		recentDao.setCurrentIsZero(node.getId());
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(Integer.parseInt(node.getId()));
		// Flattens the tree into people, then orders it with PinyinComparator before the adapter
		// shows it.
		getPeople(rootList);
		Collections.sort(people, pinyinComparator);// 通过拼音排序
		personAdapter = new StructureSelectPersonAdapter(this, people, 0);
		lv_select_person.setAdapter(personAdapter);
		
		// Forward confirmation dialog; it is not cancelable, so only tv_send or tv_no closes it.
		popupDialogView = View.inflate(this, R.layout.dialog_view, null);
		popupDialogView.setFocusableInTouchMode(true);
		popupDialogView.setFocusable(true);
		popupDialog = new Dialog(this, R.style.send_dialog);
		popupDialog.setCancelable(false);
		popupDialog.setContentView(popupDialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		tv_send = (TextView) popupDialogView.findViewById(R.id.tv_send);
		tv_cancel = (TextView) popupDialogView.findViewById(R.id.tv_no);
		tv_name = (TextView) popupDialogView.findViewById(R.id.tv_name);
		tv_content = (TextView) popupDialogView.findViewById(R.id.tv_content);
		
		// Picking a person in the forward list stores it as mNode, shows its name and asks for
		// confirmation.
		lv_select_person.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 点击列表
				mNode = people.get(position);
				tv_name.setText(mNode.getName());
				popupDialog.show();
				
			}
		});
		lv_chat.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 点击列表
				
			}
		});
		
		// Long press opens a small popup with cancel, forward and copy for the pressed message.
		lv_chat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				boolean showMenu = true;
				
				ArrayList<MustSentMessage> message = adapter.getMessage();
				final MustSentMessage msg = message.get(position);
				if (popup != null && popup.isShowing())
				{
					popup.dismiss();
				}
				
				// 这些类型的消息不弹出菜单
				final int msgType = msg.getMsgType();
				// These message types get no menu, and shake messages are built with type 101; for
				// them false is returned, so the long press is not consumed.
				if (msgType == 5 || msgType == 6 || msgType == 10 || msgType == 101)
				{
					showMenu = false;
				}
				// 弹出框气泡功能
				if (showMenu)
				{
					mChatMsg = msg;
					// 取得自定义View
					View contentView = View.inflate(getApplicationContext(), R.layout.popup_item_chat, null);
					// The popup is 180 by 42 dp and not focusable.
					popup = new PopupWindow(contentView, DensityUtil.dip2px(getApplicationContext(), 180), DensityUtil.dip2px(getApplicationContext(), 42),
							false);
					TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
					TextView tv_transmit = (TextView) contentView.findViewById(R.id.tv_transmit);
					TextView tv_copy = (TextView) contentView.findViewById(R.id.tv_copy);
					LinearLayout ll_popup_bg = (LinearLayout) contentView.findViewById(R.id.ll_popup_bg);
					tv_cancel.setOnClickListener(ChatNewActivity1.this);
					tv_copy.setOnClickListener(ChatNewActivity1.this);
					tv_transmit.setOnClickListener(ChatNewActivity1.this);
					
					// Window position of the pressed row; received messages (type 1) get the left
					// bubble shifted 80 dp left, and all others get the right bubble shifted 80 dp
					// right.
					int[] location = new int[2];
					view.getLocationInWindow(location);
					// 判断双方消息类型
					if (msg.getType() == 1)
					{
						// 接收的消息
						ll_popup_bg.setBackgroundResource(R.drawable.popup_left_bg);
						popup.showAtLocation(view, Gravity.TOP, location[0] - DensityUtil.dip2px(ChatNewActivity1.this, 80), location[1]);
					}
					else
					{
						// 发送的消息
						ll_popup_bg.setBackgroundResource(R.drawable.popup_right_bg);
						popup.showAtLocation(view, Gravity.TOP, location[0] + DensityUtil.dip2px(ChatNewActivity1.this, 80), location[1]);
					}
				}
				return showMenu;
			}
		});
		
		// Builds the four face pages before the panel can be opened.
		initViewPagers();
		
		bn_face.setOnClickListener(this);
		bn_function.setOnClickListener(this);
		bn_send.setOnClickListener(this);
		tv_camera.setOnClickListener(this);
		tv_location.setOnClickListener(this);
		tv_vibrator.setOnClickListener(this);
		tv_file.setOnClickListener(this);
		tv_reminder.setOnClickListener(this);
		tv_photos.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		bn_audio.setOnTouchListener(this);
		bn_close.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		iv_info.setOnClickListener(this);
		// The observer below is registered here and unregistered in onDestroy.
		findViewById(R.id.tv_chat_record).setOnClickListener(this);
		// 上传失败（FileUpLoad）或语音播完时刷新气泡
		getContentResolver().registerContentObserver(URIManager.LOAD_OVER, false, loadOver);
	}
	
	/**
	 * Redraws the list whenever URIManager.LOAD_OVER changes; its Handler is made while the
	 * activity is constructed on the main thread, so onChange runs there.
	 */
	private ContentObserver loadOver = new ContentObserver(new Handler())
	{
		@Override
		public void onChange(boolean selfChange)
		{
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Closes the keyboard and both bottom panels, the operation panel and the face panel.
	 */
	private void hidenOperationView()
	{
		hideSoftInputView();
		if (ll_my_operation.isShown())
		{
			ll_my_operation.setVisibility(View.GONE);
		}
		
		if (ll_my_face.isShown())
		{
			ll_my_face.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_back:// 返回
				finish();
				break;
			// Cancel item of the long-press popup; the forward dialog's cancel is tv_no.
			case R.id.tv_cancel:// 取消
				if (popup != null && popup.isShowing())
				{
					popup.dismiss();
				}
				mChatMsg = null;
				break;
			case R.id.iv_info:// 联系人及群的信息
				Intent structureIntent = new Intent(this, StructureInfoActivity1.class);
				structureIntent.putExtra("node", node);
				startActivity(structureIntent);
				break;
			// The function and face panels exclude each other; pressing the same button again
			// hides its panel and returns.
			case R.id.bn_function:// 点击功能按钮
				hideSoftInputView();
				if (ll_my_face.isShown())
				{
					ll_my_face.setVisibility(View.GONE);
				}
				if (ll_my_operation.isShown())
				{
					ll_my_operation.setVisibility(View.GONE);
					return;
				}
				ll_my_operation.setVisibility(View.VISIBLE);
				break;
			case R.id.bn_face:// 标情
				hideSoftInputView();
				if (ll_my_operation.isShown())
				{
					ll_my_operation.setVisibility(View.GONE);
				}
				if (ll_my_face.isShown())
				{
					ll_my_face.setVisibility(View.GONE);
					return;
				}
				ll_my_face.setVisibility(View.VISIBLE);
				break;
			
			case R.id.bn_audio:// 切换音频和文字
			{
				hidenOperationView();
			}
				break;
			
			// The checks run in order (empty text, no network, no push connection), and the box is
			// cleared only after all pass, so a refused send keeps the typed text.
			case R.id.bn_send:// 发送
			{
				final String msg = et_chat.getText().toString();
				if (TextUtils.isEmpty(msg))
				{
					ViewUtils.showToast(this, "发送的内容不能为空");
					return;
				}
				
				if (!NetUtils.isNetworkConnected(this))
				{
					ViewUtils.showToast(this, "当前网络不可用");
					return;
				}
				
				if (!PtmConnectorManager.isConnected())
				{
					ViewUtils.showToast(this, "与服务器连接已断开");
					return;
				}
				
				et_chat.setText("");
				String uniqueId = System.currentTimeMillis() + "_" + UserInfo.userId;
				// Everything from the last comma of getFaceJson's output on is cut off, so that
				// output must contain a comma or substring throws.
				String msgJson = FaceUtil.getFaceJson(msg);
				msgJson = msgJson.substring(0, msgJson.lastIndexOf(","));
				Logger.e(TAG, "msgJson:" + msgJson);
				final MustSentMessage ms = MustSentJsonFactory.getMessage(node.getId(), uniqueId, msgJson, "");
				long currentTime = System.currentTimeMillis();
				// The header shows when getDeltaT from the last message exceeds 120, but is hidden
				// again when the previous send from this screen was under 120 ago. With
				// preSendTime still 0, the first send keeps its header.
				if (adapter.getMessage().size() > 0)
				{
					MustSentMessage lastMsg = adapter.getMessage().get(adapter.getMessage().size() - 1);
					String mDate = lastMsg.getDate();
					if (TimeUtils.getDeltaT(Long.parseLong(mDate), Long.parseLong(ms.getDate())) > 120)
					{
						ms.showDate();
						if (TimeUtils.getDeltaT(preSendTime, currentTime) < 120)
						{
							ms.hideDate();
						}
					}
				}
				else
				{
					ms.showDate();
				}
				
				preSendTime = currentTime;
				adapter.add(ms);
				msDao.insert(ms);
				// The timer is keyed by uniqueId in the shared TimerManager.
				Timer timer = manager.createTimer(uniqueId);
				MyTimerTask task = new MyTimerTask(context, 4, timer, ms, manager);
				timer.schedule(task, 0, 8000);
				
			}
				break;
			case R.id.tv_no:// 弹出框取消
			{
				popupDialog.dismiss();
			}
				break;
			case R.id.tv_send:// 转发消息确定
			{
				// 构造转发消息: a new message from me to mNode with the pressed message's content (its
				// files are on the server already); the message on screen stays as it is.
				String forwardId = System.currentTimeMillis() + "_" + UserInfo.userId;
				// The forward gets a new uniqueId and mNode's id as receiver, but the pressed
				// message's content and path.
				MustSentMessage forward = MustSentJsonFactory.getMessage(mNode.getId(), forwardId, mChatMsg.getContent(), mChatMsg.getPath());
				forward.setProgress(100);
				Timer mTimer = manager.createTimer(forwardId);
				MyTimerTask mTask = new MyTimerTask(context, 4, mTimer, forward, manager);
				Logger.e(TAG, "forward:" + forward.toString());
				mTimer.schedule(mTask, 0, 8000);
				msDao.insert(forward);
				
				// Closes the person list and the dialog, then opens a chat screen for the target.
				et_select_key.setText("");
				ll_select.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
				ll_select.setVisibility(View.GONE);
				popupDialog.dismiss();
				
				Intent newChat = new Intent(this, ChatNewActivity1.class);
				newChat.putExtra("node", mNode);
				startActivity(newChat);
				
			}
				break;
			case R.id.tv_photos:// 本地相册
			{
				// No active network stops the action; on 2G-class mobile types (CDMA, GPRS, EDGE)
				// the user is only warned and the picker still opens.
				info = connectMgr.getActiveNetworkInfo();
				if (info == null)
				{
					ViewUtils.showToast(this, "网络连接已断开，无法发送文件");
					return;
				}
				
				if (info.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					int subType = info.getSubtype();
					if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS
							|| subType == TelephonyManager.NETWORK_TYPE_EDGE)
					{
						ViewUtils.showToast(this, "您当前使用的是2g网络，图片发送可能比较缓慢");
					}
				}
				
				Intent imgIntent = new Intent(this, LocalAlbumActivity.class);
				startActivityForResult(imgIntent, IMAGE_REQUEST_CODE);
			}
				break;
			// On 2G-class mobile types the file browser opens only after the user confirms;
			// otherwise it opens at once, rooted at /sdcard with a filter that accepts any type.
			case R.id.tv_file:// 本地文件
			{
				info = connectMgr.getActiveNetworkInfo();
				if (info == null)
				{
					ViewUtils.showToast(this, "网络连接已断开，无法发送文件");
					return;
				}
				
				if (info.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					int subType = info.getSubtype();
					if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS
							|| subType == TelephonyManager.NETWORK_TYPE_EDGE)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("提醒");
						builder.setMessage("2G网络下传输文件十分缓慢，建议您在wifi下再进行传输，是否继续传输");
						builder.setPositiveButton("是", new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = new Intent();
								intent.putExtra("explorer_title", "请选择文件");
								/* 设置文件过滤器 */
								intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
								intent.setClass(ChatNewActivity1.this, ExDialog.class);
								// 回传参数,请求码
								startActivityForResult(intent, FILE_REQUEST_CODE);
							}
						});
						builder.setNegativeButton("否", new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});
						builder.create().show();
						return;
					}
				}
				
				Intent intent = new Intent();
				intent.putExtra("explorer_title", "请选择文件");
				/* 设置文件过滤器 */
				intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
				intent.setClass(this, ExDialog.class);
				// 回传参数,请求码
				startActivityForResult(intent, FILE_REQUEST_CODE);
			}
				break;
			case R.id.tv_camera:// 本地相机
			{
				// Same network checks as the photo picker, then the camera is started with request
				// code 1.
				info = connectMgr.getActiveNetworkInfo();
				if (info == null)
				{
					ViewUtils.showToast(this, "网络连接已断开，无法发送文件");
					return;
				}
				
				if (info.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					int subType = info.getSubtype();
					if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS
							|| subType == TelephonyManager.NETWORK_TYPE_EDGE)
					{
						ViewUtils.showToast(this, "您当前使用的是2g网络，图片发送可能比较缓慢");
					}
				}
				selectImageFromCamera();
			}
				break;
			case R.id.tv_location:// 本地位置
			{
				Intent locationIntent = new Intent(this, ShowMapActivity.class);
				startActivityForResult(locationIntent, LOCATION_REQUEST_CODE);
			}
				break;
			case R.id.tv_vibrator:// 震动
				// Allows one shake per 5000 ms. The local copy is shown at once and scrolled into
				// view; unlike the incoming one, setType(1) is not called and it is not stored.
				if (System.currentTimeMillis() - vibratorTime > 5000)
				{
					PtmPushManager.sendVibrator(this, Integer.parseInt(node.getId()));
					vibratorTime = System.currentTimeMillis();
					MustSentMessage shakeMsg = new MustSentMessage();
					String msgJson = "{\"message\":[{\"type\":101}]}";
					shakeMsg.setMsg(msgJson);
					shakeMsg.setDate(System.currentTimeMillis() + "");
					adapter.add(shakeMsg);
					lv_chat.setSelection(adapter.getCount() - 1);
				}
				else
				{
					Toast.makeText(this, "震动发送频率不能太频繁", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.tv_copy:// 复制
			{
				// Only message types 1 and 2 are copied. Text parts are joined as they are, and
				// each face part becomes "f" plus its three-digit index, so Index 7 gives "f007".
				if (mChatMsg != null)
				{
					if (mChatMsg.getMsgType() != 1 && mChatMsg.getMsgType() != 2)
					{
						Toast.makeText(this, "目前只有文本类消息支持复制功能", Toast.LENGTH_SHORT).show();
					}
					else
					{
						try
						{
							JSONObject obj = new JSONObject(mChatMsg.getMsg());
							JSONArray array = obj.getJSONArray("message");
							StringBuilder sb = new StringBuilder();
							for (int x = 0; x < array.length(); x++)
							{
								switch (array.getJSONObject(x).getInt("type"))
								{
									case 1:
										sb.append(array.getJSONObject(x).getString("text"));
										break;
									case 2:
										int index = array.getJSONObject(x).getInt("Index");
										Format format = new DecimalFormat("000");
										String face = "f" + format.format(index);
										sb.append(face);
										
										break;
								
								}
							}
							
							CommonUtils.copy(sb.toString(), this);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				
				// The popup is closed even when nothing was copied.
				popup.dismiss();
				
			}
				break;
			case R.id.tv_transmit:// 转发：先选最近联系人（TranspondActivity），或从组织架构里选（95）
			{
				if (popup != null && popup.isShowing())
				{
					popup.dismiss();
				}
				// TranspondActivity gets the pressed message; its result comes back under
				// TRANSPOND_REQUEST_CODE.
				startActivityForResult(new Intent(this, TranspondActivity.class).putExtra("mChatMsg", mChatMsg), TRANSPOND_REQUEST_CODE);
			}
				break;
			case R.id.tv_chat_record:// 聊天记录（服务器上的）
				// Opens the server-side chat history search for this peer.
				startActivity(new Intent(this, IMSearchActivity.class).putExtra("peerId", node.getId()).putExtra("node", node));
				break;
			case R.id.bn_close:// 关闭手机联系人列表
				et_select_key.setText("");
				ll_select.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
				ll_select.setVisibility(View.GONE);
				break;
			
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// With no network, every result is dropped here, including a photo just taken or a file
		// just picked.
		if (!NetUtils.isNetworkConnected(this))
		{
			ViewUtils.showToast(this, "当前网络不可用");
			return;
		}
		
		switch (requestCode)
		{
			case TRANSPOND_REQUEST_CODE:// 96 已转发给最近联系人：打开与他的聊天；95 从组织架构里选
				// Result code 96 returns an intent that is started as it is; 95 slides in the
				// person list so the target can be picked in this screen.
				if (resultCode == 96)
				{
					startActivity(data);
				}
				else if (resultCode == 95)
				{
					ll_select.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
					ll_select.setVisibility(View.VISIBLE);
				}
				break;
			case IMAGE_REQUEST_CODE:// 选择图片后返回时
			{
				if (data == null)
					return;
				
				ArrayList<String> images = data.getStringArrayListExtra("images");
				Logger.e(TAG, "images.size()" + images.size());
				for (String path : images)
				{
					Logger.e(TAG, "images:" + path);
					File imageFile = new File(path.substring(7));
					Logger.e(TAG, "exits:" + imageFile.exists());
					if (imageFile.exists())
					{
						// 同一毫秒里的几张图片各有自己的id（服务器按id去重，计时器也按id取消）
						String uniqueId = (System.currentTimeMillis() + images.indexOf(path)) + "_" + UserInfo.userId;
						// For three images picked in the same millisecond T, the ids are T, T+1
						// and T+2; a path listed twice gets the index of its first occurrence.
						String content = fileContent(3, CommonUtil.getUUID(), imageFile, uniqueId, 0);
						MustSentMessage msg = MustSentJsonFactory.getMessage(node.getId(), uniqueId, content, path);
						msDao.insert(msg);
						adapter.add(msg);
						// Pictures are not put on a timer; FileUpLoad takes the message with type
						// 3.
						FileUpLoad.getFileUpLoad(this).FileUpLoadExecutor(msg, 3);
					}
				}
			}
				break;
			// resultCode is not checked; a photo is sent only when the file at camerPath exists
			// and is not empty, which is false when the camera was left without a shot.
			case 1:// 拍照后返回时
				File cameraFile = new File(camerPath);
				if (cameraFile.exists() && cameraFile.length() > 0)
				{
					try
					{
						camerPath = "file://" + cameraFile.getAbsolutePath();
						String uniqueId = System.currentTimeMillis() + "_" + UserInfo.userId;
						String content = fileContent(3, CommonUtil.getUUID(), cameraFile, uniqueId, 0);
						MustSentMessage msg = MustSentJsonFactory.getMessage(node.getId(), uniqueId, content, camerPath);
						msDao.insert(msg);
						adapter.add(msg);
						FileUpLoad.getFileUpLoad(this).FileUpLoadExecutor(msg, 3);
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				break;
			
			case LOCATION_REQUEST_CODE:// 选择位置后返回时
				if (data == null)
					return;
				
				LocationInfo location = (LocationInfo) data.getSerializableExtra("location");
				String locationUniqueId = System.currentTimeMillis() + "_" + UserInfo.userId;
				// Longitude and latitude go in as quoted strings, while the two address fields
				// pass through JSONObject.quote so quotes inside them are escaped; for example A"B
				// becomes "A\"B".
				String locationJson = "{\"type\":4,\"longitude\":\"" + location.getLongitude() + "\",\"latitude\":\"" + location.getLatitude()
						+ "\",\"address\":" + JSONObject.quote(location.getAddress()) + ",\"addressdetail\":"
						+ JSONObject.quote(location.getAddressDetail()) + "}";
				Logger.e(TAG, "locationJson:" + locationJson);
				MustSentMessage ms = MustSentJsonFactory.getMessage(node.getId(), locationUniqueId, locationJson, "");
				adapter.add(ms);
				msDao.insert(ms);
				Timer timer = manager.createTimer(locationUniqueId);
				MyTimerTask task = new MyTimerTask(context, 4, timer, ms, manager);
				timer.schedule(task, 0, 8000);
				break;
			case FILE_REQUEST_CODE:// 选择文件后返回时
			{
				if (data == null)
					return;
				Uri uri = data.getData();
				try
				{
					String filePath = URLDecoder.decode(uri + "", "UTF-8");
					File file = new File(filePath.substring(7));
					if (file.exists())
					{
						// Files over 52,428,800 bytes and empty files are refused with a toast and
						// nothing is stored.
						if (file.length() > fileMaxLength)
						{
							Toast.makeText(context, "目前只支持小于50MB的文件", Toast.LENGTH_SHORT).show();
							return;
						}
						
						if (file.length() == 0)
						{
							Toast.makeText(context, "请不要传递内容为空的文件", Toast.LENGTH_SHORT).show();
							return;
						}
						
						String uniqueId = System.currentTimeMillis() + "_" + UserInfo.userId;
						String content = fileContent(5, CommonUtil.getUUID(), file, uniqueId, 0);
						MustSentMessage msg = MustSentJsonFactory.getMessage(node.getId(), uniqueId, content, filePath);
						msDao.insert(msg);
						adapter.add(msg);
						FileUpLoad.getFileUpLoad(this).FileUpLoadExecutor(msg, 5);
					}
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
				break;
		}
	}
	
	/**
	 * The content of a picture (3) or file and voice (5) message. The peer fetches the file from
	 * the file server by its md5; length is the voice clip's duration in seconds.
	 */
	private String fileContent(int type, String uuid, File file, String uniqueId, int length)
	{
		try
		{
			// Size goes in as a decimal string, and the extension is taken from the file name.
			JSONObject content = new JSONObject().put("type", type).put("UUID", uuid).put("size", String.valueOf(file.length()))
					.put("filename", file.getName()).put("extentype", FileUtils.getFileExtension(file.getName()))
					.put("md5", FileOpreateUtils.getFileMD5(file));
			// Only type 5 (file and voice) also carries the uniqueId and the length.
			if (type == 5)
			{
				content.put("uniqueId", uniqueId).put("length", String.valueOf(length));
			}
			return content.toString();
		}
		catch (Exception e)
		{
			// A failure while hashing the file or building the JSON is rethrown unchecked, so the
			// caller gets no partly filled content.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * 从图库获取图片
	 */
	public void selectImageFromLocal()
	{
		Intent intent;
		// Below API 19 a generic content chooser for image types is used; from 19 on the picker
		// reads the external images store directly. The result comes back with request code 2.
		if (Build.VERSION.SDK_INT < 19)
		{
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		else
		{
			intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 2);
	}
	
	private void sendImageMessage(String path, boolean flag, String date)
	{
		hidenOperationView();
		if (flag)
		{
			
			try
			{
				ChatMsg msg = new ChatMsg();
				msg.setMsgType(3);
				msg.setDate(date);
				msg.setPath(path);
				adapter.refreshAdapter();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			ChatMsg msg = new ChatMsg();
			msg.setMsgType(3);
			msg.setDate(date);
			msg.setPath(path);
			adapter.refreshAdapter();
		}
		
		String msgid = String.valueOf(AtomicIntegerUtil.getIncrementID());
		String uuid = CommonUtil.getUUID();
		CommonUtil.HexString2Bytes(uuid);
		Msg_Ptm_Message_Req msgreq = PacketUtils.getmessage(Integer.parseInt(UserInfo.userId), Integer.parseInt(node.getId()), "", "1", msgid,
				3, uuid, 0);
		PtmPushManager.sendRequest(this, msgreq);
		
		imgSendend(path, uuid);
	}
	
	/**
	 * 调用系统相机拍照获取图片
	 */
	public void selectImageFromCamera()
	{
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(FileUtils.IMAGE_PATH);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		long cameraTime = System.currentTimeMillis();
		String cameraName = dir.getAbsolutePath() + "/" + cameraTime + ".jpg";
		// 用于保存调用相机拍照后所生成的文件
		File file = new File(dir, cameraTime + ".jpg");
		Uri imageUri = Uri.fromFile(file);
		camerPath = cameraName;
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 1);
	}
	
	private void imgSendend(String mRecordPath, String uuid)
	{
		File file = new File(mRecordPath);
		String filename = FileUtils.getFileName(mRecordPath);
		int length = (new Long(file.length())).intValue();
		Msg_Ptm_UpNotify_Req ftpnoticefy = PacketUtils.getFtpUpNotify(Integer.valueOf(node.getId()).intValue(), 0, length,
				CommonUtil.HexString2Bytes(uuid), filename);
		
		FileUpLoad(uuid, file, mRecordPath, ftpnoticefy);
	}
	
	void fileSendend(String filePath, boolean isFile)
	{
		String uuid = CommonUtil.getUUID();
		
		if (isFile)
		{
			filePath = filePath.substring(7);
		}
		
		String lastname = "";
		if (filePath.contains("."))
		{
			lastname = filePath.substring(filePath.lastIndexOf("."));
		}
		
		Logger.e(TAG, "文件传输开始了" + filePath);
		File file = new File(filePath);
		int length = (new Long(file.length())).intValue();
		Msg_Ptm_UpNotify_Req ftpnoticefy = PacketUtils.getFtpUpNotify(Integer.valueOf(node.getId()).intValue(), length,
				CommonUtil.HexString2Bytes(uuid), uuid + lastname);
		
		FileUpLoad(uuid, file, filePath, ftpnoticefy);
	}
	
	void VoiceSendend(String mRecordPath)
	{
		String uuid = CommonUtil.getUUID();
		
		Logger.e(TAG, "文件传输开始了" + mRecordPath);
		File file = new File(mRecordPath);
		int length = (new Long(file.length())).intValue();
		Msg_Ptm_UpNotify_Req ftpnoticefy = PacketUtils.getFtpUpNotify(Integer.valueOf(node.getId()).intValue(), length,
				CommonUtil.HexString2Bytes(uuid), uuid + ".amr");
		
		FileUpLoad(uuid, file, mRecordPath, ftpnoticefy);
	}
	
	private void sendVociceMessage(String recordFile, int recordTime)
	{
		Logger.e(TAG, "获取到的录音文件" + recordFile);
		VoiceSendend(recordFile);
		
	}
	
	void FileUpLoad(final String uuid, final File file, final String filename, final Msg_Ptm_UpNotify_Req ftpnoticefy)
	{
		
		// Uploads on a worker thread over a raw socket: it sends the packed upload request with
		// uuid and length, reads a reply of two ints and a state byte, streams the file in 2 KiB
		// chunks, then sends ftpnoticefy through PtmPushManager.
		new Thread()
		{
			@Override
			public void run()
			{
				Socket socket = null;
				DataOutputStream out = null;
				DataInputStream reader = null;
				try
				{
					socket = new Socket(Server.IP, Server.UPLOAD_PORT);
					int length = (new Long(file.length())).intValue();
					out = new DataOutputStream(socket.getOutputStream());
					byte[] data = FtpPacketUtils.packMsg(FtpPacketUtils.ftpUpReq(uuid, length));
					out.write(data);
					out.flush();
					DataInputStream dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
					int lent = dis.readInt();
					dis.readInt();
					byte state = dis.readByte();
					Logger.e(TAG, "收到的包长度" + lent + "返回状态" + state);
					
					Logger.e(TAG, "已经完成文件");
					reader = new DataInputStream(new BufferedInputStream(new FileInputStream(filename)));
					
					byte[] buf = new byte[1024 * 2];
					int passedlen = 0;
					while (true)
					{
						int read = reader.read(buf);
						if (read == -1)
						{
							break;
						}
						out.write(buf, 0, read);
						passedlen += read;
						Logger.e(TAG, "已经完成上传文件 [" + file.getName() + "共计字节" + length + "当前字节" + passedlen + "]百分比: "
								+ (passedlen * 100L / length) + "%");
					}
					
					PtmPushManager.sendRequest(ChatNewActivity1.this, ftpnoticefy);
					
				}
				catch (Exception e)
				{
					// Any failure in connecting, the handshake or the stream only logs, and
					// ftpnoticefy is then not sent.
					Logger.e(TAG, e.getMessage());
				}
				finally
				{
					try
					{
						out.close();
						reader.close();
						socket.close();
					}
					catch (Exception e)
					{
						
					}
					
				}
				
			}
		}.start();
		
	}
	

	
	/**
	 * Four fixed grid pages of faces, each given its adapter and click handler up front.
	 */
	private void initViewPagers()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		gv_face1 = (GridView) inflater.inflate(R.layout.grid1, null);
		gv_face2 = (GridView) inflater.inflate(R.layout.grid2, null);
		gv_face3 = (GridView) inflater.inflate(R.layout.grid3, null);
		gv_face4 = (GridView) inflater.inflate(R.layout.grid4, null);
		// 注册监听
		registerFaces(gv_face1, FaceUtils.face1, FaceUtils.face1Names);
		registerFaces(gv_face2, FaceUtils.face2, FaceUtils.face2Names);
		registerFaces(gv_face3, FaceUtils.face3, FaceUtils.face3Names);
		registerFaces(gv_face4, FaceUtils.face4, FaceUtils.face4Names);
		
		grids.add(gv_face1);
		grids.add(gv_face2);
		grids.add(gv_face3);
		grids.add(gv_face4);
		
		PagerAdapter mPagerAdapter = new PagerAdapter()
		{
			
			// Identity works here because instantiateItem returns the GridView itself as the page
			// key.
			@Override
			public boolean isViewFromObject(View arg0, Object arg1)
			{
				return arg0 == arg1;
			}
			
			@Override
			public int getCount()
			{
				return grids.size();
			}
			
			@Override
			public void destroyItem(View container, int position, Object object)
			{
				((ViewPager) container).removeView(grids.get(position));
			}
			
			@Override
			public Object instantiateItem(View container, int position)
			{
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		// 添加适配器
		viewPager.setAdapter(mPagerAdapter);
	}
	
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener
	{
		
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}
		
		@Override
		public void onPageSelected(int arg0)
		{
			switch (arg0)
			{
				case 1:
					registerFaces(gv_face2, FaceUtils.face2, FaceUtils.face2Names);
					break;
				case 2:
					registerFaces(gv_face3, FaceUtils.face3, FaceUtils.face3Names);
					break;
				case 3:
					registerFaces(gv_face4, FaceUtils.face4, FaceUtils.face4Names);
					break;
			}
		}
		
	}
	
	/**
	 * Each grid shows one image per resource id; names must have at least as many entries as
	 * resId.
	 */
	private void registerFaces(GridView gv, final int[] resId, final String[] names)
	{
		
		// 生成动态数组，并且转入数据
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < resId.length; i++)
		{
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", resId[i]);
			listItems.add(listItem);
		}
		// 生成适配器
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems, R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gv.setAdapter(simpleAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)// position为该图片位于GridView中的位置按照顺序从0开始
			{
				// A click appends names[position] to the input with the matching face image drawn
				// over the whole text, then closes the face panel.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId[position % (resId.length)]);
				ImageSpan imageSpan = new ImageSpan(ChatNewActivity1.this, bitmap);
				SpannableString spannableString = new SpannableString(names[position]);
				spannableString.setSpan(imageSpan, 0, names[position].length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				et_chat.append(spannableString);
				ll_my_face.setVisibility(View.GONE);
			}
		}
		);
	}
	
	/**
	 * Resets the shared state so other code no longer sees an open conversation.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		PtmListenerManager.removeMessageListener(this);
		getContentResolver().unregisterContentObserver(loadOver);
		instance = null;
		PacketWindows.CURRENT_ID = -1;
		PacketWindows.ChatMsg_OPEN = false;
	}
	
	/**
	 * 录音动画
	 */
	void showVoiceDialog()
	{
		// Full-screen dialog without a title; setDialogImage changes iv_dialog inside it while
		// recording.
		recordDialog = new Dialog(this, R.style.DialogStyle);
		recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		recordDialog.setContentView(R.layout.my_dialog);
		iv_dialog = (ImageView) recordDialog.findViewById(R.id.dialog_img);
		recordDialog.show();
	}
	
	/**
	 * 录音时间太短时的动画
	 */
	void showWarnToast()
	{
		// Deletes whatever was recorded under recordname before showing the custom centred toast.
		File file = new File(FileUtils.VOICE_PATH + recordname + ".amr");
		if (file.exists())
		{
			file.delete();
		}
		Toast toast = new Toast(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);
		// 定义Imageview显示的图片
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.voice_to_short);
		
		// 定义文本信息显示的TextView
		TextView mTv = new TextView(this);
		mTv.setText("时间太短   录音失败");
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);
		
		// 将上面的View添加到布局当中
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.record_bg);
		
		// 设置Toast显示自定义View
		toast.setView(linearLayout);
		
		// 设置Toast显示位置居中
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * 根据音量改变音频动画
	 */
	void setDialogImage()
	{
		
		// Maps the amplitude to one of 14 frames in rising bands; a value exactly on a bound such
		// as 400.0 matches no branch, so the frame shown before stays.
		if (RecordingAction.voiceValue < 200.0)
		{
			iv_dialog.setImageResource(R.drawable.record_animate_01);
		}
		else if (RecordingAction.voiceValue > 200.0 && RecordingAction.voiceValue < 400)
		{
			iv_dialog.setImageResource(R.drawable.record_animate_02);
		}
		else if (RecordingAction.voiceValue > 400.0 && RecordingAction.voiceValue < 800)
		{
			iv_dialog.setImageResource(R.drawable.record_animate_03);
		}
		else if (RecordingAction.voiceValue > 800.0 && RecordingAction.voiceValue < 1600)
		{
			iv_dialog.setImageResource(R.drawable.record_animate_04);
		}
		else if (RecordingAction.voiceValue > 1600.0 && RecordingAction.voiceValue < 3200)
		{
			iv_dialog.setImageResource(R.drawable.record_animate_05);
		}
		else if (RecordingAction.voiceValue > 3200.0 && RecordingAction.voiceValue < 5000)
		{
			iv_dialog.setImageResource(R.drawable.record_animate_06);
		}
		else if (RecordingAction.voiceValue > 5000.0 && RecordingAction.voiceValue < 7000)
		{
			iv_dialog.setImageResource(R.drawable.record_animate_07);
		}
		else if (RecordingAction.voiceValue > 7000.0 && RecordingAction.voiceValue < 10000.0)
		{
			iv_dialog.setImageResource(R.drawable.record_animate_08);
		}
		else if (RecordingAction.voiceValue > 10000.0 && RecordingAction.voiceValue < 14000.0)
		{
			iv_dialog.setImageResource(R.drawable.record_animate_09);
		}
		else if (RecordingAction.voiceValue > 14000.0 && RecordingAction.voiceValue < 17000.0)
		{
			iv_dialog.setImageResource(R.drawable.record_animate_10);
		}
		else if (RecordingAction.voiceValue > 17000.0 && RecordingAction.voiceValue < 20000.0)
		{
			iv_dialog.setImageResource(R.drawable.record_animate_11);
		}
		else if (RecordingAction.voiceValue > 20000.0 && RecordingAction.voiceValue < 24000.0)
		{
			iv_dialog.setImageResource(R.drawable.record_animate_12);
		}
		else if (RecordingAction.voiceValue > 24000.0 && RecordingAction.voiceValue < 28000.0)
		{
			iv_dialog.setImageResource(R.drawable.record_animate_13);
		}
		else if (RecordingAction.voiceValue > 28000.0)
		{
			iv_dialog.setImageResource(R.drawable.record_animate_14);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		// Back first closes the forward person list and clears its search text; only when that
		// list is hidden does the normal back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && ll_select.isShown())
		{
			// 转发时隐藏部分布局
			et_select_key.setText("");
			ll_select.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
			ll_select.setVisibility(View.GONE);
			flag = true;
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Offline, the touch is consumed and nothing is recorded; online, false is returned so the
		// button still gets its usual touch handling.
		boolean flag = true;
		if (NetUtils.isNetworkConnected(this))
		{
			flag = false;
			switch (event.getAction())
			{
				
				case MotionEvent.ACTION_DOWN:
				{
					if (!CommonUtils.checkSDCard())
					{
						ViewUtils.showToast(this, "SD卡不存在或已损坏,您无法录音");
						return true;
					}
					// The shared RecordingAction state allows one recording at a time; a second
					// press during recording does nothing.
					if (RecordingAction.RECODE_STATE != RecordingAction.RECORD_ING)
					{
						// 初始化变量
						recordname = CommonUtil.getUUID();
						ar = new AudioRecorder(recordname);
						RecordingAction.RECODE_STATE = RecordingAction.RECORD_ING;
						showVoiceDialog();
						ar.start();
						// Polls every 200 ms, adding 0.2 s to recodeTime and posting the amplitude
						// (5 ticks per second); on reaching a non-zero MAX_TIME it posts message 0
						// and stops.
						new Thread()
						{
							public void run()
							{
								RecordingAction.recodeTime = 0.0f;
								while (RecordingAction.RECODE_STATE == RecordingAction.RECORD_ING)
								{
									if (RecordingAction.recodeTime >= RecordingAction.MAX_TIME && RecordingAction.MAX_TIME != 0)
									{
										imgHandle.sendEmptyMessage(0);
										break;
									}
									else
									{
										try
										{
											
											Thread.sleep(200);
											RecordingAction.recodeTime += 0.2;
											if (RecordingAction.RECODE_STATE == RecordingAction.RECORD_ING)
											{
												RecordingAction.voiceValue = ar.getAmplitude();
												imgHandle.sendEmptyMessage(1);
											}
										}
										catch (InterruptedException e)
										{
											e.printStackTrace();
										}
									}
								}
							};
						}.start();
						
					}
				}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:// 手势被打断也结束录音
				{
					// Stopping is done only once, by whichever comes first of finger-up or the
					// time limit, because both check and change RECODE_STATE.
					if (RecordingAction.RECODE_STATE == RecordingAction.RECORD_ING)
					{
						RecordingAction.RECODE_STATE = RecordingAction.RECODE_ED;
						if (recordDialog.isShowing())
						{
							recordDialog.dismiss();
						}
						ar.stop();
						RecordingAction.voiceValue = 0.0;
						// Below MIX_TIME, or with no file written, the clip is discarded and the
						// state becomes RECORD_NO.
						if (RecordingAction.recodeTime < RecordingAction.MIX_TIME || !new File(FileUtils.VOICE_PATH + recordname + ".amr").exists())// 太短或没录到
						{
							showWarnToast();
							RecordingAction.RECODE_STATE = RecordingAction.RECORD_NO;
						}
						else
						{
							String filename = recordname + ".amr";
							File file = new File(FileUtils.VOICE_PATH + filename);
							String uniqueId = System.currentTimeMillis() + "_" + UserInfo.userId;
							// The duration is rounded to whole seconds, so 3.6 s is sent as 4 and
							// 3.4 s as 3.
							String content = fileContent(5, recordname, file, uniqueId, Math.round(RecordingAction.recodeTime));
							MustSentMessage msg = MustSentJsonFactory.getMessage(node.getId(), uniqueId, content, "file://"
									+ file.getAbsolutePath());
							Logger.e(TAG, "voicePath:" + msg.getPath());
							msDao.insert(msg);
							adapter.add(msg);
							FileUpLoad.getFileUpLoad(this).FileUpLoadExecutor(msg, 5);
							
						}
					}
				}
					break;
			}
		}
		
		return flag;
	}
	
	/**
	 * Made on the main thread, so messages posted by the polling thread update the dialog and list
	 * there.
	 */
	Handler imgHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Same finish as a finger-up, but the minimum length here is a fixed 1.0 second
				// rather than MIX_TIME.
				case 0:// 录音达到最长时间
					if (RecordingAction.RECODE_STATE == RecordingAction.RECORD_ING)
					{
						RecordingAction.RECODE_STATE = RecordingAction.RECODE_ED;
						if (recordDialog.isShowing())
						{
							recordDialog.dismiss();
						}
						ar.stop();
						RecordingAction.voiceValue = 0.0;
						if (RecordingAction.recodeTime < 1.0 || !new File(FileUtils.VOICE_PATH + recordname + ".amr").exists())// 太短或没录到
						{
							showWarnToast();
							RecordingAction.RECODE_STATE = RecordingAction.RECORD_NO;
						}
						else
						{
							String filename = recordname + ".amr";
							File file = new File(FileUtils.VOICE_PATH + filename);
							String uniqueId = System.currentTimeMillis() + "_" + UserInfo.userId;
							String content = fileContent(5, recordname, file, uniqueId, Math.round(RecordingAction.recodeTime));
							MustSentMessage msg2 = MustSentJsonFactory.getMessage(node.getId(), uniqueId, content, "file://"
									+ file.getAbsolutePath());
							msDao.insert(msg2);
							adapter.add(msg2);
							FileUpLoad.getFileUpLoad(ChatNewActivity1.this).FileUpLoadExecutor(msg2, 5);
							
						}
						
					}
					break;
				case 1:// 刷新音量动画
					setDialogImage();
				
			}
		}
	};
	
	public static  String getAddressText()
	{
		// Reads the static field, so a chat screen must have been created first; an empty text
		// gives "".
		return TextUtils.isEmpty(addressText.getText().toString()) ? "" : addressText.getText().toString();
	}
	
	/**
	 * 得到所有的成员数据*
	 */
	private void getPeople(List<TreeNode> rootList)
	{
		// Recursive walk: nodes of type 1 are added with a sort letter, and every other node is
		// searched through its children. A spelling starting with "z" gives "Z", and one starting
		// with a digit gives "#".
		for (TreeNode node : rootList)
		{
			if (node.getType() == 1)
			{
				// 通过字符获得拼音
				String sort = characterParser.getSelling(node.getName()).substring(0, 1).toUpperCase();
				if (sort.matches("[A-Z]"))
				{// 是否是以字母开头
					node.setSortLetters(sort.toUpperCase());
				}
				else
				{
					node.setSortLetters("#");
				}
				// 存添所有的成员数据
				people.add(node);
			}
			else
			{
				getPeople(node.getChildren());
				
			}
		}
		
	}
}
