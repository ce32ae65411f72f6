/*
 * Shows one system notice, passed in the launching intent as a serialized SystemNotice. onCreate
 * sets the text fields and button visibility once, while the image strip is rebuilt from the
 * notice's image list on every onResume. Each image comes from a local file when one of the
 * expected length is found through the file database or the image folder; otherwise a server
 * thumbnail is fetched. Taps open the full-screen image viewer, the read-state screen or the
 * attachment screen. On destroy the shared ContentValues.stateJson, which the read-state screen
 * fills, is cleared.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendetro.db.dao.FileSaveDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.FileInfo;
import com.zendetro.domain.SystemNotice;
import com.zendetro.packet.utils.FileUtils;
import com.zendetro.utils.ContentValues;
import com.zendetro.utils.FileUtilsNew;
import com.zendetro.utils.Server;
import com.zendetro.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class SystemNoticeActivity extends Activity implements View.OnClickListener {

	/**
	 * Deserialized from the "notice" intent extra in onCreate; every later step reads from it, and
	 * it is handed on whole to the attachment screen.
	 */
	private SystemNotice notice;
	private TextView tv_content;
	private TextView tv_title;
	private TextView tv_date;
	private ImageView iv_accessory;
	private ImageView iv_look_detail;
	private ImageView notice_back_arrow;
	private FileSaveDao mFileDao;
	private StructureDao structureDao;
	/**
	 * Holds one ImageView per notice image, cleared and refilled on each resume.
	 */
	private LinearLayout ll_container;
	private ArrayList<String> states = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_notice_view);
		mFileDao = new FileSaveDao(getApplicationContext());
		structureDao = new StructureDao(this);
		tv_content = (TextView) findViewById(R.id.tv_content);
		iv_accessory = (ImageView) findViewById(R.id.iv_accessory);
		tv_title = (TextView) findViewById(R.id.tv_title);
		TextView notice_tv_sender = (TextView) findViewById(R.id.notice_tv_sender);
		iv_look_detail = (ImageView) findViewById(R.id.iv_look_detail);
		notice_back_arrow = (ImageView) findViewById(R.id.notice_back_arrow);
		ll_container = (LinearLayout) findViewById(R.id.ll_container_image);
		iv_look_detail.setOnClickListener(this);
		notice_back_arrow.setOnClickListener(this);
		iv_accessory.setOnClickListener(this);
		
		tv_date = (TextView) findViewById(R.id.tv_date);
		
		// Read before any text is set, so the intent must hold a SystemNotice under the key
		// "notice".
		notice = (SystemNotice) getIntent().getSerializableExtra("notice");
		
		tv_content.setText(notice.getContent());
		tv_title.setText(notice.getTitle());
		notice_tv_sender.setText("发布人: " + notice.getSenderName());
		tv_date.setText("日期： " +notice.getDate());
		// Only notices of type 2 offer the read-state detail button; for other types it keeps the
		// visibility set in the layout.
		if (notice.getType() == 2) {
			iv_look_detail.setVisibility(LinearLayout.VISIBLE);
		}
		// The attachment button is shown when the file list is non-null and non-empty, and hidden
		// otherwise.
		if (notice.getFileList()!=null&&notice.getFileList().size()>0) {
			iv_accessory.setVisibility(LinearLayout.VISIBLE);	
		}else {
			iv_accessory.setVisibility(LinearLayout.GONE);
		}
		
	}
    
	/**
	 * Rebuilds ll_container from the notice's image list, adding one 200x160 dp centered ImageView
	 * per image in list order. For each image it resolves a local path, then shows either the
	 * local file or the server thumbnail. A null or empty list hides the container.
	 */
	private void initImageView(){
		if (notice.getImageList() != null&&notice.getImageList().size()>0){
			ll_container.setVisibility(LinearLayout.VISIBLE);
			// Cleared first because this runs on every onResume; without it each return to the
			// screen would append another copy of every image.
			ll_container.removeAllViews();
			for(final FileInfo mImage:notice.getImageList()){
				// The first name is kept so the display name can be rebuilt further down as first
				// name followed by last name.
				mImage.setFirstName(FileUtilsNew.getNameFromFilename(mImage.getName()));
				final ImageView ll_image = new ImageView(this);
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewUtils.dp2px(200, this), ViewUtils.dp2px(160, this));
				imageParams.setMargins(0, ViewUtils.dp2px(5, this), 0, 0);
				imageParams.gravity = Gravity.CENTER_HORIZONTAL;
				ll_image.setLayoutParams(imageParams);
				ll_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// Used only when no matching local file is found; for example, md5 abc gives the
				// HTTP base followed by /thumb/abc_mi.jpg.
				final String url = Server.HTTP+"/thumb/"+mImage.getMd5()+"_mi.jpg";
				File mFileImage =null;
				if (mFileDao.findPathBymd5(mImage.getMd5()) !=null) {
					//如果数据库中存在。去个人文件夹下查找这个图片
					mImage.setPath(mFileDao.findPathBymd5(mImage.getMd5()));
					mFileImage = new File(mImage.getPath().substring(7));
				}
				// Falls back to the image folder, using md5 plus last name, when the database has
				// no path or its file no longer exists.
				if (mFileImage==null||!mFileImage.exists()) {
					//数据库中没有信息，去静态库中查找
					mImage.setPath("file://"+FileUtils.IMAGE_PATH+mImage.getMd5()+mImage.getLastName());
					mFileImage = new File(mImage.getPath().substring(7));
				}
				mImage.setName(mImage.getFirstName()+mImage.getLastName());
				// A local file is used only if its byte size equals the expected length, so a
				// partial or different file goes to the network branch instead.
				if (mFileImage.exists()&&mFileImage.length()==mImage.getLength()) {
					//如果文件存在，显示图片，点击后直接进入原始加载界面
					ImageLoader.getInstance().displayImage(mImage.getPath(), ll_image);
					ll_image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SystemNoticeActivity.this, ImageLoadActivity.class);
							int[] location =new int[2];
							ll_image.getLocationOnScreen(location);
							// Both uuid and md5 carry the image md5; flagImage 2 marks this
							// local-file case, while the network branch sends 4 and the thumbnail
							// URL instead of the local path.
							intent.putExtra("uuid", mImage.getMd5());
							intent.putExtra("md5", mImage.getMd5());
							intent.putExtra("flagImage", 2);
							intent.putExtra("mImageList", (Serializable)notice.getImageList());
							intent.putExtra("mImage", mImage);
							intent.putExtra("url", mImage.getPath());
							intent.putExtra("locationX", location[0]);
							intent.putExtra("locationY", location[1]);
							intent.putExtra("width", ll_image.getWidth());
							intent.putExtra("height", ll_image.getHeight());
							startActivity(intent);
							//禁用过渡动画
							overridePendingTransition(0, 0);
						}
					});
				}else {
					//如果直接显示失败，则去网络加载
					ImageLoader.getInstance().displayImage(url, ll_image, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							ll_image.setImageResource(R.drawable.image_load_default);
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							ll_image.setImageResource(R.drawable.pic_lose);
							
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// The tap handler is attached only after the thumbnail has loaded, so
							// an image that is still loading or failed does not open the viewer.
							ll_image.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(SystemNoticeActivity.this, ImageLoadActivity.class);
									int[] location =new int[2];
									ll_image.getLocationOnScreen(location);
									intent.putExtra("uuid", mImage.getMd5());
									intent.putExtra("md5", mImage.getMd5());
									intent.putExtra("flagImage", 4);
									intent.putExtra("mImageList", (Serializable)notice.getImageList());
									intent.putExtra("mImage", mImage);
									intent.putExtra("url", url);
									intent.putExtra("locationX", location[0]);
									intent.putExtra("locationY", location[1]);
									intent.putExtra("width", ll_image.getWidth());
									intent.putExtra("height", ll_image.getHeight());
									startActivity(intent);
									//禁用过渡动画
									overridePendingTransition(0, 0);
								}
							});
							
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
				// Added in list order whatever the load outcome, because loading finishes
				// asynchronously after this.
				ll_container.addView(ll_image);
			}
		}
		
		else{
			ll_container.setVisibility(LinearLayout.GONE);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		// Runs before super.onResume on every resume, so an image saved to disk since the last
		// visit is then shown from the local file instead of the thumbnail.
		initImageView();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the read-state JSON shared with SystemNoticeReadNoActivity once this notice screen
		// is gone.
		ContentValues.stateJson = null;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_back_arrow:
			finish();
			break;
		case R.id.iv_look_detail:
			// Only the notice uuid is passed; the detail screen requests the read state itself.
			Intent intent = new Intent(this,SystemNoticeReadNoActivity.class);
			intent.putExtra("uuid", notice.getUuid());
			startActivity(intent);
			break;
		case R.id.iv_accessory:
			Intent fileIntent = new Intent(this,NoticAccessoryActivity.class);
			// The attachment screen gets the whole notice, including its file list.
			fileIntent.putExtra("notice", notice);
			startActivity(fileIntent);
			break;
		default:
			break;
		}
	}

}
