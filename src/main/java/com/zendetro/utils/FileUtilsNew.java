/*
 * Maps file extensions to icons and to viewer MIME types, splits names and paths into base name
 * and extension, formats byte counts with binary units, and resolves file or content URIs to
 * filesystem paths. getFileIcon and openFile repeat the same extension tests, so a type added to
 * one needs a matching branch in the other.
 */
package com.zendetro.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendetro.R;
import com.zendetro.packet.utils.FileUtils;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtilsNew {

	/**
	 * 根据扩展名返回文件类型的图标
	 */
	@SuppressLint("DefaultLocale")
	public static  int getFileIcon(String lastname){

		// Returns a drawable id, except for image extensions, which return 0, so callers must
		// treat 0 apart from real ids.
		int flag = -1;
		String s= lastname.toLowerCase();
		if(TextUtils.isEmpty(s)){
			flag = R.drawable.file_else_xhdpi;
		}else{
			// Office types are matched with contains, so "docx", "xlsx" and "pptx" also match. The
			// other types need an exact lower-cased extension.
			if(s.equals("txt") || s.contains("doc") || s.contains("xls") || s.contains("ppt") || s.contains("pdf")){
				if(s.equals("txt")){
					flag = R.drawable.file_txt_xhdp;
				}
				if(s.contains("doc")){
					flag = R.drawable.file_word_xhdp;
				}
				if(s.contains("xls")){
					flag = R.drawable.file_excel_xhdp;
				}
				if(s.contains("ppt")){
					flag = R.drawable.file_ppt_xhdp;
				}
				if(s.contains("pdf")){
					flag = R.drawable.file_pdf_xhdp;
				}
			}else{
				if(s.equals("jpg") || s.equals("jpeg")|| s.equals("png")|| s.equals("bmp") || s.equals("gif")){
					flag = 0;
				}else{
					if(s.equals("mp4") || s.equals("mp3") || s.equals("wma") || s.equals("wmv") || s.equals("mkv") || s.equals("rmvb") || s.equals("wav") || s.equals("avi")){
						flag=R.drawable.video;
					}else{
						if (s.equals("apk")){
							flag = R.drawable.android;
						}else{
							flag = R.drawable.file_else_xhdpi;
						}
					}

				}
			}
		}
		return flag;
	}

	/***
	 * 获取文件名的后缀名
	 */
	public static String getLastName(String name){
		String prefix = "";			
		int count = name.lastIndexOf(".");
		int sum = name.length();
		// A dot must exist and must not be the last character: "a.txt" gives "txt", while "a" and
		// "a." both give "weizhi".
		if(count >=0 && count != sum - 1){
			prefix =  name.substring(count+1);
		}else{
			prefix = "weizhi";
		}
		return prefix;
	}

	/**
	 * 将文件的URL转换成PATH
	 * @param cxt
	 * @param uri 文件的URL
	 * @return 文件的path
	 */
	public static String getRealFilePathFromUri(Context cxt, Uri uri) {

		if (uri==null) {
			return null;
		}
		String scheme = uri.getScheme();
		String data = null;
		// With no scheme or a file scheme, the URI path is used. A content URI is looked up
		// through its DATA column. Any other scheme, an empty cursor or a missing column gives
		// null.
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = cxt.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA },
					null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * 将以字节为单位的文件大小转换成根据大小自动划分单位的文件实际大小，单位为B,K,M,G
	 * @param size 以字节为单位的文件大小
	 * @return 文件实际大小，单位为B,K,M,G
	 */
	public static String formatFileSize(long size){
		String fileSizeString;
		DecimalFormat df = new DecimalFormat("0.00");
		// The thresholds are 1024, 1024² and 1024³, so 1536 bytes gives "1.50K" and 500 gives
		// "500.00B".
		if (size < 1024) {
			fileSizeString = df.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			fileSizeString = df.format((double) size / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) size / 1073741824) + "G";
		}
		return fileSizeString;
	}

	public static String getExtFromFilename(String filename){
		int dotPosition = filename.lastIndexOf('.');
		// Uses the last dot, so "a.tar.gz" gives "gz", while getNameFromFilename gives "a.tar".
		// With no dot, they return "" and the whole name.
		if (dotPosition != -1) {
			return filename.substring(dotPosition + 1, filename.length());
		}
		return "";
	}

	public static String getNameFromFilename(String filename){
		int dotPosition=filename.lastIndexOf('.');
		if(dotPosition!=-1){
			return filename.substring(0,dotPosition);
		}
		return filename;
	}

	public static String getFileName(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return "";
		}
		// With no separator, lastIndexOf returns -1, so the +1 gives 0 and the whole string is
		// returned.
		return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
	}

	public static String getFileExtension(String filePath) {
		if (TextUtils.isEmpty(filePath) || filePath.lastIndexOf(".") == -1) {
			return "";
		}
		// Unlike getExtFromFilename, the result keeps the dot: "a.gz" gives ".gz".
		return filePath.substring(filePath.lastIndexOf("."));
	}

//	根据格式调取相应的应用打开
	public static void openFile(Context conttext, File file, String lastname){
		Intent intent =new Intent("android.intent.action.VIEW");
		String s = lastname.toLowerCase();
		// Images start the viewer right away. Every other type is first checked with
		// FileUtils.isIntentAvailable, and a toast is shown when no app can handle the intent.
		if(s.equals("jpg") || s.equals("jpeg")|| s.equals("png")|| s.equals("bmp") || s.equals("gif")){
			intent.setDataAndType(Uri.fromFile(file), "image/*");
			conttext.startActivity(intent);
		}else{
			// Each later setDataAndType call replaces the one before, so a name holding several
			// office substrings ends with the MIME type of the last match.
			if(s.equals("txt") || s.contains("doc") || s.contains("xls") || s.contains("ppt") || s.contains("pdf")){
				if(s.equals("txt")){
					intent.setDataAndType(Uri.fromFile(file), "text/*");
				}
				if(s.contains("doc")){
					intent.setDataAndType(Uri.fromFile(file), "application/msword");
				}
				if(s.contains("xls")){
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
				}
				if(s.contains("ppt")){
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
				}
				if(s.contains("pdf")){
					intent.setDataAndType(Uri.fromFile(file), "application/pdf");
				}
			}else {
				if (s.equals("mp4") || s.equals("mp3") || s.equals("wma") || s.equals("wmv") || s.equals("mkv") || s.equals("rmvb") || s.equals("wav") || s.equals("avi")) {
					intent.setDataAndType(Uri.fromFile(file), "video/*");
				} else {
					if (s.equals("apk")) {
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					} else {
						intent.setDataAndType(Uri.fromFile(file), "*/*");
					}

				}

			}
			if (FileUtils.isIntentAvailable(conttext, intent)) {
				conttext.startActivity(intent);
			} else {
				Toast.makeText(conttext, "没有找到适合打开这个软件的程序", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
