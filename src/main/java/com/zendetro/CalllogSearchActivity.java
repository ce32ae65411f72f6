/*
 * Searches call records by keyword and an optional start and end day. When the device is online it
 * asks a server page by page; otherwise it reads the local call log database. The search button
 * runs searchRecFromLocalOrNet, which either calls showSearchData to fill the list from CalllogDao
 * at once, or resets paging and starts searchMoreOnNet on a worker thread. That thread turns the
 * JSON reply into CallLogBean objects and posts them to the handler, which appends them to
 * calllogInfos and rebinds the list. Scrolling to the bottom asks for the next page, and a search
 * serial number lets the handler drop pages from an earlier search.
 */
package com.zendetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetix.pickerview.view.TimePickerView;
import com.zendetro.adapter.CallLogAdapter;
import com.zendetro.db.dao.CalllogDao;
import com.zendetro.db.dao.LoginDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.CallLogBean;
import com.zendetro.utils.Logger;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话搜索搜索界面
 * 
 */
public class CalllogSearchActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	private static final String TAG = "CalllogAndSmsSearchActivity";

	private CalllogDao calllogDao; // 通话数据库
	private StructureDao structureDao;

	private Button calllog_start_time, calllog_end_time;
	private LinearLayout loading_data_wait;
	private LinearLayout search_more_ll;
	private ImageView ivDeleteText;
	private EditText etSearch;
	private Button btnSearch;// 搜索按钮
	private TextView noDataToShowEt;
	private ListView calllog_to_show;
	/**
	 * Tells the shared date picker which button gets the picked day: true for the start button,
	 * false for the end button. It is set by onClick just before the picker is shown. Being
	 * static, it is shared by every instance of this screen.
	 */
	public static boolean START_TIME = true;
	public static boolean SEARCH_ON_LOCAL = true;
	TimePickerView pvStartTime;// 开始时间的控件
	TimePickerView pvEndTime;// 结束时间的控件
	/**
	 * Page size used by the scroll listener to work out how many full pages are already shown.
	 */
	public static int COUNT_PER_PAGE = 15;
	/**
	 * Current server page, 1-based and static. A new online search resets it to 1, and each
	 * load-more adds one before sending the request.
	 */
	public static int PAGE_NUM = 1;// 页数
	/**
	 * Record count reported by the server's "total" field. It is written on the worker thread and
	 * read on the UI thread; while it is 0, scrolling requests no further pages.
	 */
	private int total;// 总条数

	/**
	 * Rows shown in the list. Online pages are appended to it, while an offline search replaces it
	 * with the list returned by the DAO.
	 */
	private ArrayList<CallLogBean> calllogInfos;
	private CallLogAdapter callLogAdapter;
	private String searchString;
	private String startDate;
	private String endDate;
	/**
	 * Raised by one for each new online search. Each request carries the value it started with,
	 * and the handler ignores record pages whose value no longer matches.
	 */
	private int searchSerial;

	final private int CALLLOG_JSON_OK = 10;// json 获取到了

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllog_sms_search_layout);

		// The list is created before initView because the text watcher and the delete button clear
		// it and may run before any search.
		calllogInfos = new ArrayList<CallLogBean>();
		structureDao = new StructureDao(CalllogSearchActivity.this);
		initView();
	}

	private void initView() {
		initTimePicker();
		calllog_start_time = (Button) findViewById(R.id.calllog_start_time_btn);
		calllog_end_time = (Button) findViewById(R.id.calllog_end_time_btn);
		loading_data_wait = (LinearLayout) findViewById(R.id.loading_data_wait_ll);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		etSearch = (EditText) findViewById(R.id.etSearch);
		this.calllog_to_show = (ListView) findViewById(R.id.calllog_to_show_lv);
		search_more_ll = (LinearLayout) findViewById(R.id.search_more_ll);
		this.noDataToShowEt = (TextView) findViewById(R.id.no_data_to_show_et);

		calllog_start_time.setOnClickListener(this);
		calllog_end_time.setOnClickListener(this);
		ivDeleteText.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		
		calllogDao = new CalllogDao(CalllogSearchActivity.this);
		
		iv_back.setOnClickListener(this);
		calllog_to_show.setOnScrollListener(this);

		// 开始时间
		pvStartTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				if (START_TIME) {
					calllog_start_time.setText(getTime(date));
				} else {
					calllog_end_time.setText(getTime(date));
				}
			}
		});

		// 搜索文本监听
		etSearch.addTextChangedListener(new TextWatcher() {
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

				// Emptying the search box also empties the shown results, so a cleared keyword
				// never leaves old rows behind.
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);

					if (calllogInfos != null) {
						calllogInfos.clear();
					}
					if (callLogAdapter != null) {
						callLogAdapter.notifyDataSetChanged();
					}
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Loads all local call records into calllogInfos and builds an adapter with the no-argument
	 * constructor.
	 */
	private void initData() {
		calllogInfos = (ArrayList<CallLogBean>) calllogDao.findCallog();
		callLogAdapter = new CallLogAdapter();
	}

	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.activity_anim_in,
				R.anim.activity_anim_out);

	}

	// 初始化时间选择器
	public void initTimePicker() {
		pvStartTime = new TimePickerView(CalllogSearchActivity.this,
				TimePickerView.Type.YEAR_MONTH_DAY);
		pvStartTime.setTime(new Date());
		pvStartTime.setCyclic(false);
		pvStartTime.setCancelable(true);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮 结束掉自己
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.activity_anim_in,
					R.anim.activity_anim_out);
			break;
		// 执行搜索
		case R.id.btnSearch:
			searchRecFromLocalOrNet();
			break;
		// 清除text 的内容
		case R.id.ivDeleteText:
			if (calllogInfos != null) {
				calllogInfos.clear();
			}

			// Setting empty text fires afterTextChanged, which hides this delete icon and
			// refreshes the adapter after the clear above.
			etSearch.setText("");
			if (loading_data_wait.isShown()) {
				loading_data_wait.setVisibility(View.GONE);
			}
			break;
		case R.id.calllog_start_time_btn:
			START_TIME = true;
			pvStartTime.show();
			break;
		case R.id.calllog_end_time_btn:
			START_TIME = false;
			pvStartTime.show();
			break;
		// 取消搜索
		case R.id.btn_cancle_Search:

			this.finish();
			overridePendingTransition(R.anim.activity_anim_in,
					R.anim.activity_anim_out);
			break;
		}

	}

	// 先判断有没有网络 如果没有网络 直接搜索本地数据库 如果有网络就搜索网上
	public void searchRecFromLocalOrNet() {
		// The date buttons still show their label text until a day is picked. A label containing
		// the start or end marker therefore means that bound was not chosen.
		searchString = etSearch.getText().toString().trim();
		startDate = calllog_start_time.getText().toString().trim();
		endDate = calllog_end_time.getText().toString().trim();
		if (NetUtils.isNetworkConnected(CalllogSearchActivity.this)) {

			// With no keyword and neither date picked there is nothing to filter on, so the user
			// is asked to pick a condition and no request is sent.
			if (TextUtils.isEmpty(searchString)
					&& startDate.contains("起始时间")
					&& endDate.contains("截止时间")) {
				ViewUtils.showToast(CalllogSearchActivity.this, "请选择您想查询的条件");

			} else {
				if (TextUtils.isEmpty(searchString)) {
					searchString = "";
				}
				// On the online path unchosen bounds are sent as empty strings. For example,
				// keyword "Li" with only an end day sends an empty startTime.
				if (startDate.contains("起始时间")) {
					startDate = "";
				}
				if (endDate.contains("截止时间")) {
					endDate = "";
				}
				if (calllogInfos != null) {
					calllogInfos.clear();
				}
				if (callLogAdapter != null) {
					callLogAdapter.notifyDataSetChanged();
				}
				Logger.i(TAG, "搜索方式==》 搜索内容" + searchString + ",开始时间："
						+ startDate + ",结束时间：" + endDate);
				// A new search starts at page 1, and the serial bump makes any page still arriving
				// from the previous search be ignored.
				PAGE_NUM = 1;
				searchSerial++;
				loading_data_wait.setVisibility(View.VISIBLE);
				searchMoreOnNet(searchString, startDate, endDate, this.PAGE_NUM);

			}

		} else {
			// 没有网络
			ViewUtils.showToast(CalllogSearchActivity.this, "网络不通畅搜索本地通话记录...");
			// Offline, the placeholder labels are left in startDate and endDate, so showSearchData
			// can tell an unchosen bound by its label. Unlike online, an empty search here lists
			// every record.
			showSearchData();
		}

	}

	// 通话界面搜索 成功后 如何显示出来
	private void showSearchData() {
		Logger.i(TAG, "搜索方式==》 搜索内容" + searchString + ",开始时间："
				+ startDate + ",结束时间：" + endDate);
		// 截止日当天的记录也算在内
		String endDate = this.endDate.contains("截止时间") ? this.endDate : this.endDate + " 23:59:59.9";
		// The eight branches cover every mix of keyword (empty or not), start day (chosen or not)
		// and end day (chosen or not), so exactly one DAO query runs.
		if (searchString.length() == 0 && startDate.contains("起始时间")
				&& endDate.contains("截止时间")) {
			// 列出全部
			calllogInfos = (ArrayList<CallLogBean>) calllogDao.findCallog();
			for (int i = 0; i < calllogInfos.size(); i++) {
				System.err.println("搜索到的本地：：" + calllogInfos.get(i));
			}
			Logger.i(TAG, "搜索方式==》什么都不输入 出全部的记录");

		} else if (searchString.length() != 0 && startDate.contains("起始时间")
				&& endDate.contains("截止时间")) { // 只按名字搜索
			Logger.i(TAG, "搜索方式==》只按照 名字搜索");
			calllogInfos = (ArrayList<CallLogBean>) calllogDao
					.findCallogByName(searchString);
		} else if (searchString.length() == 0
				&& !startDate.contains("起始时间") && endDate.contains("截止时间")) { // 按起始时间搜索
			Logger.i(TAG, "搜索方式==》只按照起始时间搜索");
			calllogInfos = (ArrayList<CallLogBean>) calllogDao
					.findCallogByStartTime(startDate);
		} else if (searchString.length() != 0 && !startDate.contains("起始时间")
				&& endDate.contains("截止时间")) { // 按照名字加 初试时间搜索
			Logger.i(TAG, "搜索方式==》按照 名字和起始时间搜索");
			calllogInfos = (ArrayList<CallLogBean>) calllogDao
					.findCallogByStartTimeAndName(searchString, startDate);
		} else if (searchString.length() != 0 && startDate.contains("起始时间")
				&& !endDate.contains("截止时间")) { // 按照名字加 截止时间搜索
			Logger.i(TAG, "搜索方式==》按照 名字和截止时间搜索");
			calllogInfos = (ArrayList<CallLogBean>) calllogDao
					.findCallogByEndTimeAndName(searchString, endDate);
		} else if (searchString.length() == 0 && startDate.contains("起始时间")
				&& !endDate.contains("截止时间")) {
			// 按截止时间搜索
			Logger.i(TAG, "搜索方式==》只按照 截止时间搜索");
			calllogInfos = (ArrayList<CallLogBean>) calllogDao
					.findCallogByEndTime(endDate);
		} else if (searchString.length() == 0 && !startDate.contains("起始时间")
				&& !endDate.contains("截止时间")) {
			// 通过初试时间 和截至时间搜索
			Logger.i(TAG, "搜索方式==》按照 初试时间 和 截止时间搜索");
			calllogInfos = (ArrayList<CallLogBean>) calllogDao
					.findCallogByStartTimeAndEndTime(startDate, endDate);
		} else if (searchString.length() != 0 && !startDate.contains("起始时间")
				&& !endDate.contains("截止时间")) {
			// 按照名字 初试时间 截止时间搜索 就是 全部条件
			Logger.i(TAG, "搜索方式==》按照 名字 初试时间 截止时间搜索 就是 全部条件");
			calllogInfos = (ArrayList<CallLogBean>) calllogDao
					.findCallogBySearch(searchString, startDate, endDate);
		}

		Logger.i(TAG, "搜索的本地数据库的信息");

		// An empty result hides the list and shows the no-data text. Otherwise a new adapter is
		// bound to the freshly returned list.
		if (calllogInfos.size() == 0) {
			calllog_to_show.setVisibility(View.GONE);
			noDataToShowEt.setVisibility(View.VISIBLE);
			search_more_ll.setVisibility(View.GONE);
		} else {
			search_more_ll.setVisibility(View.GONE);
			noDataToShowEt.setVisibility(View.GONE);
			calllog_to_show.setVisibility(View.VISIBLE);
			callLogAdapter = new CallLogAdapter(CalllogSearchActivity.this,
					calllogInfos);
			calllog_to_show.setAdapter(callLogAdapter);
			callLogAdapter.notifyDataSetChanged();
			System.err.println("我执行了.showSearchData..");
		}

	}

	// 搜索更多在网络数据
	private void searchMoreOnNet(final String searchStr,
			final String startTime, final String endTime, final int pageNum) {
		// The serial is captured now, on the UI thread, so the reply can later be matched against
		// whatever search is current when it arrives.
		final int serial = searchSerial;

		// When no user id is held yet, LoginDao.findUserId runs on the UI thread before the worker
		// thread reads UserInfo.userId into the request.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			LoginDao loginDao = new LoginDao(CalllogSearchActivity.this);
			loginDao.findUserId();
		}

		new Thread() {
			public void run() {

				// 拼接成json 数据
				StringBuilder sb = new StringBuilder();
				String req = "";
				sb.append(req);
				// The request is a JSON-like object with single-quoted keys and values: userId,
				// keyword, startTime, endTime and pageNum. Values are inserted as they are,
				// without escaping.
				sb.append("{'userId':'");
				sb.append(UserInfo.userId);
				sb.append("',");
				sb.append("'keyword':'");
				sb.append(searchStr);
				sb.append("',");
				sb.append("'startTime':'");
				sb.append(startTime);
				sb.append("',");
				sb.append("'endTime':'");
				sb.append(endTime);
				sb.append("',");
				sb.append("'pageNum':'");
				sb.append(pageNum);
				sb.append("'}");
				req = sb.toString();

				String encoded = "";
				Logger.i(TAG, "搜索通话  返回的结果是 req ：" + req);
				try {
					// The whole request text is URL-encoded as UTF-8 and passed as the result
					// query parameter, next to requestType=android.
					encoded = URLEncoder.encode(req, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				Logger.i(TAG, "搜索通话  显示的路径是："
						+ Server.HTTP
						+ "/ptm-manage/management/emp_personal/searchCdr_for_client?"
						+ "requestType=android&result=" + encoded);
				String json = NetUtils
						.get(Server.HTTP
								+ "/ptm-manage/management/emp_personal/searchCdr_for_client?",
								"requestType=android&result=" + encoded);
				Logger.i(TAG, "搜索通话  返回的结果是：" + json);
				// An empty reply sends message 0, which shows a no-data toast and hides the
				// spinner. That message carries no serial, so it is handled whatever search is
				// current.
				if (TextUtils.isEmpty(json)) {
					Logger.e(TAG, "请求通话记录返回为空");
					handler.sendEmptyMessage(0);
				} else {
					Logger.e(TAG, "请求通话记录返回" + json);
					// 获取json中的总数
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(json);
						// total is read as a string and parsed. A missing or non-numeric value
						// throws, and a JSONException ends in message -1.
						total = Integer.parseInt(jsonObject.getString("total"));
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Posted after this reply's total is parsed: no record hides the
								// spinner and shows the no-data text.
								if (loading_data_wait.isShown() && total == 0) {
									loading_data_wait.setVisibility(View.GONE);
									noDataToShowEt.setVisibility(View.VISIBLE);
								} else {
									noDataToShowEt.setVisibility(View.GONE);
								}
							}
						});
						JSONArray jsonArray = jsonObject
								.getJSONArray("records");

						int count = jsonArray.length();
						// With zero records, no message reaches the handler and only the spinner is
						// hidden; the list was emptied when the search started.
						if (count > 0) {
							Logger.e(TAG, "请求通话记录返回条数：" + count + ",总的通话记录数："
									+ total);
							ArrayList<CallLogBean> callLogList = new ArrayList<CallLogBean>();

							for (int i = 0; i < count; i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								CallLogBean call = new CallLogBean();

								// Only the first comma-separated name is kept, and an empty value
								// or the text "null" becomes an empty name.
								String[] names = object.getString("name").split(
										",");
								if (names[0] == null || names[0].equals("")
										|| names[0].equals("null")) {
									names[0] = "";
								}
								call.setName(names[0]);
								call.setRecsize(object.getString("recsize")); // 录音文件的大小
								Log.i(TAG, "获取到的文件的 大小是：--》"
										+ object.getString("recsize"));
								call.setBillsec(object.getInt("billsec"));
								String data = object.getString("calldate");
								call.setDate(data);
								call.setPhoneNumber(object
										.getString("call_phone"));
								call.setMark(object.getString("id"));

								// 排序
								// 电话号码的 id
								if (object.getInt("call_owner_type") == 0) {
									call.setRank(1);
									call.setId(object.getInt("call_user_id")
											+ "");
								} else {
									call.setRank(0);
									call.setId(object
											.getString("call_owner_id").split(
													",")[0]);
								}

								// type （1：呼入已接，2：呼出，3：呼入未接）
								if (object.getString("call_type").equals("I")) {
									if (object.getString("disposition").equals(
											"ANSWERED")) {
										call.setType(1);
									} else {
										call.setType(3);
									}
								} else if (object.getString("call_type").equals(
										"O")) {
									call.setType(2);
								}

								// 性别
								int sex = structureDao.findSexById(call.getId());
								// MD5图片
								String md5 = structureDao.findAvatarById(call
										.getId());
								call.setSex(sex);
								call.setMd5(md5);

								// 集团内电话
								// 手机

								if (object.getInt("data_src") == 1) {
									call.setIsMobile(0);
									callLogList.add(call);
								} else if (object.getInt("data_src") == 2) {
									call.setIsMobile(1);
									callLogList.add(call);
								}

							}

							Message jsonMsg = new Message();
							jsonMsg.what = CALLLOG_JSON_OK;
							jsonMsg.obj = callLogList;
							// arg1 carries the serial captured when the request started. The
							// handler compares it with searchSerial before appending.
							jsonMsg.arg1 = serial;

							handler.sendMessage(jsonMsg);

						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									loading_data_wait.setVisibility(View.GONE);
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A JSON failure sends message -1, which only hides the spinner.
						handler.sendEmptyMessage(-1);
					}
				}
			}
		}.start();
	}

	// 滚动监听
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	// 监听滚动状态
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Logger.i(TAG, "正在滚动中..scrollState.结束了:" + scrollState);
		// Loading is triggered only once scrolling stops with the last row visible and the server
		// has reported records.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& total != 0) {
			// Counts the full pages already shown. With 15 rows, pNum is 1, which is at least
			// PAGE_NUM 1, so page 2 is fetched. With 20 rows after page 2, pNum is 1, which is
			// below 2, so only the spinner is hidden and no request is sent.
			int pNum = view.getCount() / COUNT_PER_PAGE;
			if (pNum >= this.PAGE_NUM) {
				this.PAGE_NUM++;
				loading_data_wait.setVisibility(View.VISIBLE);
				searchMoreOnNet(searchString, startDate, endDate, PAGE_NUM);
				// After starting the request, the list is kept on its last row while the next page
				// loads.
				calllog_to_show.setSelection(callLogAdapter.getCount() - 1);
			} else {
				// 隐藏加载菊花
				loading_data_wait.setVisibility(View.GONE);
			}
		}

	}

	private Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 没有获取到数据
				ViewUtils
						.showToast(CalllogSearchActivity.this, "没有获取到数据");
				loading_data_wait.setVisibility(View.GONE);
				break;
			case -1: // json 异常了
				Logger.i(TAG, "json 异常...");
				loading_data_wait.setVisibility(View.GONE);
				break;
			case CALLLOG_JSON_OK:
				// Pages from a superseded search are discarded. Load-more requests keep the same
				// serial, so they are still accepted.
				if (msg.arg1 != searchSerial) {
					break;
				}
				ArrayList<CallLogBean> calllistFromNet = (ArrayList<CallLogBean>) msg.obj;
				// The first visible row is remembered so that rebinding a new adapter after
				// appending a page does not scroll back to the top. An empty list starts at 0.
				int firstPos = calllogInfos.isEmpty() ? 0 : calllog_to_show.getFirstVisiblePosition();
				calllogInfos.addAll(calllistFromNet);
				callLogAdapter = new CallLogAdapter(CalllogSearchActivity.this,
						calllogInfos);
				calllog_to_show.setAdapter(callLogAdapter);
				calllog_to_show.setSelection(firstPos);
				callLogAdapter.notifyDataSetChanged();
				calllog_to_show.setVisibility(View.VISIBLE);
				loading_data_wait.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};

	
}
