/*
 * Searches SMS records by keyword and an optional start and end date, querying a paged server
 * endpoint when the network is up and the local SmsLogDbDao otherwise. The search button leads to
 * searchRecFromLocalOrNet, which either starts searchMoreOnNet on a worker thread or runs
 * showSearchLocalSmsData on the UI thread. The worker parses JSON rows into SmsSearchBean objects,
 * fills contact details from StructureDao, and posts them to the handler, which appends them to
 * findSmsLog, the list behind the adapter. Scrolling to the bottom requests the next page with the
 * criteria saved in fields, and tapping a row opens a popup with the message details.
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
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvetix.pickerview.view.TimePickerView;
import com.zendetro.adapter.SMSLogShowAdapter;
import com.zendetro.db.dao.LoginDao;
import com.zendetro.db.dao.SmsLogDbDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.SmsSearchBean;
import com.zendetro.utils.Logger;
import com.zendetro.utils.MD5CriUtil;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作内容说明：短信搜索服务
 */
public class SmsSearchActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private final static String TAG = "SmsSearchActivity";
	private ImageView ivDeleteText; // 输入框右侧的删除按钮
	private ImageView iv_back; // 返回按钮
	private Button sms_start_time, sms_end_time; // 开始时间和结束时间
	private LinearLayout loading; // 正在加载
	private Button btnSearch; // 搜索按钮
	private EditText etSearch; // 搜索框

	private ListView smslog_to_show;
	private TextView noDataToShowEt; // 显示没有结果

	private SMSLogShowAdapter smsLogAdapter;
	private SmsLogDbDao smsLogDbDao;
	private List<SmsSearchBean> findSmsLog; // 通话记录列表

	private String endDate;
	private String startDate;
	private String searchString;
	private StructureDao structureDao;
	 private PopupWindow popupWindow;

	/** 初试开始时间是否被点击 */
	public static boolean START_TIME = true;
	/**
	 * One picker serves both date buttons; the static START_TIME flag, set just before show(),
	 * decides which button receives the chosen date.
	 */
	TimePickerView pvStartTime;
	/**
	 * Page last requested from the server; each new network search resets it to 1 and the scroll
	 * handler increments it, and being static it is shared by every instance of this screen.
	 */
	public static int PAGE_NUM = 1;
	public static int COUNT_PER_PAGE = 15;
	/**
	 * Written by the worker thread from the response's "total"; the scroll handler only pages
	 * while it is non-zero.
	 */
	private int total;

	/**
	 * Message codes for the handler; the literals 0 and -1 are also sent, for an empty response
	 * and a JSON error.
	 */
	private final int SMS_LOG_END=21;
	private final int	SMS_JSON_OK=16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_search_layout);
		structureDao = new StructureDao(this);
		intView(); // 初始化UI
		intData(); // 初始化数据
	}

	/**
	 * The picker is built first because its listener is attached further down and would otherwise
	 * be set on a null reference.
	 */
	private void intView() {

		initTimePicker();

		iv_back = (ImageView) findViewById(R.id.iv_sms_back);
		sms_start_time = (Button) findViewById(R.id.sms_start_time_btn);
		sms_end_time = (Button) findViewById(R.id.sms_end_time_btn);
		loading = (LinearLayout) findViewById(R.id.loading_data_wait_ll);
		btnSearch = (Button) findViewById(R.id.sms_btnSearch);
		ivDeleteText = (ImageView) findViewById(R.id.iv_sms_DeleteText);
		etSearch = (EditText) findViewById(R.id.sms_etSearch);
		smslog_to_show = (ListView) findViewById(R.id.sms_to_show_lv);
		noDataToShowEt = (TextView) findViewById(R.id.sms_no_data_to_show_et);

		// -----------------------设置监听-----------------------

		iv_back.setOnClickListener(this);

		sms_start_time.setOnClickListener(this);
		sms_end_time.setOnClickListener(this);
		ivDeleteText.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		smslog_to_show.setOnScrollListener(this);

		pvStartTime.setOnTimeSelectListener(new pvStartTimeListener());

		smslog_to_show.setOnItemClickListener(this);

		etSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// The delete icon tracks whether the box has text; the search button is only ever made
			// visible here, never hidden.
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * The adapter is bound to the same findSmsLog instance the handler appends to, so
	 * notifyDataSetChanged shows network pages; the no-argument adapter is replaced right away.
	 */
	private void intData() {
		findSmsLog = new ArrayList<SmsSearchBean>();// 搜索根据条件后的数据
		smsLogDbDao = new SmsLogDbDao(this);
		smsLogAdapter = new SMSLogShowAdapter();
		if (findSmsLog != null) {
			smsLogAdapter = new SMSLogShowAdapter(this, findSmsLog);
			smslog_to_show.setAdapter(smsLogAdapter);
		}

	}

	/**
	 * The button text is the only place a chosen date is kept; the search methods read it back, so
	 * the yyyy-MM-dd text must stay parseable by the server and the DAO queries.
	 */
	private class pvStartTimeListener implements com.dalvetix.pickerview.view.TimePickerView.OnTimeSelectListener {

		@Override
		public void onTimeSelect(Date date) {
			if (START_TIME) {
				sms_start_time.setText(getTime(date));
			} else {
				sms_end_time.setText(getTime(date));
			}

		}
	}

	public void initTimePicker() {

		pvStartTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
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
		// Previous results are cleared first so pages from an older search are not mixed with the
		// new one.
		case R.id.sms_btnSearch:
			if (findSmsLog != null) {
				findSmsLog.clear();
				smsLogAdapter.notifyDataSetChanged();
			}
			noDataToShowEt.setVisibility(View.GONE); // 先隐藏
			searchRecFromLocalOrNet();
			break;
		case R.id.iv_sms_back:
			finish();
			overridePendingTransition(R.anim.activity_anim_in, R.anim.activity_anim_out);
			break;
		case R.id.iv_sms_DeleteText:
			etSearch.setText("");
			if (findSmsLog != null) {
				findSmsLog.clear();
				smsLogAdapter.notifyDataSetChanged();
			}
			break;

		// The flag is set before the picker is shown so pvStartTimeListener writes into the start
		// button; the end button case below sets it to false.
		case R.id.sms_start_time_btn:
			START_TIME = true;
			pvStartTime.show();
			break;

		case R.id.sms_end_time_btn:
			START_TIME = false;
			pvStartTime.show();
			break;
		}
	}

	/**
	 * Connectivity picks the path; on the network path the criteria go into fields so later page
	 * requests from onScrollStateChanged reuse them.
	 */
	public void searchRecFromLocalOrNet() {
		if (NetUtils.isNetworkConnected(this)) {
			searchString = etSearch.getText().toString().trim();
			startDate = sms_start_time.getText().toString().trim();
			endDate = sms_end_time.getText().toString().trim();

			// A button label still containing its placeholder means no date was chosen; with no
			// keyword and neither date chosen, only a toast is shown.
			if (TextUtils.isEmpty(searchString) && startDate.contains("起始时间") && endDate.contains("截止时间")) {
				ViewUtils.showToast(this, "请选择您想查询的条件");
			} else {
				// 搜索条件至少有一个
				if (findSmsLog != null) {
					findSmsLog.clear();
				}
				// Unchosen criteria become empty strings so the request carries empty parameters,
				// e.g. a keyword alone sends empty startTime and endTime.
				if (TextUtils.isEmpty(searchString)) {
					searchString = "";
				}
				if (startDate.contains("起始时间")) {
					startDate="";
				}
				if (endDate.contains("截止时间")) {
					endDate="";
				}
				Logger.i(TAG, "搜索方式==》 搜索内容" + searchString + ",开始时间：" + startDate + ",结束时间：" + endDate);
				// A new search always starts from page 1.
				PAGE_NUM = 1;
				loading.setVisibility(View.VISIBLE);
				searchMoreOnNet(searchString, startDate, endDate, PAGE_NUM);
			}

		} else {
			ViewUtils.showToast(this,"网络不通畅搜索本地通话记录...");
			showSearchLocalSmsData();
		}
	}

	/**
	 * 无网络时按条件搜索本地短信记录
	 */
	private void showSearchLocalSmsData() {
		// Criteria are read into locals that shadow the fields, so the offline search leaves the
		// paging criteria untouched.
		String searchString = etSearch.getText().toString().trim();
		String startDate = sms_start_time.getText().toString().trim();
		String endDate = sms_end_time.getText().toString().trim();
		Logger.i(TAG, "搜索方式==》 搜索内容" + searchString + ",开始时间：" + startDate + ",结束时间：" + endDate);
		// The eight branches cover every combination of keyword present or absent and each date
		// chosen or not, and each calls the matching DAO query.
		if (searchString.length() == 0 && startDate.contains("起始时间") && endDate.contains("截止时间")) {
			if (findSmsLog != null) {
				smsLogAdapter.notifyDataSetChanged();
			}
			Logger.i(TAG, "搜索方式==》什么都不输入 出全部的记录");
			findSmsLog = smsLogDbDao.findSmsLog();
		} else if (searchString.length() != 0 && startDate.contains("起始时间") && endDate.contains("截止时间")) {
			Logger.i(TAG, "搜索方式==》只按照 名字搜索");
			findSmsLog = smsLogDbDao.findSmsLogByName(searchString);
			if (findSmsLog != null) {
				smsLogAdapter.notifyDataSetChanged();
			}
		} else if (searchString.length() == 0 && !startDate.contains("起始时间") && endDate.contains("截止时间")) {
			Logger.i(TAG, "搜索方式==》只按起始时间搜索");
			findSmsLog = smsLogDbDao.findSmsLogByStartDate(startDate);
			if (findSmsLog != null) {
				smsLogAdapter.notifyDataSetChanged();
			}
		} else if (searchString.length() != 0 && !startDate.contains("起始时间") && endDate.contains("截止时间")) {
			Logger.i(TAG, "搜索方式==》按照 名字和起始时间搜索");
			findSmsLog = smsLogDbDao.findSmsLogByNameAndStartDate(searchString, startDate);
			if (findSmsLog != null) {
				smsLogAdapter.notifyDataSetChanged();
			}
		} else if (searchString.length() != 0 && startDate.contains("起始时间") && !endDate.contains("截止时间")) {
			Logger.i(TAG, "搜索方式==》按照 名字和截止时间搜索");
			findSmsLog = smsLogDbDao.findSmsLogByNameAndEndDate(searchString, endDate);
			if (findSmsLog != null) {
				smsLogAdapter.notifyDataSetChanged();
			}
		} else if (searchString.length() == 0 && startDate.contains("起始时间") && !endDate.contains("截止时间")) {
			Logger.i(TAG, "搜索方式==》只按照 截止时间搜索");
			findSmsLog = smsLogDbDao.findSmsLogByEndDate(endDate);
			if (findSmsLog != null) {
				smsLogAdapter.notifyDataSetChanged();
			}
		} else if (searchString.length() == 0 && !startDate.contains("起始时间") && !endDate.contains("截止时间")) {
			Logger.i(TAG, "搜索方式==》按照 初试时间 和 截止时间搜索");
			findSmsLog = smsLogDbDao.findSmsLogByStartDateAndEndDate(startDate, endDate);
			if (findSmsLog != null) {
				smsLogAdapter.notifyDataSetChanged();

			}
		} else if (searchString.length() != 0 && !startDate.contains("起始时间") && !endDate.contains("截止时间")) {
			Logger.i(TAG, "搜索方式==》按照 名字 初试时间 截止时间搜索 就是 全部条件");
			findSmsLog = smsLogDbDao.findSmsLogByNameAndStartDateAndEndDate(searchString, startDate, endDate);
			if (findSmsLog != null) {
				smsLogAdapter.notifyDataSetChanged();

			}
		}

		// the adapter shows the list that clicks and later searches use
		smsLogAdapter = new SMSLogShowAdapter(this, findSmsLog);
		smslog_to_show.setAdapter(smsLogAdapter);
		// An empty result hides the list and shows the no-data text instead.
		if (findSmsLog.size() == 0) {
			smslog_to_show.setVisibility(View.GONE);
			noDataToShowEt.setVisibility(View.VISIBLE);
		} else {
			noDataToShowEt.setVisibility(View.GONE);
			smslog_to_show.setVisibility(View.VISIBLE);
		}

	}
	@SuppressLint("HandlerLeak")
	private 	Handler handler = new Handler()
	{
		// Runs on the main thread; SMS_JSON_OK appends rather than replaces, so successive pages
		// accumulate in findSmsLog.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SMS_JSON_OK:
				noDataToShowEt.setVisibility(View.GONE); // 先隐藏
				loading.setVisibility(View.GONE);
				smslog_to_show.setVisibility(View.VISIBLE);
				List<SmsSearchBean> smsListFromNet = (List<SmsSearchBean>) msg.obj;
				findSmsLog.addAll(smsListFromNet);
				smsLogAdapter.notifyDataSetChanged();
				break;

			// Sent when the rows array parsed to nothing although total was non-zero.
			case SMS_LOG_END:
				loading.setVisibility(View.GONE);
				noDataToShowEt.setVisibility(View.GONE);
				ViewUtils.showToast(SmsSearchActivity.this,"数据加载完毕~~");
				break;
				
			// Sent when the HTTP result is empty; -1 is sent when JSON parsing throws.
			case 0:
				loading.setVisibility(View.GONE);
				ViewUtils.showToast(SmsSearchActivity.this,"没有获取到数据");
				break;
			case -1:
				loading.setVisibility(View.GONE);
				ViewUtils.showToast(SmsSearchActivity.this,"JSON解析异常,请联系管理员");
				break;
				

			default:
				break;
			}
		}
	};

	/**
	 * 搜索条件至少有一个才走这个联网查询
	 * 
	 * @param startDate
	 * @param pageNum
	 * @param endDate
	 * @param searchString
	 */
	private void searchMoreOnNet(final String searchString, final String startDate, final String endDate,
			final int pageNum) {

		Logger.i(TAG, "搜索通话 收到的 搜索内容" + searchString + ",开始时间：" + startDate + ",结束时间：" + endDate);
		// With no stored user id, loginDao.findUserId is called before the worker thread reads
		// UserInfo.userId.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			LoginDao loginDao = new LoginDao(this);
			loginDao.findUserId();
		}
		new Thread() {
			@SuppressLint("DefaultLocale")
			public void run() {

				// String values pass through encodeParam, pageNum is appended as a plain int, and
				// md5Pwd is the upper-cased MD5CriUtil result for the stored password.
				String paramStr = "userId=" + encodeParam(UserInfo.userId) + "&keyText=" + encodeParam(searchString) + "&startTime=" + encodeParam(startDate) + "&endTime=" + encodeParam(endDate) + "&pageNum=" + pageNum + "&md5Pwd="
						+ encodeParam(MD5CriUtil.generatePassword(UserInfo.password).toUpperCase());

				String  params = paramStr.replaceAll(" ", "%20");
				// 日志中隐藏密码摘要
				String logParams = params.replaceAll("md5Pwd=[^&]*", "md5Pwd=***");

				Logger.i(TAG, "搜索通话  返回的结果是 req ：" + logParams);
				Logger.i(TAG, "搜索通话  显示的路径是：" + Server.HTTP + "/ptm-manage/ptmcall/ptmMsg/queryMsg?" + logParams);
				String result = NetUtils.get(Server.HTTP + "/ptm-manage/ptmcall/ptmMsg/queryMsg?", params);
				Logger.i(TAG, "搜索通话  返回的结果是：" + result);
				if (TextUtils.isEmpty(result)) {
					Logger.e(TAG, "请求通话记录返回为空");
					handler.sendEmptyMessage(0);
				} else {
					Logger.e(TAG, "请求通话记录返回" + result);
					JSONObject smsObject;
					try {
						smsObject = new JSONObject(result);
						 // When total is 0 the UI-thread runnable hides loading and shows the
						 // no-data text, and the return skips any handler message so the list
						 // stays as it was.
						 total = smsObject.getInt("total");
						if (total == 0) {
							Logger.i(TAG, "请求通话记录： "+total);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
								loading.setVisibility(View.GONE);
								noDataToShowEt.setVisibility(View.VISIBLE);	
								}
							});
							return;
						}
						JSONArray smsJsonArray = smsObject.getJSONArray("rows");
						
						Logger.e(TAG, "请求通话记录返回 数量——total:"+total+"数组数量是"+smsJsonArray.length());
						List<SmsSearchBean> smsLogList = new ArrayList<>();
						for (int i = 0; i < smsJsonArray.length(); i++) {
							SmsSearchBean smsSearchBean = new SmsSearchBean();
							JSONObject jsonItem = smsJsonArray.getJSONObject(i);
							String id = jsonItem.getString("id");
							smsSearchBean.setId(id);
							String userid = jsonItem.getString("userid");
							smsSearchBean.setUserid(userid);
							String mobile = jsonItem.getString("mobile");
							smsSearchBean.setMobile(mobile);
							// If no contact id is found for the mobile number, the number itself
							// becomes the id, so the sex and avatar lookups below are keyed by the
							// phone number.
							String tagetid = structureDao.findIdByPhoneNew(smsSearchBean.getMobile());
							if(tagetid.equals("")){
								smsSearchBean.setTagetid(smsSearchBean.getMobile());
							}else{
								smsSearchBean.setTagetid(tagetid);
							}
							int sex = structureDao.findSexById(smsSearchBean.getTagetid());
							String avatar = structureDao.findAvatarById(smsSearchBean.getTagetid());
							smsSearchBean.setSex(sex);
							smsSearchBean.setMd5(avatar);
							String msgBefore = jsonItem.getString("msg");
							// The msg field is Base64-decoded without line wrapping and the bytes
							// read as GBK text; an unsupported charset lands in the second catch
							// below.
							String msgBean = new String(Base64.decode(msgBefore, Base64.NO_WRAP), "gbk");
							smsSearchBean.setMsg(msgBean);
							String timeBean = jsonItem.getString("time");
							smsSearchBean.setTime(timeBean);
							int isread = jsonItem.getInt("isread");
							smsSearchBean.setIsread(isread);
							String createdate = jsonItem.getString("createdate");
							smsSearchBean.setCreatedate(createdate);
							int send = jsonItem.getInt("send");
							smsSearchBean.setSend(send);
							int type = jsonItem.getInt("type");
							smsSearchBean.setType(type);

							// Only the first element of "list" is used; it forms the
							// "realName:...;m_type:..." string that onItemClick splits apart
							// again.
							JSONArray jsonArrayList = jsonItem.getJSONArray("list");
							if (jsonArrayList.length() != 0) {
								JSONObject list = jsonArrayList.getJSONObject(0);
								String realName = list.getString("realname");
								int m_type = list.getInt("m_type");
								String comBineStrName = "realName:" + realName + ";" + "m_type:" + m_type;
								smsSearchBean.setComBineStrName(comBineStrName);
								Logger.i(TAG, "请求通话记录  获得的数据是list中：" + "list [ comBineStrName=" + comBineStrName
										+ ", realName=" + realName + "]");
							}
							

							Logger.i(TAG, "请求通话记录  获得的数据是：" + "SmsSearchBean [createdate=" + createdate + ", id=" + id + ", isread=" + isread
									+ ", mobile=" + mobile + ", msg=" + msgBean + ", send=" + send + ", time=" + timeBean + ", type=" + type + ", userid=" + userid );
							// Logs the beans collected so far, before the current one is added.
							for (SmsSearchBean smsSearchBean2 : smsLogList)
							{
								Logger.i(TAG, "请求通话记录  ==>"+smsSearchBean2);
							}

                          smsLogList.add(smsSearchBean);
						}

						// A non-empty page travels to the handler as msg.obj.
						if (smsLogList.size() != 0) {
							Message msg = Message.obtain();
							msg.what = SMS_JSON_OK;
							msg.obj = smsLogList;
							handler.sendMessage(msg);

						} else {
							handler.sendEmptyMessage(SMS_LOG_END);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Logger.i(TAG, "json 数据异常");
						handler.sendEmptyMessage(-1);
					} catch (UnsupportedEncodingException e) {
						Logger.i(TAG, "短信格式转换错误");
						e.printStackTrace();
					}

				}
			}
		}.start();

	}
	/**
	 * String.valueOf turns null into the text "null"; URLEncoder writes spaces as "+", which
	 * becomes "%20", e.g. "a b" gives "a%20b", while a literal "+" is already "%2B" and
	 * unaffected. On failure the raw text is returned.
	 */
	private static String encodeParam(Object value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	@Override
	public void onBackPressed() {
		// Uses the same finish and transition as the back icon.
		finish();
		overridePendingTransition(R.anim.activity_anim_in, R.anim.activity_anim_out);
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Logger.i(TAG, "正在滚动中..scrollState.结束了:" + scrollState);
		// 滚到底部
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)&&total!=0) {
			
			// pNum counts full pages held; with 15 rows and PAGE_NUM 1, pNum is 1, so page 2 is
			// requested; at 30 rows page 3 follows, and if page 3 brings 7 rows, 37/15 is 2, below
			// PAGE_NUM 3, so the all-loaded toast shows.
			int pNum = view.getCount()/COUNT_PER_PAGE;
			if (pNum>=PAGE_NUM) {
				PAGE_NUM++;
				loading.setVisibility(View.VISIBLE);
				searchMoreOnNet(searchString, startDate, endDate, PAGE_NUM);
				// Keeps the last row in view while the next page loads.
				smslog_to_show.setSelection(smsLogAdapter.getCount()-1);
				Logger.i(TAG, "请求通话记录  "
						+ "最后一个的位置是：getLastVisiblePosition" + view.getLastVisiblePosition()
						+",getCount()-1"+(view.getCount()-1)
						+",pNum,"+pNum);
				Logger.i(TAG, "请求通话记录  "
						+ "::searchString：" + searchString
						+",startDate:"+startDate
						+",endDate:"+endDate
						+",pNum:"+pNum);
				
			}else {
				loading.setVisibility(View.GONE);	
			ViewUtils.showToast(SmsSearchActivity.this, "数据已全部加载。。。");
			}
			
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		Logger.i(TAG, "正在滚动中..firstVisibleItem.:" + firstVisibleItem + ",visibleItemCount:" + visibleItemCount
				+ ",totalItemCount:" + totalItemCount);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position indexes findSmsLog directly because the adapter was built on that same
		// list.
		SmsSearchBean sms = findSmsLog.get(position);
		String combineStr = sms.getComBineStrName();
		String name = "";
		int smsType= sms.getType();
		String time=sms.getTime();
		String smsContent=sms.getMsg();
		if (!TextUtils.isEmpty(combineStr)) {
			// 格式：realName:姓名;m_type:1

			String[] splitStr = combineStr.split(";");
			// Splitting on ";" then ":" with limit -1 takes the part after the colon, e.g.
			// "realName:abc;m_type:2" gives "abc"; the m_type part is only logged.
			name = splitStr[0].split(":", -1)[1];
			String type = splitStr[1];

			Logger.i(TAG, "姓名是：" + name + "--类型是：" + type+"--内容是："+smsContent+"=combineStr=" + combineStr + "所有的：sms" + sms.toString());
		} else {
			// Without the combined string the name stays empty and the popup falls back to "陌生人".
			String mobile = sms.getMobile();
			Logger.i(TAG, "手机是：" + mobile);
		}
		popToshowMsg(smsType,name,time,smsContent);
		
	}

	/**
	 * 弹窗显示短信详情
	 *
	 * @param smsType 
	 * @param name 
	 * @param time 
	 * @param smsContent 
	 */
	@SuppressLint("InflateParams")
	private void popToshowMsg(int smsType, String name, String time, String smsContent) {
			 // Each call inflates a fresh layout into a new PopupWindow kept in the field, so the
			 // close icon's listener dismisses the current popup.
			 View view = LayoutInflater.from(this).inflate(R.layout.sms_toshow_detail, null);
			 TextView msgType=(TextView) view.findViewById(R.id.sms_type);
			 TextView msgName=(TextView) view.findViewById(R.id.sms_name);
			 TextView  msgTime=(TextView) view.findViewById(R.id.sms_content_time);
			 TextView  msgContent=(TextView) view.findViewById(R.id.sms_content);
			 ImageView iv_dis = (ImageView) view.findViewById(R.id.iv_dismiss);
			 // 创建一个PopuWidow对象
			 popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		 // 设置透明背景
		 popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		 // 设置外部不可触摸
		 popupWindow.setOutsideTouchable(false);

		 // 获得焦点
		 popupWindow.setFocusable(true);
		 // 设置popWindow的显示和消失动画
		 popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		 //设置popWindow居中显示的位置
		 popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		// 设置popWindow的背景为半透明
		 final WindowManager.LayoutParams params = getWindow().getAttributes();
		 // The activity window is dimmed to half alpha while the popup shows; the dismiss listener
		 // restores 1.0 through the same params object.
		 params.alpha = 0.5f;
		 getWindow().setAttributes(params);
		 popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		     @Override
		     public void onDismiss() {
		         params.alpha = 1.0f;
		         getWindow().setAttributes(params);
		     }
		 });
		 // Type 0 is labelled "来自"; every other value gets "发至".
		 if (smsType==0) {
			 msgType.setText("来自");				
		}else {
			msgType.setText("发至");	
		}
		 if (!TextUtils.isEmpty(name)) {
			msgName.setText(name);
		}else {
			msgName.setText("陌生人");
		}
		 msgTime.setText(time);
		 msgContent.setText(smsContent);
		 // Dismissing through the close icon also runs the dismiss listener, which undims the
		 // window.
		 iv_dis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
			}
		});
		
	}

}
