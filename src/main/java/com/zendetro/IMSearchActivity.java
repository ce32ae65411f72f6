/*
 * Shows one peer's instant-message history and lets the user search it by keyword and date range.
 * Pull mode loads the newest or earlier records from the pullImsg endpoint, and search mode pages
 * through queryImsg results; the static IS_SEARCH_PULL flag selects which one a bottom scroll
 * triggers. Each request runs on a background thread and reports back to the main-thread handler
 * through a message code. The handler appends results to IMList and passes the accumulated list to
 * the adapter. While the activity is started, a content observer on URIManager.LOAD_OVER refreshes
 * the adapter.
 */
package com.zendetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvetix.pickerview.view.TimePickerView;
import com.zendetro.adapter.NewChatMsgAdapter;
import com.zendetro.app.MyApplication;
import com.zendetro.db.dao.LoginDao;
import com.zendetro.domain.TimerManager;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.MustSentMessage;
import com.zendetro.packet.utils.TimeUtils;
import com.zendetro.utils.Logger;
import com.zendetro.utils.MD5CriUtil;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 即时通话 聊天搜索
 */
public class IMSearchActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "IMSearchActivity";

	private ListView im_search_lv;

	private ImageView im_ivDeleteText, im_iv_back;// 返回按键 和 删除文本框按键
	private EditText im_etSearch;// 搜索内容

	private Button im_start_time_btn, im_end_time_btn, im_btnSearch;

	/**
	 * Page size used to work out which search page the list has reached, from its row count; a
	 * short page stops further search requests.
	 */
	protected static int COUNT_PER_PAGE = 15;// 搜索的话 每页显示的条数
	/**
	 * Static, so it is shared by all instances; the date button that was pressed sets it, and the
	 * picker's select listener reads it to choose which button receives the date.
	 */
	public static boolean START_TIME = true; // 开始结束的标志
	private String peerId;// 对方的手机号码

	TimePickerView pvStartTime, pvEndTime;// 时间选择器

	private String startDate;// 开始时间

	private String endDate;// 结束时间

	private String keyWords;// 搜索内容

	/**
	 * Static page counter: each new search resets it to 1, and it is incremented before each
	 * further page request.
	 */
	public static int PAGE_NUM = 1;// 要请求的第几页的数据

	private NewChatMsgAdapter adapter;// 适配器对象
	private MyApplication mApplication;
	private TimerManager manager;
	/**
	 * Accumulated records. A new search or an emptied search box clears it; in pull mode the dates
	 * of its first and last entries anchor the next request.
	 */
	private ArrayList<MustSentMessage> IMList;// 最下方的通话记录
	private LinearLayout loading; // 等待数据的布局

	/**
	 * 是否在 搜索中下拉刷新的标志
	 */
	public static boolean IS_SEARCH_PULL = false;

	/**
	 * Handler codes posted by the worker threads, along with -1 for malformed JSON and 0 for an
	 * empty response.
	 */
	private final int IM_JSON_OK = 16;
	private final int IM_JSON_END = 17;
	private final int IM_SEARCH_JSON_OK = 18;

	/**
	 * Written by the search thread from the response's total field; zero means no matches.
	 */
	private int total;// 总条数

	private TreeNode node;

	/**
	 * Created on the main thread, so every UI change that the worker threads request runs here and
	 * not on their own thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case -1:
				loading.setVisibility(View.GONE);
				ViewUtils.showToast(IMSearchActivity.this, "JSON解析异常,请联系管理员");
				break;

			case 0:
				loading.setVisibility(View.GONE);
				ViewUtils.showToast(IMSearchActivity.this, "没有获取到数据");
				break;

			case IM_JSON_END:
				loading.setVisibility(View.GONE);
				ViewUtils.showToast(IMSearchActivity.this, "数据加载完毕~~");
				break;

			// Pull results are appended to IMList, then the whole accumulated list, not just the
			// new page, is handed to the adapter.
			case IM_JSON_OK:
				System.err
						.println("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
				loading.setVisibility(View.GONE);
				List<MustSentMessage> resListFromNet = (List<MustSentMessage>) msg.obj;
				IMList.addAll(resListFromNet);
				adapter.addAllSearch(IMList);
				break;

			case IM_SEARCH_JSON_OK:
				System.err
						.println("IM_SEARCH_JSON_OK——————IM_SEARCH_JSON_OK");
				loading.setVisibility(View.GONE);
				List<MustSentMessage> resSearchListFromNet = (List<MustSentMessage>) msg.obj;
				IMList.addAll(resSearchListFromNet);
				adapter.addAllSearch(IMList);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_search_layout);
		// Both extras come from the launching intent; node is dereferenced right away for logging,
		// so a missing node extra stops onCreate with an exception.
		peerId = getIntent().getStringExtra("peerId");
		node = (TreeNode) getIntent().getSerializableExtra("node");
		Logger.e(TAG, "带过来的 id是：" + peerId);
		System.err.println("带过来的 id是：" + peerId + "带过来的node是 id ：" + node.getId());
		// initView must run first: initData's first request shows the loading view, and the
		// adapter is bound to the list view found there.
		initView();
		initData();
	}

	private LoadOverObServer obLoadOver;

	@Override
	protected void onStart() {
		// The Handler is built on the main thread, so onChange runs there. Registering here and
		// unregistering in onStop limits refreshes to while the activity is started.
		obLoadOver = new LoadOverObServer(new Handler());
		getContentResolver().registerContentObserver(URIManager.LOAD_OVER,
				false, obLoadOver);
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (obLoadOver != null) {
			getContentResolver().unregisterContentObserver(obLoadOver);
		}
		super.onStop();
	}

	private void initView() {
		initTimePicker();

		im_iv_back = (ImageView) findViewById(R.id.im_iv_back);
		im_etSearch = (EditText) findViewById(R.id.im_etSearch);
		im_btnSearch = (Button) findViewById(R.id.im_btnSearch);

		im_start_time_btn = (Button) findViewById(R.id.im_start_time_btn);
		im_end_time_btn = (Button) findViewById(R.id.im_end_time_btn);

		im_search_lv = (ListView) findViewById(R.id.im_search_lv);
		im_ivDeleteText = (ImageView) findViewById(R.id.im_ivDeleteText);

		loading = (LinearLayout) findViewById(R.id.loading_data_wait_ll);
		// Shown from the start because initData starts a pull request immediately.
		loading.setVisibility(View.VISIBLE);

		im_iv_back.setOnClickListener(this);
		im_start_time_btn.setOnClickListener(this);
		im_end_time_btn.setOnClickListener(this);

		im_btnSearch.setOnClickListener(this);
		im_ivDeleteText.setOnClickListener(this);

		// A single picker serves both date buttons; START_TIME, set in onClick, decides which
		// button shows the chosen yyyy-MM-dd date.
		pvStartTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				if (START_TIME) {
					im_start_time_btn.setText(getTime(date));
				} else {
					im_end_time_btn.setText(getTime(date));
				}
			}
		});

		im_etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box leaves search mode, drops the search results and reloads the
				// latest records in pull mode; with IMList empty, that request sends no time or
				// direction.
				if (s.length() == 0) {
					im_ivDeleteText.setVisibility(View.GONE);

					// 清除条目上的数据
					if (IMList != null) {
						IMList.clear();
					}
					IS_SEARCH_PULL = false;
					getIMLog(true);
				} else {
					im_ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});

		im_search_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Logger.i(TAG, "正在滚动中..scrollState.结束了:" + scrollState);
				System.err.println("正在滚动中..scrollState.结束了:" + scrollState);

				// 滚动到了最后一个了
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {

					// 搜索模式下 按已加载的条数推算页码 只有满页时才请求下一页
					if (IS_SEARCH_PULL) {
						// 执行搜索操作
						// 推算 滚动到搜索的 第几页了
						int pNum = view.getCount() / COUNT_PER_PAGE;
						// Derives the reached page from the row count. With 30 rows, pNum is 2; if
						// PAGE_NUM is 2, it becomes 3 and page 3 is requested. With 25 rows, pNum
						// is 1, which is below 2, so the short last page triggers nothing.
						if (pNum >= PAGE_NUM) {
							// 每次下拉执行 +1 取得第几页数据
							PAGE_NUM++;
							// 这里执行去服务器获取数据 并刷新列表
							loading.setVisibility(View.VISIBLE);

							searchMoreOnNet(keyWords, startDate, endDate,
									PAGE_NUM);

							Logger.i(TAG,
									"即时会话搜索  最后一个的位置是：getLastVisiblePosition"
											+ view.getLastVisiblePosition()
											+ ",getCount()-1"
											+ (view.getCount() - 1) + ",pNum,"
											+ pNum);

							Logger.i(TAG, "即时会话搜搜  ::keyWords：" + keyWords
									+ ",startDate:" + startDate + ",endDate:"
									+ endDate + ",pNum:" + pNum);

							System.err.println("即时会话搜搜  ::keyWords：" + keyWords
									+ ",startDate:" + startDate + ",endDate:"
									+ endDate + ",pNum:" + PAGE_NUM);
						}

					} else {
						// 获取更早的记录
						Logger.d(TAG, "获取 最新的：IS_SEARCH_PULL："
								+ IS_SEARCH_PULL);
						System.err.println("获取 最新的：IS_SEARCH_PULL："
								+ IS_SEARCH_PULL);
						// In pull mode every idle stop at the bottom asks for older records,
						// anchored at the last item's date.
						getIMLog(false);
						loading.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// 条目的点击事件
		im_search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row only logs that record; position indexes IMList directly.
				Logger.e(TAG,
						"点击了"
								+ IMList.get(position).toString() + "date:" + IMList.get(position).getDate());

				System.out
						.println("点击了" + IMList.get(position).toString() + "date:" + IMList.get(position).getDate());

			}
		});

	}

	private void initData() {
		// IMList must exist before getIMLog reads it. The adapter is created after the request
		// starts, but results arrive as handler messages on the main looper, which are handled
		// only after onCreate returns, so the adapter exists by then.
		IMList = new ArrayList<MustSentMessage>();
		getIMLog(true);
		mApplication = (MyApplication) getApplication();
		manager = mApplication.getTimerManager();
		adapter = new NewChatMsgAdapter(this, im_search_lv, manager, node);
		im_search_lv.setAdapter(adapter);

		// 结束搜索的标志
		IS_SEARCH_PULL = false;
	}

	/**
	 * 时间选择对话框
	 */
	public void initTimePicker() {

		// Date-only picker preset to the current time, with non-cyclic wheels and dismissal on an
		// outside tap.
		pvStartTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		// 设置当前时间
		pvStartTime.setTime(new Date());

		// 设置是否循环
		pvStartTime.setCyclic(false);

		// 设置点击外边是否取消dialog
		pvStartTime.setCancelable(true);

	}

	/**
	 * 格式化时间显示
	 * 
	 * @param date
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(Date date) {
		// 这里修改时间显示的样式
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// A new formatter is built on each call; output has the form year-month-day.
		return format.format(date);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 开始搜索
		case R.id.im_btnSearch:
			Logger.i(TAG, "去搜索..." + IS_SEARCH_PULL);
			searchRecFromLocalOrNet();
			break;
		// 返回
		case R.id.im_iv_back:
			finish();
			overridePendingTransition(R.anim.activity_anim_in,
					R.anim.activity_anim_out);
			break;
		// 文本删除
		case R.id.im_ivDeleteText:
			im_etSearch.setText("");
			break;
		// 开始时间
		case R.id.im_start_time_btn:
			// Both date buttons open the same picker; only this flag differs.
			START_TIME = true;
			pvStartTime.show();
			break;
		// 结束时间
		case R.id.im_end_time_btn:
			START_TIME = false;
			pvStartTime.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 滚动 或者刷新
	 * 
	 * @param isDownNew
	 *            true : 请求最新的接口 false : 请求更多接口
	 */
	private void getIMLog(final boolean isDownNew) {
		// Loads the user id from the local login store when it is not set yet, before it is put in
		// the query.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			LoginDao loginDao = new LoginDao(this);
			loginDao.findUserId();
		}
		loading.setVisibility(View.VISIBLE);
		String reqTime = "";
		String reqDirection = "";
		// direction=forward : 正序 最新的
		// direction=backward : 倒序
		if (isDownNew) {
			// 列表中已有数据时 以第一条的时间请求最新的
			if (IMList != null && IMList.size() != 0) {
				// 获取最新的
				Logger.e(TAG, "请求通话记录最新" + IMList.get(0).getDate());
				// Non-empty list: the newest-first request uses the first item's date as its
				// anchor and the forward direction. Empty list: time and direction stay empty.
				reqTime = millionsToDate(IMList.get(0).getDate());
				System.err.println("请求通话记录最新:" + reqTime);
				reqDirection = "forward";
			}
		} else {
			if (IMList != null && IMList.size() != 0) {
				reqTime = millionsToDate(IMList.get(IMList.size() - 1)
						.getDate());
				System.err.println("请求通话记录最新 最后时间是：" + reqTime);

			}
			// The older-records request always uses the backward direction, anchored at the last
			// item's date, or at no time when the list is empty.
			reqDirection = "backward";
		}
		final String time = reqTime;
		final String direction = reqDirection;
		// The network call and parsing run off the main thread; every outcome goes back as a
		// handler message code.
		new Thread() {
			public void run() {
				String params = "userId="
						+ UserInfo.userId
						+ "&pwd="
						+ MD5CriUtil.generatePassword(UserInfo.password)
								.toUpperCase() + "&peerId=" + peerId + "&time="
						+ time + "&direction=" + direction;
				// 去掉url里面的空格 转义
				String paramsStr = params.replaceAll(" ", "%20");
				// Spaces become %20 because the anchor time from millionsToDate contains a space
				// between the date and the clock time.
				String result = NetUtils.get(Server.HTTP
						+ "/ptm-manage/management/msg/pullImsg?", paramsStr);

				// 日志中隐藏密码
				String logParams = paramsStr.replaceAll("pwd=[^&]*", "pwd=***");

				Logger.i(TAG,
						"请求通话记录::" + " 路径 :" + Server.HTTP
								+ "/ptm-manage/management/msg/pullImsg?"
								+ logParams);

				System.err.println("请求通话记录::" + " 路径 :" + Server.HTTP
						+ "/ptm-manage/management/msg/pullImsg?" + logParams);
				if (TextUtils.isEmpty(result)) {
					Logger.e(TAG, "请求通话记录返回为空");
					System.err.println("请求通话记录返回为空");
					// 子线程不能修改UI
					handler.sendEmptyMessage(0);
				} else {
					Logger.e(TAG, "请求通话记录返回" + result);
					System.err.println("请求通话记录返回" + result);
					// 这里说明 返回的是 没有记录了
					if (result.toString().contains("error") && !result.trim().startsWith("[")) {
						Logger.i(TAG, "走到 异常 这里 来了.......");
						Message msg = Message.obtain();
						msg.what = IM_JSON_END;
						handler.sendMessage(msg);
					} else {
						List<MustSentMessage> resIMList = new ArrayList<MustSentMessage>();
						// 数据正常
						try {
							JSONArray jsonArray = new JSONArray(result);
							// 循环遍历整个Json数组

							for (int i = 0; i < jsonArray.length(); i++) {
								// Each element's message field is a JSON array text. Content keeps
								// the characters from index 1 up to the last ] of the array's
								// re-serialized form, so [x] becomes x.
								JSONObject msNewObj = jsonArray
										.getJSONObject(i);
								// 该条 消息的实体类
								MustSentMessage msg = new MustSentMessage();
								// A missing key makes getString throw JSONException, which
								// abandons the whole batch and posts code -1.
								String uniqueId = msNewObj.getString("uniqueid")
										.trim();
								// 设置 消息的内容:这里不用消息的类型来解析，在每条消息实体类中自己 有需要就可以自己解析
								msg.setMsg(msNewObj.toString());
								String from = msNewObj.getString("from");

								// 判断 该条消息是接收还是 发送
								if (from.equals(UserInfo.userId)) {
									// 发出的
									msg.setType(0);
									msg.setTargetId(msNewObj.getString("to"));
									msg.setFrom(UserInfo.userId);
								} else {
									// 收进来的
									msg.setType(1);

									msg.setTargetId(msNewObj.getString("from"));

									msg.setFrom(UserInfo.userId);
								}
								// 设置接口返回的uniqueid
								msg.setUniqueId(uniqueId);
								// 设置消息的内容；消息在内容中的体现 如果是文字 他是类 如果是位置他是json
								msg.setContent(msNewObj.getString("message")
										.substring(
												1,
												msNewObj.getJSONArray(
														"message").toString()
														.lastIndexOf("]")));

								// 取得日期
								String date = msNewObj
										.getString("createdate");

								/**
								 *  1 设置日期
								 *  2 设置状态 发送成功
								 *  3 设置日期状态
								 */
								msg.setDate(TimeUtils.convertMillisecondNew(date));
								// Every pulled record gets state 5 and date state 1; its
								// createdate goes through TimeUtils before it is stored.
								msg.setState(5);
								msg.setDateState(1);
								resIMList.add(msg);
							}

							// An empty array is reported as the end of data rather than as an
							// empty result.
							if (resIMList.size() == 0) {
								Message msg = Message.obtain();
								msg.what = IM_JSON_END;
								handler.sendMessage(msg);
							} else {
								Message msg = Message.obtain();
								msg.obj = resIMList;
								msg.what = IM_JSON_OK;
								handler.sendMessage(msg);
							}

						} catch (JSONException e) {
							// Any parse failure discards records already parsed in this batch.
							Message msg = Message.obtain();
							msg.what = -1;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}
			};
		}.start();
	}

	/**
	 * 点击搜索 先判断网络 没有网络：提示 有网络：搜索
	 */
	public void searchRecFromLocalOrNet() {
		if (NetUtils.isNetworkConnected(this)) {
			// 执行 查询操作
			keyWords = im_etSearch.getText().toString().trim();
			// Until a date is picked, the buttons show placeholder text with 起始时间 or 截止时间; the
			// checks below treat that text as no date.
			startDate = im_start_time_btn.getText().toString().trim();
			endDate = im_end_time_btn.getText().toString().trim();

			// 逻辑 如果全部条件都没有 提示
			// 有了关键字 起始没有结束时间可以传空
			// 没有关键字 其余有一个 都可以 传空
			if (TextUtils.isEmpty(keyWords) && startDate.contains("起始时间")
					&& endDate.contains("截止时间")) {
				// 编辑框提醒 没有任何的搜索条件
				ViewUtils.showToast(this, "请选择您想查询的条件");
			} else {
				// Enters search mode, so the next bottom scroll pages through search results
				// instead of pulling older records.
				IS_SEARCH_PULL = true;
				System.err.println("清除之前： list的大小：" + IMList.size());
				// 清除条目上的数据
				if (IMList != null) {
					// Clears both the backing list and the adapter's own data, so the first search
					// page starts fresh.
					IMList.clear();
					adapter.clearAll();
				}
				System.err.println("清除之后： list的大小：" + IMList.size());
				// 从第一页开始搜索
				PAGE_NUM = 1;
				// Unset conditions are sent as empty strings; a keyword alone, or any single date,
				// is enough to search.
				if (TextUtils.isEmpty(keyWords)) {
					keyWords = "";
				}
				if (startDate.contains("起始时间")) {
					startDate = "";
				}
				if (endDate.contains("截止时间")) {
					endDate = "";
				}
				Logger.i(TAG, "搜索方式==》 搜索内容" + keyWords + ",开始时间：" + startDate
						+ ",结束时间：" + endDate);

				// 加载框
				loading.setVisibility(View.VISIBLE);
				// Always starts at page 1; scrolling then continues from page 2.
				searchMoreOnNet(keyWords, startDate, endDate, PAGE_NUM);
				System.err.println("点击后搜索的页码数是：" + PAGE_NUM);

			}

		} else {
			ViewUtils.showToast(this, "请检查网络连接");
		}
	}

	/**
	 * 点击搜索的方法
	 * 
	 * @param searchString
	 *            搜索内容
	 * @param startDate
	 *            起始时间
	 * @param endDate
	 *            结束时间
	 * @param pgeNum
	 *            请求第几页
	 */
	private void searchMoreOnNet(final String searchString,
			final String startDate, final String endDate, final int pgeNum) {

		Logger.i(TAG, "搜索通话 收到的 搜索内容" + searchString + ",开始时间：" + startDate
				+ ",结束时间：" + endDate);
		System.err.println("搜索通话 收到的 搜索内容" + searchString + ",开始时间："
				+ startDate + ",结束时间：" + endDate);

		if (TextUtils.isEmpty(UserInfo.userId)) {
			LoginDao loginDao = new LoginDao(this);
			loginDao.findUserId();
		}
		new Thread() {

			@SuppressLint("DefaultLocale")
			public void run() {
				// Only the keyword is URL-encoded. Dates and other values go in raw, with spaces
				// turned into %20 below.
				String paramStr = "userId="
						+ UserInfo.userId
						+ "&pwd="
						+ MD5CriUtil.generatePassword(UserInfo.password)
								.toUpperCase() + "&peerId=" + peerId
						+ "&keyText=" + java.net.URLEncoder.encode(searchString) + "&starttime="
						+ startDate + "&endtime=" + endDate + "&pageNum="
						+ pgeNum;

				String params = paramStr.replaceAll(" ", "%20");

				// 日志中隐藏密码
				String logParams = params.replaceAll("pwd=[^&]*", "pwd=***");

				Logger.i(TAG, "搜索通话  返回的结果是 req ：" + logParams);

				Logger.i(TAG, "搜索通话  显示的路径是：" + Server.HTTP
						+ "/ptm-manage/management/msg/queryImsg?" + logParams);

				System.err.println("搜索通话  显示的路径是：" + Server.HTTP
						+ "/ptm-manage/management/msg/queryImsg?" + logParams);

				String result = NetUtils.get(Server.HTTP
						+ "/ptm-manage/management/msg/queryImsg?", params);

				Logger.i(TAG, "搜索通话  返回的结果是：" + result);

				if (TextUtils.isEmpty(result)) {
					Logger.e(TAG, "请求通话记录返回为空");
					// 子线程不能修改UI
					handler.sendEmptyMessage(0);
				} else {
					Logger.e(TAG, "请求通话记录返回" + result);
					System.err.println("请求通话记录返回" + result);
					try {
						// 获取 返回的是不是JSONarray
						JSONObject smsJson = new JSONObject(result);

						// A body with no total field, or one that is not a JSON object, throws
						// here and is reported as code -1.
						total = smsJson.getInt("total");

						if (total != 0) {
							JSONArray imJsonArray = smsJson.getJSONArray("rows");
							Logger.e(TAG, "请求通话记录返回 数量——total:" + total
									+ "数组数量是" + imJsonArray.length());
							// 最下方的 通话记录集合
							List<MustSentMessage> imLogList = new ArrayList<MustSentMessage>();

							for (int i = 0; i < imJsonArray.length(); i++) {
								JSONObject msNewObj = imJsonArray
										.getJSONObject(i);

								// 该条 消息的实体类
								MustSentMessage msg = new MustSentMessage();
								String uniqueId = msNewObj
										.getString("uniqueid");
								// 保存原始消息
								msg.setMsg(msNewObj.toString());
								// 设置 消息的类型: 即 该 message :[{type:1,content:我要去厕所}]//json
								// 数组里面 此时取出来的 肯定i是0 所以取0 下标
								JSONArray jsoo = msNewObj
										.getJSONArray("message");

								// The record's state type is read from the first element of its
								// message array; an empty array throws and aborts the batch.
								JSONObject zero = jsoo.getJSONObject(0);

								int msgType = zero.getInt("type");
								msg.setStateType(msgType);

								String from = msNewObj.getString("from");

								// 判断 该条消息是接收还是 发送
								if (from.equals(UserInfo.userId)) {
									// 发出的
									msg.setType(0);
									msg.setTargetId(msNewObj.getString("to"));
								} else {
									// 收进来的
									msg.setType(1);
									msg.setTargetId(msNewObj.getString("from"));
								}
								// 设置接口返回的uniqueid
								msg.setUniqueId(uniqueId);
								// 设置消息的内容；消息在内容中的体现 如果是文字 他是类 如果是位置他是json
								msg.setContent(msNewObj.getString("message"));

								// 取得日期
								String date = msNewObj
										.getString("createdate");
								System.err.println("日期是：：" + date);
								/**
								 *  1 设置日期
								 *  2 设置状态 发送成功
								 */
								msg.setDate(date);
								// Search results keep createdate exactly as returned, while pull
								// results pass it through TimeUtils first.
								msg.setState(5);
								imLogList.add(msg);
							}

							// A non-empty page returns early so the end-of-data message below is
							// not sent as well.
							if (imLogList.size() != 0) {
								// 返回的有值
								Message msg = Message.obtain();
								msg.what = IM_SEARCH_JSON_OK;
								msg.obj = imLogList;
								handler.sendMessage(msg);
								return;
							}
							// A non-zero total with an empty rows array counts as the end of data.
							handler.sendEmptyMessage(IM_JSON_END);

						} else {
							Logger.i(TAG, "请求通话记录： " + total);
							// Zero matches are handled here on the UI thread, not through the
							// handler codes, hiding the loading view and showing a toast.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loading.setVisibility(View.GONE);
								}
							});
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ViewUtils.showToast(IMSearchActivity.this,
											"没有获取数据");
								}
							});

						}

					} catch (JSONException e) {
						e.printStackTrace();
						Logger.i(TAG, "json 数据异常");
						handler.sendEmptyMessage(-1);
					}
				}
			}
		}.start();

	}

	@Override
	public void onBackPressed() {
		// Same exit transition as the back icon in onClick.
		finish();
		overridePendingTransition(R.anim.activity_anim_in, R.anim.activity_anim_out);
	}

	/**
	 * @param millions
	 *            毫秒值的日期
	 * @return string：yyyy-MM-dd HH:mm:ss 日期
	 */
	public String millionsToDate(String millions) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Expects epoch milliseconds as decimal text; a non-numeric value throws
		// NumberFormatException, which is not caught here or in getIMLog. The result uses the
		// device's default time zone.
		long now = Long.parseLong(millions);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		System.out.println(now + " = " + formatter.format(calendar.getTime()));
		return formatter.format(calendar.getTime());
	}

	/**
	 * Only redraws the adapter's current data when the LOAD_OVER URI changes; it sends no new
	 * request.
	 */
	private class LoadOverObServer extends ContentObserver {

		public LoadOverObServer(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {

			super.onChange(selfChange);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			adapter.notifyDataSetChanged();
		}
	}

}
