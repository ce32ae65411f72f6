/*
 * Grid of local album images in which the user ticks up to three to send. A send label shows how
 * many are ticked, and while the original checkbox is on it also shows the total byte size of the
 * ticked files. Selection lives in two places: list holds ticked image URIs in tick order, and
 * checkBoxMap maps each URI to the checkbox that ticked it. Each row's checkbox listener updates
 * both, along with FileSizeSum, which is kept only while the original box is on and is recomputed
 * from list whenever that box is switched on. cancelSelect clears everything by unticking the
 * stored boxes, whose own listeners then empty checkBoxMap.
 */
package com.zendetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.R;
import com.zendetro.SpaceImageDetailActivity;
import com.zendetro.utils.Logger;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LocalAlbumItemAdapter extends BaseAdapter {

    private Context context;
    private List<String> images;
    /**
     * Label showing the ticked count, updated by the row listeners and by cancelSelect.
     */
    private TextView tv_send;
    /**
     * When checked, its own label also shows the summed size of the ticked files.
     */
    private CheckBox send_original;

    /**
     * Consulted only to skip the tick animation for URIs marked true; cancelSelect clears it.
     */
    private TreeMap<String, Boolean> mSelectMap = new TreeMap<>();
    /**
     * Maps each ticked URI to its checkbox so cancelSelect can untick it. The row listener adds an
     * entry on tick and removes it on untick.
     */
    private TreeMap<String, CheckBox> checkBoxMap = new TreeMap<>();

    /**
     * Ticked URIs in tick order, holding at most three entries; this is the list getSelectItems
     * hands out.
     */
    private List<String> list = new ArrayList<String>();

    /**
     * Total bytes of the ticked files, valid only while send_original is checked.
     */
    private long FileSizeSum = 0;

    public LocalAlbumItemAdapter(Context context, List<String> images, TextView tv_send, CheckBox send_original1) {
        super();
        this.context = context;
        this.images = images;
        this.tv_send = tv_send;

        this.send_original = send_original1;
        send_original.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    send_original.setTextColor(0xff63B8FF);
                    if (list.size() > 0) {
                        // Restart from zero and sum every ticked file, because ticks made while
                        // the box was off did not add to the total. For example, ticked files of
                        // 1,048,576 and 524,288 bytes give 1,572,864, which getFileSize shows as
                        // "1.50M".
                        FileSizeSum = 0;
                        for (String str : list) {
                            // strip the "file://" prefix
                            if (!TextUtils.isEmpty(str)) {
                                str = str.substring(7);
                            }
                            File f = new File(str);
                            FileSizeSum = FileSizeSum + f.length();
                        }
                        send_original.setText("原图" + "(" + getFileSize(FileSizeSum) + ")");
                    } else {
                        send_original.setText("原图");
                    }
                } else {
                    send_original.setTextColor(0xffa6a6a6);
                    send_original.setText("原图");
                }
            }
        });
    }

    public void cancelSelect() {
        list.clear();
        mSelectMap.clear();

        // list was just cleared, so the label reads zero.
        this.tv_send.setText("发送(" + list.size() + ")");

        // unchecking a box fires its listener, which removes the entry from checkBoxMap
        while (checkBoxMap.entrySet().iterator().hasNext()) {
            Map.Entry<String, CheckBox> check = checkBoxMap.entrySet().iterator().next();
            check.getValue().setChecked(false);
        }
        // rows drawn again since a box was ticked hold other boxes: redraw them unticked
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated for every position, so its checkbox carries no leftover listener
        // when its checked state is set below.
        final View view = View.inflate(context, R.layout.local_album_item, null);
        final ViewHolder holder = new ViewHolder();
        holder.image = (ImageView) view.findViewById(R.id.iv_image);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        view.setTag(holder);

        ImageLoader.getInstance().displayImage(images.get(position), holder.image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The checkbox appears only after the image loads. A failed load hides it, which
                // also stops a tap from opening the detail screen.
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
        });

        // The checked state is set before the listener is attached, so restoring a ticked row does
        // not count it a second time.
        holder.checkBox.setChecked(checkBoxMap.containsKey(images.get(position)));

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                Logger.e("", "onCheckedChangedonCheckedChanged");
                if (isChecked) {
                    // Selection is capped at three. A fourth tick shows a toast and unticks the
                    // box, which fires this listener again with isChecked false.
                    if (list.size() >= 3) {
                        Toast.makeText(context, "目前图片最大发送个数为3个", Toast.LENGTH_SHORT).show();
                        holder.checkBox.setChecked(!isChecked);
                        return;
                    }
                    list.add(images.get(position));
                    checkBoxMap.put(images.get(position), holder.checkBox);
                    String str = images.get(position);
                    if (send_original.isChecked() && !TextUtils.isEmpty(str)) {
                        str = str.substring(7);
                        File f = new File(str);
                        FileSizeSum = FileSizeSum + f.length();
                        send_original.setText("原图" + "(" + getFileSize(FileSizeSum) + ")");
                    }
                } else {
                    if (list.contains(images.get(position)))
                        list.remove(images.get(position));
                    // The size is subtracted only when the URI really was ticked. The untick that
                    // reverts a rejected fourth tick finds no entry, so FileSizeSum stays the
                    // same.
                    boolean removed = checkBoxMap.remove(images.get(position)) != null;
                    String str = images.get(position);
                    if (removed && send_original.isChecked() && !TextUtils.isEmpty(str)) {
                        str = str.substring(7);
                        File f = new File(str);
                        FileSizeSum = FileSizeSum - f.length();
                        // With nothing left ticked, the label drops the size part.
                        if (list.size() != 0) {
                            send_original.setText("原图" + "(" + getFileSize(FileSizeSum) + ")");
                        } else {
                            send_original.setText("原图");
                        }
                    }
                }
                tv_send.setText("发送(" + list.size() + ")");
                // Pulses the checkbox on every change unless mSelectMap marks this URI true.
                if (!(mSelectMap.containsKey(images.get(position)) && mSelectMap.get(images.get(position)))) {
                    addAnimation(holder.checkBox);
                }
            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isShown is true only when the checkbox, made visible after a successful load,
                // and all its ancestors are visible.
                if (holder.checkBox.isShown()) {
                    final Intent intent = new Intent(context, SpaceImageDetailActivity.class);
                    intent.putExtra("url", images.get(position));
                    int[] location = new int[2];
                    holder.image.getLocationOnScreen(location);
                    // The detail screen receives the thumbnail's on-screen position and size along
                    // with its URL.
                    intent.putExtra("locationX", location[0]);
                    intent.putExtra("locationY", location[1]);
                    intent.putExtra("width", holder.image.getWidth());
                    intent.putExtra("height", holder.image.getHeight());
                    // context must be an Activity, because after starting the screen it is cast to
                    // one to turn off the default transition.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(0, 0);
                }
            }
        });

        return view;
    }

    /**
     * Returns the live list rather than a copy, so later ticks and cancelSelect show through to
     * the caller.
     */
    public List<String> getSelectItems() {
        return list;
    }

    private void addAnimation(View view) {
        // Fourteen scale steps played over 150 ms: the box starts at half size, grows past full
        // size to 1.3 and settles back to 1.
        float[] vaules = new float[]{0.5f, 0.6f, 0.7f, 0.8f,
                0.9f, 1f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f,
                1.15f, 1.1f, 1f};
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", vaules),
                ObjectAnimator.ofFloat(view, "scaleY", vaules));
        set.setDuration(150);
        set.start();
    }

    /**
     * Divides by 1024 while the value is above 1024, up to G, and formats with two decimals. For
     * example, 2048 gives "2.00k", while exactly 1024 stays "1024.00B".
     */
    private String getFileSize(float FileSize) {
        String Filesize = String.valueOf(String.format("%.2f", FileSize)) + "B";
        if (FileSize > 1024) {
            FileSize = (float) (FileSize / 1024.0);
            Filesize = String.valueOf(String.format("%.2f", FileSize)) + "k";
        }
        if (FileSize > 1024) {
            FileSize = (float) (FileSize / 1024.0);
            Filesize = String.valueOf(String.format("%.2f", FileSize)) + "M";
        }
        if (FileSize > 1024) {
            FileSize = (float) (FileSize / 1024.0);
            Filesize = String.valueOf(String.format("%.2f", FileSize)) + "G";
        }
        return Filesize;
    }

    static class ViewHolder {
        public ImageView image;
        public CheckBox checkBox;
    }

}
