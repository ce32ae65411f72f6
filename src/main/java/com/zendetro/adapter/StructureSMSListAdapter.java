/*
 * Backs a ListView of SMS entries. The adapter keeps the ArrayList handed to its constructor
 * as-is, without copying it, so getMessage returns the very list being drawn. Callers change it
 * through the add and refresh methods, and each of these notifies the view and usually scrolls it
 * with lv.setSelection. Every row is built afresh: the message type picks an incoming or an
 * outgoing layout. Incoming rows compare the sender with the node's mobile to choose an icon, and
 * outgoing rows map their state string to a status icon.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.domain.SMSBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package com.zendetro.adapter
 * @Description: 组织短信列表
 */
public class StructureSMSListAdapter extends BaseAdapter {
    private ArrayList<SMSBean> list;
    private ListView lv;
    private TreeNode node;
    private Context context;

    public StructureSMSListAdapter(Context context, ArrayList<SMSBean> list, ListView lv, TreeNode node) {
        this.context = context;
        this.list = list;
        this.lv = lv;
        this.node = node;

    }

    /**
     * Clears and then copies, so passing this adapter's own list (for example, the one from
     * getMessage) empties it and nothing is copied back. The scroll then targets the last row,
     * getCount() - 1, which is -1 when the list is empty.
     */
    public void refreshAdapter(ArrayList<SMSBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
        lv.setSelection(getCount() - 1);
    }

    public void add(SMSBean smsBean) {
        this.list.add(smsBean);
        refreshAdapter();
    }

    /**
     * Appends without notifying, so the caller must follow with notifyDataSetChanged or a refresh
     * call before the ListView next reads rows.
     */
    public void addNew1(SMSBean smsBean) {
        this.list.add(smsBean);
    }

    public void addNew(SMSBean smsBean) {
        this.list.add(smsBean);
        notifyDataSetChanged();
    }

    public void addFirst(List<SMSBean> list) {
        this.list.addAll(0, list);
        notifyDataSetChanged();
        lv.setSelection(0);
    }

    /**
     * After n older items are prepended, the row that used to be first sits at index n, so
     * selecting n keeps it at the top. For example, prepending 3 to 10 puts the old first row at
     * position 3.
     */
    public void addFirstNew(List<SMSBean> list) {
        this.list.addAll(0, list);
        notifyDataSetChanged();
        lv.setSelection(list.size());
    }

    public void addAll(List<SMSBean> list) {
        this.list.clear();
        this.list.addAll(list);
        refreshAdapter();
    }

    /**
     * Selects the size of the argument, not of the whole list: appending 5 items to 20 selects row
     * 5.
     */
    public void addAllNew(List<SMSBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
        lv.setSelection(list.size());
    }

    /**
     * The selection is posted so that it runs after the layout pass that notifyDataSetChanged
     * schedules. getCount() is read when the runnable runs, not when the call is made.
     */
    public void refreshAdapter() {
        notifyDataSetChanged();
        lv.post(new Runnable() {

            @Override
            public void run() {
                lv.setSelection(getCount());
            }
        });
    }

    public ArrayList<SMSBean> getMessage() {
        return list;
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
        // The id is just the position, so ids shift whenever items are inserted at the front.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SMSBean sms = list.get(position);
        // convertView is ignored, so every call inflates a new row.
        View view = null;
        switch (sms.getType()) {
            // 1是收到的
            case 1: {
                view = View.inflate(context, R.layout.structure_sms_from_adapter, null);
                ImageView iv_sms_from_phone = (ImageView) view.findViewById(R.id.sms_from_phone);
                // Exact string equality between the sender address and the node's mobile decides
                // which of the two phone drawables is used.
                if (sms.getAddress().equals(node.getMobile())) {
                    iv_sms_from_phone.setBackgroundResource(R.drawable.sms_send_phone1);
                } else {
                    iv_sms_from_phone.setBackgroundResource(R.drawable.sms_send_phone2);
                }
                break;
            }
            // 2是发出的
            case 2:
                view = View.inflate(context, R.layout.structure_sms_send_adapter, null);
                break;
        }

        TextView tv_sms_content = (TextView) view.findViewById(R.id.tv_sms_content);
        TextView tv_sms_time = (TextView) view.findViewById(R.id.tv_sms_time);
        ImageView iv_state = (ImageView) view.findViewById(R.id.iv_state);
        tv_sms_content.setText(sms.getContent());
        // The stored date goes through TimeUtils.convertMillisecondNew, is parsed as a long and is
        // then formatted. parseLong throws NumberFormatException if the converted text is not a
        // whole number.
        tv_sms_time.setText(TimeUtils.formatDate(Long.parseLong(TimeUtils.convertMillisecondNew(sms.getDate()))));
        // A status icon is set only for outgoing messages with a non-empty state: "0" gives the
        // sent drawable, "2" the failed one and "1" the no-service one. Any other value leaves the
        // layout's default image.
        if (!TextUtils.isEmpty(sms.getState())) {
            if (sms.getType() == 2) {
                if ("0".equals(sms.getState())) {
                    iv_state.setImageResource(R.drawable.contact_messagestate_sent_xhdpi);
                } else if ("2".equals(sms.getState())) {
                    iv_state.setImageResource(R.drawable.contact_newsstate_failed_xhdpi);
                } else if ("1".equals(sms.getState())) {
                    iv_state.setImageResource(R.drawable.contact_messagestate_noservice_xhdpi);
                }
            }
        }
        return view;
    }

}
