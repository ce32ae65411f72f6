/*
 * Shows the image paths passed in under "images" in a grid whose adapter tracks the selection,
 * then hands the selection back. The send button sets result code 1 with the chosen list and the
 * send_original checkbox state under "isCilek", which LocalAlbumActivity forwards to its own
 * caller. Cancel asks the adapter to clear the selection.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.adapter.LocalAlbumItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class LocalImageActivity extends Activity {
	
	private GridView gv_image;
	private ArrayList<String> images;
	private RelativeLayout top;
	private TextView tv_send, cancel_select;
	private Context context = this;
	private LocalAlbumItemAdapter adapter;
	private CheckBox send_original;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_image);

		images = getIntent().getStringArrayListExtra("images");
		gv_image = (GridView) findViewById(R.id.gv_image);
		top = (RelativeLayout) findViewById(R.id.top);
		tv_send = (TextView) findViewById(R.id.tv_send);
		cancel_select = (TextView) findViewById(R.id.cancel_select);
		send_original = (CheckBox) findViewById(R.id.send_original);

		adapter = new LocalAlbumItemAdapter(this, images, tv_send, send_original);
		top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing without setResult returns RESULT_CANCELED, which the album screen
				// ignores.
				finish();
			}
		}); 
		cancel_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				adapter.cancelSelect();
			}
		});
		
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				List<String> selectItems = adapter.getSelectItems();
				// An empty selection only shows a toast, and the screen stays open.
				if (selectItems.size() > 0) {
					Intent data = new Intent();
					data.putStringArrayListExtra("images", (ArrayList<String>) selectItems);
					data.putExtra("isCilek", send_original.isChecked());
					setResult(1, data);
					finish();
				} else {
					Toast.makeText(context,  "您没有选中图片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The adapter is attached after the listeners that call it are set up.
		gv_image.setAdapter(adapter);
	}
}
