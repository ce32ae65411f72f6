/*
 * Lists the device's JPEG and PNG images grouped by parent folder name, as a grid of folders. A
 * worker thread started from onCreate queries the media store, then reads the app's own image
 * directory, and fills the shared localAlbum map. It then posts SCANER_FINISH, and the main-thread
 * handler turns the map into ImageBean entries and binds the grid. Tapping a folder opens
 * LocalImageActivity, and a result code of 1 from it is passed on to this screen's caller as 99.
 */
package com.zendetro;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zendetro.adapter.LocalAlbumAdapter;
import com.zendetro.domain.ImageBean;
import com.zendetro.packet.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LocalAlbumActivity extends Activity {

	private final String TAG = "LocalAlbumActivity";

	private RelativeLayout top;
	
	private GridView gv_album;
	/**
	 * Maps each folder name to file URIs, sorted by name in String order. Each list is created
	 * holding one path, so none is ever empty. Only the scan thread writes it, and it is read only
	 * after the finish message.
	 */
	private TreeMap<String, List<String>> localAlbum = new TreeMap<String, List<String>>();
	
	private final int SCANER_FINISH = 0x01;//扫描结束
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_album);
		gv_album = (GridView) findViewById(R.id.gv_album);
		
		top = (RelativeLayout) findViewById(R.id.top);
		top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		}); 
		scannerLocalAlbum();//获取本地图片
	}

	/** 将相册中的照片按文件夹转换为ImageBean **/
	private List<ImageBean> getImages(){
		List<ImageBean> localAlbumList = new ArrayList<ImageBean>();
		// Builds one ImageBean per folder in the map's sorted order. get(0) cannot fail because
		// every list starts with one entry; for media-store folders that entry is the oldest by
		// modification date.
		Iterator<Map.Entry<String, List<String>>> iterator = localAlbum.entrySet().iterator();
		while (iterator.hasNext()) {
			ImageBean localAlbumFolder = new ImageBean();
			Map.Entry<String, List<String>> next = iterator.next();
			localAlbumFolder.setFolderName(next.getKey());
			localAlbumFolder.setSize(next.getValue().size());
			localAlbumFolder.setChild(next.getValue());
			localAlbumFolder.setFirstImage(next.getValue().get(0));
			localAlbumList.add(localAlbumFolder);
		}
		return localAlbumList;
	}
	
	//扫描本地相册
	private void scannerLocalAlbum() {
		//判断是否有SD卡
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this,  "没有获取到SD卡设备", Toast.LENGTH_SHORT).show();
			return;
		} else {
			//扫描图片
			new Thread() {
				@Override
				public void run() {
					Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver cr = getContentResolver();
					// The two placeholders take the MIME types in order. Sorting by DATE_MODIFIED
					// with no direction is ascending, so each folder's list runs from oldest to
					// newest.
					Cursor cursor = cr.query(uri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", 
									new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
					while(cursor.moveToNext()){
						// 获取图片的路径
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						File parentFile = new File(path);
						String folderName = parentFile.getParentFile().getName();
						//通过父路径名作为key,父类的子文件作为集合保存图片路径
						if (localAlbum.containsKey(folderName)) {
							localAlbum.get(folderName).add("file://" + path);
						} else {
							List<String> chlidList = new ArrayList<String>();
							chlidList.add("file://" + path);
							localAlbum.put(folderName, chlidList);
						}
					}
					cursor.close();
					
					//zendetro 文件夹
					File imageFile = new File(FileUtils.IMAGE_PATH);
					if (!imageFile.exists()) {
						imageFile.mkdirs();//创建目录
					}
					// list() returns null when the path is not a readable directory, so the empty
					// array keeps the loop from failing.
					String[] filePath = imageFile.list();
					if (filePath == null) {
						filePath = new String[0];
					}
					for (String string : filePath) {
						// Suffixes are matched without a dot and only in all-lower or all-upper
						// case, so photo.JPG is taken but photo.Jpg is not.
						if (string.endsWith("jpg") || string.endsWith("jpeg") || string.endsWith("png") || string.endsWith("bmp")
								 || string.endsWith("PNG") || string.endsWith("JPG") || string.endsWith("JPEG") || string.endsWith("BMP")) {
							File f = new File(imageFile, string);
							if (!f.exists()) {//文件不存在
								continue;
							}
							// Files here go under the key "zendetro" and join any media-store
							// folder that has the same name.
							if (localAlbum.containsKey("zendetro")) {
								localAlbum.get("zendetro").add("file://" + f.getAbsolutePath());
							} else {
								List<String> chlidList = new ArrayList<String>();
								chlidList.add("file://" + f.getAbsolutePath());
								localAlbum.put("zendetro", chlidList);
							}
						}
					}
					handler.sendEmptyMessage(SCANER_FINISH);//发送消息
				}
			}.start();
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler was created on the main thread, so this runs there and can touch the
			// grid.
			switch (msg.what) {
			case SCANER_FINISH:
				final List<ImageBean> images = getImages();
				LocalAlbumAdapter adapter = new LocalAlbumAdapter(images, LocalAlbumActivity.this);
				gv_album.setAdapter(adapter);
				gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						//查看图片
						Intent intent = new Intent(LocalAlbumActivity.this, LocalImageActivity.class);
						// position indexes the same list the adapter shows, so the tapped folder's
						// paths are what go to the image screen.
						intent.putStringArrayListExtra("images", (ArrayList<String>)images.get(position).getChild());
						startActivityForResult(intent, 0);
					}
				});
				break;
			}
		};
	};	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		    // Only result code 1, set by LocalImageActivity's send button, is handled. The chosen
		    // paths and the isCilek flag go back to this screen's caller under code 99, and this
		    // screen closes. Any other code, such as a plain back press, leaves it open.
		    switch (resultCode) {
			case 1:
				data.putStringArrayListExtra("images", data.getStringArrayListExtra("images"));
				data.putExtra("isCilek", data.getBooleanExtra("isCilek", false));
				setResult(99, data);
				finish();
				break;
			}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
