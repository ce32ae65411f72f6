/*
 * Composes and sends a notice with a title, a body, a recipient list, up to three images and any
 * number of files. Recipients come from the "group" intent extra or from
 * SelectPersonNoticeActivity, and the person field is rebuilt from them. Each picked image or file
 * is size-checked, handed to FileUpLoad and added to mImageList or mFileList at once. On success
 * it is saved through FileSaveDao, and on error it is removed again by UUID. Sending checks the
 * connection, the recipients and the text, then passes both lists to PtmPushManager.sendNoticeNew.
 * A ContentObserver shows an upload toast while the screen is started.
 */
package com.zendetro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.adapter.FileSelectAdapter;
import com.zendetro.db.dao.FileSaveDao;
import com.zendetro.domain.FileInfo;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.controller.PtmConnectorManager;
import com.zendetro.packet.controller.PtmPushManager;
import com.zendetro.packet.utils.FileUpLoad;
import com.zendetro.ui.ListViewForScrollView;
import com.zendetro.utils.CommonUtil;
import com.zendetro.utils.FileUtilsNew;
import com.zendetro.utils.Logger;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 发送通知界面
 */
public class SendSystemNoticeActivity extends Activity implements
        View.OnClickListener {
    /**
     * Recipient nodes; this list is replaced as a whole when the selector returns, and sending is
     * refused while it is null or empty.
     */
    private List<TreeNode> group;
    private EditText et_title;

    private EditText et_person;

    private EditText et_content;

    private GridView gv_image_select;// 图片

    private ListViewForScrollView lv_file_select; // 文件

    /**
     * The same list object is given to mImageAdapter, so every add or remove here is what the grid
     * shows and what sendNoticeNew receives.
     */
    private List<FileInfo> mImageList = new ArrayList<FileInfo>();

    /**
     * Shared with mFileAdapter in the same way as mImageList is shared with the image grid.
     */
    private List<FileInfo> mFileList = new ArrayList<FileInfo>();

    private TextView bn_person;

    private TextView bn_cancel; // 取消按钮

    private TextView bn_send; // 发送按钮

    private TextView bn_add_file; // 添加文件按钮

    private ImageSeceltAdapter mImageAdapter;

    private FileSelectAdapter mFileAdapter;

    /**
     * Request code for the image chooser; the recipient selector uses the literal 2 instead of a
     * constant.
     */
    static final private int REQUEST_PICK = 101;

    static final private int FILE_REQUEST_CODE = 102;

    /**
     * 3 * 1024 * 1024 * 2 = 6,291,456 bytes, a 6 MB limit on the sum of all chosen images,
     * matching the "6M" in the calculateSize toast.
     */
    private long ImageMaxSize = 3 * 1024 * 1024 * 2;

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, the limit on the sum of all chosen files.
     */
    private long FileMaxSize = 20 * 1024 * 1024;

    /**
     * A new instance is created in each onStart and unregistered in onStop.
     */
    private SendOverObServer mSendOverObServer;

    /**
     * Shown by the upload callbacks' onstart and dismissed on success or error, so only one
     * progress dialog exists for all uploads.
     */
    private Dialog mDialog;

    private FileSaveDao mFileSaveDao;

    private int attachmentsSum;

    /**
     * Binds the views, wires both adapters to their shared lists and prefills the recipient field
     * when the starting intent carries a group.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_notice_view);


        // Unchecked cast; without the extra this stays null, the person field stays empty and send
        // refuses until recipients are chosen.
        group = (List<TreeNode>) getIntent().getSerializableExtra("group");
        mFileSaveDao = new FileSaveDao(getApplicationContext());
        mDialog = ViewUtils.createDialog(this, "正在上传，请稍候");

        gv_image_select = (GridView) findViewById(R.id.gv_image_select);
        lv_file_select = (ListViewForScrollView) findViewById(R.id.lv_file_select);

        et_person = (EditText) findViewById(R.id.et_person);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        bn_person=(TextView)findViewById(R.id.bn_person);
        bn_cancel = (TextView) findViewById(R.id.bn_cancel);
        bn_send = (TextView) findViewById(R.id.bn_send);
        bn_add_file = (TextView) findViewById(R.id.bn_add_file);

        et_person.setOnClickListener(this); //编辑框
        bn_person.setOnClickListener(this); //加号
        bn_cancel.setOnClickListener(this);
        bn_send.setOnClickListener(this);
        bn_add_file.setOnClickListener(this);

        mImageAdapter = new ImageSeceltAdapter(mImageList);
        gv_image_select.setAdapter(mImageAdapter);

        mFileAdapter = new FileSelectAdapter(this, mFileList);
        lv_file_select.setAdapter(mFileAdapter);

        gv_image_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only cells past the last chosen image open the picker; because the grid always
                // has three cells, picking is possible only while fewer than three images are
                // chosen.
                if (mImageList.size() <= position) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    startActivityForResult(Intent.createChooser(intent, "请选择图片"),
                            REQUEST_PICK);
                }
            }
        });

        if (group != null) {
            // Only the first node is prefilled, and its id loses its first two characters, e.g. id
            // "ab123" with name "Li" gives "123(Li);".
            String id = group.get(0).getId().substring(2);
            String contacts = id + "(" + group.get(0).getName() + ")" + ";";
            et_person.setText(contacts);
        }

        et_title.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               // The length is checked after each change, so the toast appears whenever the title
               // becomes exactly 98 characters long, not when it grows past that.
               if(et_title.getText().length()==98){
                   Toast.makeText(SendSystemNoticeActivity.this, "已达标题最大长度", android.widget.Toast.LENGTH_SHORT).show();
               }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Registered without descendants, so only changes to exactly MY_NOTIC_SEND reach the observer
     * while the activity is started.
     */
    protected void onStart() {
        mSendOverObServer = new SendOverObServer(new Handler());
        getContentResolver().registerContentObserver(
                URIManager.MY_NOTIC_SEND, false, mSendOverObServer);
        super.onStart();
    }

    protected void onStop() {
        // Pairs with the registration in onStart; without it each restart would leave an old
        // observer attached.
        getContentResolver().unregisterContentObserver(mSendOverObServer);
        super.onStop();
    }

    /**
     * 按钮点击监听
     */

    public void onClick(View v) {
        // All clickable views share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.bn_send: // 发送通知

                // The connection check comes first, so no other field is validated while offline.
                if(!PtmConnectorManager.isConnected()){
                    ViewUtils.showToast(this, "与服务器连接已断开，请稍候再试");
                    return;
                }
                String contacts = et_person.getText().toString();
                // Non-empty text alone is not enough, because sendNoticeNew also receives group;
                // both the field and the node list must be filled.
                if (TextUtils.isEmpty(contacts) || group == null || group.size() <= 0) {
                    ViewUtils.showToast(this, "请至少选择一个组或人");
                    return;
                }
                String title = et_title.getText().toString();
                String content = et_content.getText().toString();

                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                    ViewUtils.showToast(this, "请输入标题或内容");
                    return;
                }

                // Both attachment lists are passed as they are, and the success toast is shown as
                // soon as this call returns.
                PtmPushManager.sendNoticeNew(this, title, content, contacts, group, mImageList,mFileList);
                Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();

                for (TreeNode treeNode : group) {
                    Logger.e("", "----->>>>" + treeNode.getId());
                }

                // RESULT_OK tells the starting screen that a notice was sent, not merely
                // cancelled.
                setResult(RESULT_OK);
                finish();

                break;
            case R.id.bn_cancel: // 取消发送通知
                finish();
                break;
            case R.id.bn_person:  //跳转到添加收件人的页面
                // Request code 2 is the one handled by the first case in onActivityResult.
                Intent intent=new Intent(this,SelectPersonNoticeActivity.class);
                startActivityForResult(intent, 2);

                break;

            case R.id.et_person: //跳转到添加收件人的页面
                Intent intent2=new Intent(this,SelectPersonNoticeActivity.class);
                startActivityForResult(intent2, 2);
                break;

            case R.id.bn_add_file: // 添加文件

                Intent mFileIntent = new Intent();
                mFileIntent.putExtra("explorer_title", "请选择文件");

                mFileIntent.setDataAndType(
                        Uri.fromFile(new File("/"
                                + Environment.getExternalStorageDirectory()
                                .getPath())), "*/*");
                mFileIntent.setClass(this, FileSelectActivity.class);

                startActivityForResult(mFileIntent, FILE_REQUEST_CODE);

                break;
        }
    }

    /**
     * Results without an Intent are ignored entirely, and resultCode is never checked, so any
     * returned data is accepted.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
        switch (requestCode) {
            case 2:  //添加成员返回
                // The selector must return a HashMap under "data" holding the chosen nodes under
                // the key "group".
                HashMap<String, List<TreeNode>> map= (HashMap<String, List<TreeNode>>) data.getSerializableExtra("data");
                group=map.get("group");
                String contacts="";
                for (TreeNode node : group) {
                    // Type 0 nodes drop the first two id characters, as in onCreate, while others
                    // keep the full id: "ab7"/"Li" gives "7(Li);" and "g5"/"Team" gives
                    // "g5(Team);".
                    if(node.getType() == 0){
                        String id = node.getId().substring(2);
                        contacts += id + "(" + node.getName() + ")" + ";";
                    }else{
                        contacts += node.getId() + "(" + node.getName() + ")" + ";";
                    }
                }
                et_person.setText(contacts);
                break;
            case REQUEST_PICK:// 图片选择后

                // A missing URI returns early, which also skips the super call at the end of this
                // method.
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                final FileInfo mImage = new FileInfo();
                String cropImagePath = FileUtilsNew.getRealFilePathFromUri(
                        getApplicationContext(), uri);

                Logger.e("", "cropImagePath:" + cropImagePath);

                String mImageName = FileUtilsNew.getFileName(cropImagePath);
                mImage.setPath("file://" + cropImagePath);

                File mFile = new File(cropImagePath);

                mImage.setLength(mFile.length());
                mImage.setLastName(FileUtilsNew.getFileExtension(mImageName));
                mImage.setName(mImageName);
                // The UUID is what onError matches to find and remove this entry from the list.
                mImage.setUuid(CommonUtil.getUUID());

                // A rejected image is never uploaded or added, and calculateSize has already shown
                // the reason.
                if (!calculateSize(mFile.length(), ImageMaxSize)) {// 计算图片大小，并作出提示

                    break;
                }

                // Images are uploaded with 8 and files with 9 as the second argument; the callback
                // drives the shared progress dialog.
                FileUpLoad.getFileUpLoad(this).UpLoadFileInfoExecutor(mImage, 8, new FileUpLoad.FileCallback() {

                    @Override
                    public void onstart() {
                        mDialog.show();
                    }

                    @Override
                    public void onSusscess(int mRequestCode) {
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        // The record is stored in FileSaveDao only after the upload reports
                        // success.
                        mFileSaveDao.insert(mImage);
                    }

                    @Override
                    public void onInit(int max) {}

                    @Override
                    public void onError(String fileUUID, int errorCode) {
                        Toast.makeText(getApplicationContext(), "上传失败！请重新选择", Toast.LENGTH_LONG).show();
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        // The loop breaks right after the removal, because continuing to iterate a
                        // list changed inside for-each would throw.
                        for (FileInfo mFile : mImageList) {
                            if (fileUUID.equals(mFile.getUuid())) {
                                mImageList.remove(mFile);
                                mImageAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                });
                // The image is added before its upload finishes, so it appears in the grid and
                // would be sent even while uploading.
                mImageList.add(mImage);
                mImageAdapter.notifyDataSetChanged();


                break;

            case FILE_REQUEST_CODE: // 文件选择后
                final FileInfo mFileInfo = new FileInfo();
                try {

                    Uri mFileUri = data.getData();

                    String filePath = URLDecoder.decode(mFileUri + "", "UTF-8");
                    File mFile_sd = new File(filePath.substring(7));

                    String name = FileUtilsNew.getFileName(mFile_sd
                            .getAbsolutePath());
                    mFileInfo.setPath("file://" + mFile_sd.getAbsolutePath());
                    mFileInfo.setName(name);
                    mFileInfo.setLength(mFile_sd.length());
                    mFileInfo.setLastName(FileUtilsNew.getFileExtension(name));
                    mFileInfo.setUuid(CommonUtil.getUUID());

                    Logger.e("", "文件名字：" + name + "文件后缀名" + mFileInfo.getLastName());

                    // As with images, an oversized file is dropped before any upload starts and
                    // never reaches mFileList.
                    if (!calculateFileSize(mFile_sd.length(), FileMaxSize)) {
                        break;
                    }

                    FileUpLoad.getFileUpLoad(this).UpLoadFileInfoExecutor(mFileInfo, 9, new FileUpLoad.FileCallback() {

                        @Override
                        public void onstart() {
                            mDialog.show();
                        }

                        @Override
                        public void onSusscess(int mRequestCode) {
                            if (mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            mFileSaveDao.insert(mFileInfo);
                        }

                        @Override
                        public void onInit(int max) {}

                        @Override
                        public void onError(String fileUUID, int errorCode) {
                            if (mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), "上传失败！请重新选择",
                                    Toast.LENGTH_LONG).show();
                            for (FileInfo mFile : mFileList) {
                                if (fileUUID.equals(mFile.getUuid())) {
                                    mFileList.remove(mFile);
                                    mFileAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    });

                    // Like images, the file is listed immediately while its upload runs in the
                    // background.
                    mFileList.add(mFileInfo);

                    mFileAdapter.notifyDataSetChanged();

                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported, so this branch only logs, and no file is added.
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 计算图片大小，并作出提示
     */
    private boolean calculateSize(long length, long maxLength) {

        // Rejects a single image larger than the limit first, then the new total; e.g. 4 MB
        // already chosen plus a 3 MB image gives 7 MB, which exceeds 6 MB and returns false.
        if (length <= maxLength) {
            long imageSizes = 0;
            for (FileInfo mFile : mImageList) {
                imageSizes += mFile.getLength();
            }
            if ((imageSizes + length) > maxLength) {
                Toast.makeText(getApplicationContext(), "图片总大小不能超过6M", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        } else {
            // With the current limit this prints 6, since 6,291,456 / 1024 / 1024 = 6.
            Toast.makeText(getApplicationContext(), "图片总大小不能超过" + (maxLength / 1024 / 1024) + "M", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Same two-step check for files; e.g. 15 MB chosen plus a 6 MB file is 21 MB, which is over 20
     * MB, so the file is refused.
     */
    private boolean calculateFileSize(long length, long maxLength) {

        if (length <= maxLength) {
            long fileSizes = 0;
            for (FileInfo mFile : mFileList) {
                fileSizes += mFile.getLength();
            }
            if ((fileSizes + length) > maxLength) {
                Toast.makeText(getApplicationContext(), "文件总大小不能超过" + (maxLength / 1024 / 1024) + "M", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        } else {
            Toast.makeText(getApplicationContext(), "文件总大小不能超过" + (maxLength / 1024 / 1024) + "M", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Drives the three-cell image grid; cells beyond the chosen images become the add-image
     * placeholder that the grid's click listener reacts to.
     */
    class ImageSeceltAdapter extends BaseAdapter {
        private List<FileInfo> list;
        DisplayImageOptions options;

        public ImageSeceltAdapter(List<FileInfo> list) {
            this.list = list;
            options = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new RoundedBitmapDisplayer(8)).build();
        }

        public int getCount() {
            // Fixed at three cells whether zero, one, two or three images are chosen.
            return 3;
        }

        public Object getItem(int position) {
            // Null marks a placeholder cell past the end of the list.
            return list.size() <= position ? null : list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            FileInfo map = (FileInfo) getItem(position);
            // A fresh holder is built on every call but is replaced by the tagged one whenever a
            // view is recycled.
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.draggridview_items, null);
                viewHolder.dragGridView_image = (ImageView) convertView
                        .findViewById(R.id.iv_image);
                viewHolder.dragGridView_del = (ImageView) convertView
                        .findViewById(R.id.iv_image_del);
                viewHolder.iv_image_resend=(ImageView)convertView.findViewById(R.id.iv_image_resend);
                viewHolder.iv_image_size=(TextView)convertView.findViewById(R.id.iv_image_size);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (map != null) { // 已选图片

                ImageLoader.getInstance().displayImage(map.getPath(),
                        viewHolder.dragGridView_image, options);
                viewHolder.dragGridView_del.setVisibility(View.VISIBLE);
                viewHolder.iv_image_size.setVisibility(View.VISIBLE);
                viewHolder.iv_image_size.setText(FileUtilsNew.formatFileSize(map.getLength()));

                viewHolder.dragGridView_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the entry from the same list the activity sends, so deleting
                        // here also drops the image from the notice.
                        list.remove(position);
                        notifyDataSetChanged();
                    }
                });
            } else {// 添加图片占位

                viewHolder.dragGridView_del.setVisibility(View.GONE);
                viewHolder.iv_image_size.setVisibility(View.INVISIBLE);

                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.notice_add_image,
                        viewHolder.dragGridView_image, options);
                viewHolder.dragGridView_del.setVisibility(View.GONE);
            }

            return convertView;
        }

        final class ViewHolder {
            ImageView dragGridView_image;
            ImageView dragGridView_del;
            TextView iv_image_size;
            ImageView iv_image_resend;
        }
    }

    /**
     * Both onChange overloads show the same toast; the Handler is created in onStart, so the
     * callbacks run on the thread that called onStart.
     */
    private class SendOverObServer extends ContentObserver {

        public SendOverObServer(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            Toast.makeText(getApplicationContext(), "文件上传成功", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Toast.makeText(getApplicationContext(), "文件上传成功", Toast.LENGTH_LONG).show();
        }
    }
}
