/*
 * Android helpers that check connectivity and make blocking HTTP calls with the Apache HttpClient.
 * Each request method builds its own DefaultHttpClient and sends one GET or one form-encoded POST.
 * It returns the body decoded as UTF-8 only on status 200, and null otherwise. A finally block
 * shuts down the client's connection manager, so no connection outlives the call. Two of the POST
 * methods read credentials from the static UserInfo fields, so those must be set before they are
 * called. Every request blocks the calling thread, so call these off the Android main thread.
 */
package com.zendetro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetUtils {

	private static final String TAG = "NetUtils";

	/**
	 * 检查网络
	 */
	public static boolean isNetworkConnected(Context context) {
		// A null context yields false rather than an exception, and so does having no active
		// network at all.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				// isAvailable can be true while the network is still connecting; isNetConnected
				// checks the stricter isConnected state.
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 网络是否已连上（不只是可用）
	 */
	public static boolean isNetConnected(Context context) {
		// Unlike isNetworkConnected there is no null check here, so context must be non-null.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Sends only two fields, singleLoc set to cdno and userId set to register_phone, without the
	 * UserInfo password. On a non-200 status it returns null; on any exception it prints the stack
	 * trace and returns null.
	 */
	public static String post(String cdno, String register_phone, String url, String valuePair) {
		DefaultHttpClient httpClient = null;
		HttpResponse response = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			HttpParams httpParameters = new BasicHttpParams();
			// Connect timeout is 5000 ms and read timeout is 8000 ms, set on this request only.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 8000);
			httppost.setParams(httpParameters);
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("singleLoc", cdno));
			paramList.add(new BasicNameValuePair("userId", register_phone));
			// Values are form-encoded as UTF-8, so a cdno of "a b" is sent as singleLoc=a+b.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, "UTF-8");

			httppost.setEntity(entity);
			response = httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = response.getEntity();
				// The whole body is read into a String here because the finally block shuts the
				// client down, after which the stream can no longer be read.
				String result = EntityUtils.toString(httpEntity, "UTF-8");
				if (entity != null) {
					entity.consumeContent();
				}
				return result;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// httpClient is still null only if its constructor threw, and the guard keeps the
			// finally block from adding a NullPointerException.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	
	
	/**
	 * Sends the key named by valuePair with value cdno, then userId and password from UserInfo.
	 * For example, post("7", url, "deptId") sends deptId=7&userId=…&password=…. When valuePair is
	 * null or empty, the cdno pair is left out and only the credentials are sent.
	 */
	public static String post(String cdno,String url,String valuePair) {
		DefaultHttpClient httpClient = null;
		HttpResponse response = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 8000);
			httppost.setParams(httpParameters);
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			if(!TextUtils.isEmpty(valuePair)){
				paramList.add(new BasicNameValuePair(valuePair, cdno));
			}
			// UserInfo values are read at call time, so they must be set before this request.
			paramList.add(new BasicNameValuePair("userId", UserInfo.userId));
			paramList.add(new BasicNameValuePair("password", UserInfo.password));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, "UTF-8");

			httppost.setEntity(entity);
			response = httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = response.getEntity();
				String result = EntityUtils.toString(httpEntity, "UTF-8");
				if (entity != null) {
					entity.consumeContent();
				}
				return result;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Sends six form fields in a fixed order: coordinate, dot_type, loc_time and address as given,
	 * with no formatting or checks, then the UserInfo credentials.
	 */
	public static String uploadLocationByPost(String url, String coordinate, String dot_type, String loc_time,
			String address) {
		DefaultHttpClient httpClient = null;
		HttpResponse response = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 8000);
			httppost.setParams(httpParameters);
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("coordinate", coordinate));
			paramList.add(new BasicNameValuePair("dot_type", dot_type));
			paramList.add(new BasicNameValuePair("loc_time", loc_time));
			paramList.add(new BasicNameValuePair("address", address));
			paramList.add(new BasicNameValuePair("userId", UserInfo.userId));
			paramList.add(new BasicNameValuePair("password", UserInfo.password));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, "UTF-8");

			httppost.setEntity(entity);
			response = httpClient.execute(httppost);
			// Same result rule as the other posts: the body on 200, null for any other status.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = response.getEntity();
				String result = EntityUtils.toString(httpEntity, "UTF-8");
				if (entity != null) {
					entity.consumeContent();
				}

				return result;
			} else {

				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
	/**
	 * url and param are joined with no separator, so param must carry its own '?' or '&'. For
	 * example, ".../list" with "?id=3" requests ".../list?id=3".
	 */
	public static String get(String url,String param){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url+param);
		HttpParams httpParams = new BasicHttpParams();
		// Here the connect timeout is 8000 ms and the read timeout 5000 ms, the reverse of the
		// POST methods.
		HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		httpGet.setParams(httpParams);
		try {// 执行get请求  
            HttpResponse response = httpClient.execute(httpGet);  
            // Any status other than 200 returns null without reading the body.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)  
                return null;  
  
            return EntityUtils.toString(response.getEntity(),"UTF-8");  
        } catch (ClientProtocolException e) {  
            // Only protocol and I/O failures are caught; they are printed and fall through to the
            // final return null.
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {  
            if (httpClient != null)  
            	httpClient.getConnectionManager().shutdown();  
        }  
		return null;
	}
	/**
	 * Same GET as get, but both timeouts are in milliseconds from the caller. They are set on the
	 * client's own params, so they cover every request that client makes; 0 means no timeout.
	 */
	public static String getTimeOut(String url,String param,int conTimeout,int soTimeout){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, conTimeout);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeout);
		HttpGet httpGet = new HttpGet(url+param);
		try {// 执行get请求  
            HttpResponse response = httpClient.execute(httpGet);  
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)  
                return null;  
  
            return EntityUtils.toString(response.getEntity(),"UTF-8");  
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {  
            if (httpClient != null)  
            	httpClient.getConnectionManager().shutdown();  
        }  
		return null;
	}
}
