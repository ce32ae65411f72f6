/*
 * Lets the user pick a file by browsing directories. showDir lists a directory, sorts it and
 * rebuilds the files list and the adapter's names in the same order, so a clicked position maps
 * straight to a File. Clicking a directory, including the parent row, calls showDir again;
 * clicking a file returns its Uri.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 文件选择：从 intent data 的目录开始浏览（标题为 extra "explorer_title"），点文件夹进入，
 * 点 ".." 回上一级，点文件后以 RESULT_OK 返回，结果 data 为该文件的 file:// Uri
 */
public class ExDialog extends Activity {

	private TextView tv_path;
	private ListView lv_files;
	/** 与列表各行对应，第一行为上一级目录时是父目录 */
	private List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_dialog);
		String title = getIntent().getStringExtra("explorer_title");
		if (title != null) {
			setTitle(title);
		}
		tv_path = (TextView) findViewById(R.id.tv_path);
		lv_files = (ListView) findViewById(R.id.lv_files);

		File dir = null;
		Uri data = getIntent().getData();
		if (data != null && data.getPath() != null) {
			dir = new File(data.getPath());
		}
		// Falls back to external storage when there is no data, no path, or the path is not a
		// directory (a file, for example).
		if (dir == null || !dir.isDirectory()) {
			dir = Environment.getExternalStorageDirectory();
		}
		// Set before any click, so leaving with back reports cancelled.
		setResult(RESULT_CANCELED);

		lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = files.get(position);
				if (file.isDirectory()) {
					showDir(file);
				} else {
					Intent intent = new Intent();
					intent.setData(Uri.fromFile(file));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		showDir(dir);
	}

	private void showDir(File dir) {
		File[] children = dir.listFiles();
		// listFiles gives null for an unreadable directory; returning before files.clear() keeps
		// the old list on screen.
		if (children == null) {
			Toast.makeText(this, "无法打开该目录", Toast.LENGTH_SHORT).show();
			return;
		}
		// 文件夹在前，各自按名称排序
		Arrays.sort(children, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				// Directories come before files; within each group names compare
				// case-insensitively, so "b.txt" sorts before "C.txt".
				if (f1.isDirectory() != f2.isDirectory()) {
					return f1.isDirectory() ? -1 : 1;
				}
				return f1.getName().compareToIgnoreCase(f2.getName());
			}
		});
		files.clear();
		List<String> names = new ArrayList<String>();
		File parent = dir.getParentFile();
		// The root has no parent, so it shows no ".." row and position 0 is its first child.
		if (parent != null) {
			files.add(parent);
			names.add("..");
		}
		for (File f : children) {
			files.add(f);
			names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		tv_path.setText(dir.getAbsolutePath());
		lv_files.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
