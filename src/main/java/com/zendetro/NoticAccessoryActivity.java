package com.zendetro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.db.dao.FileSaveDao;
import com.zendetro.domain.FileInfo;
import com.zendetro.domain.SystemNotice;
import com.zendetro.packet.utils.FileUtils;
import com.zendetro.utils.FileUtilsNew;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 附件详情界面
 */
public class NoticAccessoryActivity extends Activity implements View.OnClickListener {

	private ImageView notice_back_arrow;
	private ListView lv_file_select;
	private TextView tv_file_sum;
	private FileSelectAdapter mFileAdapter;
	/**
	 * Holds the notice's own FileInfo objects, changed in place by the loop in onCreate.
	 */
	private List<FileInfo> mFileList = new ArrayList<FileInfo>();
	private FileSaveDao mFileDao;
	private SystemNotice notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notic_accessory);
		mFileDao = new FileSaveDao(getApplicationContext());
		tv_file_sum = (TextView) findViewById(R.id.tv_file_sum);
		lv_file_select = (ListView) findViewById(R.id.lv_file_select);
		notice_back_arrow = (ImageView) findViewById(R.id.notice_back_arrow);
		notice = (SystemNotice) getIntent().getSerializableExtra("notice");

		tv_file_sum.setText(String.format("共 %s 个附件", notice.getFileList().size()));
		for (FileInfo info : notice.getFileList()) {
			info.setFirstName(FileUtilsNew.getNameFromFilename(info.getName()));
			File file = null;
			// A null or empty stored path leaves file null, which forces a fresh path below.
			String path = mFileDao.findPathBymd5(info.getMd5());
			if (path != null && !path.equals("")) {
				info.setPath(mFileDao.findPathBymd5(info.getMd5()));
				file = new File(info.getPath().substring(7));
			}
			// Also taken when a stored path exists but its file has been deleted.
			if (file == null || !file.exists()) {
				File f = new File(FileUtils.FILES_PATH + info.getFirstName()
						+ info.getLastName());
				info.setPath("file://" + FileUtils.FILES_PATH + info.getFirstName()
						+ info.getLastName());
				// Suffixes pile up on the first name: if "report.pdf" exists, the next try is
				// "report(1).pdf", and if that also exists, "report(1)(2).pdf".
				int exInt = 0;
				while (f.exists()) {
					exInt++;
					info.setFirstName(info.getFirstName() + "(" + exInt + ")");
					f = new File(FileUtils.FILES_PATH + info.getFirstName()
							+ info.getLastName());
					info.setPath("file://" + f.getAbsolutePath());
				}
			}
			// The name is rebuilt so the list and the detail screen both show any added suffix.
			info.setName(info.getFirstName() + info.getLastName());
			mFileList.add(info);
		}

		mFileAdapter = new FileSelectAdapter(this, mFileList);
		lv_file_select.setAdapter(mFileAdapter);

		lv_file_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Intent intent = new Intent(NoticAccessoryActivity.this,
						FileInfoNoticActivity.class);
				intent.putExtra("name", mFileList.get(pos).getName());
				// Size is sent as text; the "uuid" extra also gets the file name.
				intent.putExtra("size", (long) mFileList.get(pos).getLength() + "");
				intent.putExtra("uuid", mFileList.get(pos).getName());
				intent.putExtra("md5", mFileList.get(pos).getMd5());
				intent.putExtra("path", mFileList.get(pos).getPath());
				startActivity(intent);

			}
		});
		notice_back_arrow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_back_arrow:
			finish();
			break;

		default:
			break;
		}

	}

	public class FileSelectAdapter extends BaseAdapter {

		private List<FileInfo> list;
		private Context context;

		public FileSelectAdapter(Context context, List<FileInfo> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FileInfo fileInfo = (FileInfo) this.getItem(position);
			// A fresh holder is made on every call, but on a recycled view it is replaced by the
			// one stored in the tag.
			ViewHolder viewHolder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.draggridview_files_items, null);
				viewHolder.dragGridView_icon = (ImageView) convertView
						.findViewById(R.id.dragGridView_icon);
				viewHolder.dragGridView_del = (ImageView) convertView
						.findViewById(R.id.dragGridView_del);
				viewHolder.iv_file_size = (TextView) convertView
						.findViewById(R.id.iv_file_size);
				viewHolder.iv_file_name = (TextView) convertView
						.findViewById(R.id.iv_file_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The first character of the extension is dropped, so ".pdf" becomes "pdf"; an empty
			// extension stays empty.
			String exp = fileInfo.getLastName();
			if (exp.length() > 0) {
				exp = exp.substring(1);
			}
			// A zero icon id means no icon for that type, so the default image is shown.
			if (FileUtilsNew.getFileIcon(exp) == 0) {
				viewHolder.dragGridView_icon
						.setImageResource(R.drawable.image_load_default);
			} else {
				viewHolder.dragGridView_icon.setImageResource(FileUtilsNew
						.getFileIcon(exp));
			}
			viewHolder.iv_file_name.setText(fileInfo.getName());
			viewHolder.iv_file_size.setText(FileUtilsNew
					.formatFileSize((long) fileInfo.getLength()));

			File file = new File(fileInfo.getPath().substring(7));
			// A file counts as downloaded only if it exists and its size equals the expected
			// length, so a partial file shows as not downloaded.
			if (file.exists() && file.length() == (long) fileInfo.getLength()) {
				viewHolder.dragGridView_del
						.setImageResource(R.drawable.contact_infersetting_file_downloaded_xhdpi);
			} else {
				viewHolder.dragGridView_del
						.setImageResource(R.drawable.contact_infersetting_file_undownload_xhdpi);
			}

			return convertView;
		}

		final class ViewHolder {
			ImageView dragGridView_icon;
			ImageView dragGridView_del;
			TextView iv_file_size;
			TextView iv_file_name;

		}
	}
	@Override
	protected void onStart() {
		// Runs each time the screen comes back into view, so the download markers are re-checked
		// after returning from the detail screen.
		mFileAdapter = new FileSelectAdapter(this, mFileList);
		lv_file_select.setAdapter(mFileAdapter);
		//刷新数据
		mFileAdapter.notifyDataSetChanged();
		super.onStart();
	}
}
