/*
 * Shows people as TreeNode rows grouped under letter headers, implementing SectionIndexer with the
 * character code of each node's first sort letter as the section index. getView builds each row:
 * name, id, parent department (or the company in UserInfo when there is no parent), and an avatar
 * fetched by ImageLoader with a drawable fallback chosen by sex. A letter header appears only on
 * the first row of its section. The info button opens one of two activities depending on status.
 * refreshData swaps in the caller's list reference and notifies the view.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendetro.NameCardActivity;
import com.zendetro.R;
import com.zendetro.StructureInfoActivity1;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.Server;
import com.zendetro.utils.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * 主要用于联系人显示.
 */
public class StructureSelectPersonAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<TreeNode> nodes;
    private int status;// 0 表示 联系人列表 1 表示 名片本

    public StructureSelectPersonAdapter(Context context, List<TreeNode> nodes, int status) {
        this.context = context;
        this.nodes = nodes;
        this.status = status;

    }

    /**
     * 刷新数据
     *
     * @param nodes
     */
    public void refreshData(List<TreeNode> nodes) {
        // The list is replaced by reference, not copied, so later changes the caller makes to it
        // show up here after the next notify.
        this.nodes = null;
        this.nodes = nodes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return nodes.size();
    }

    public List<TreeNode> getNodes() {
        return nodes;

    }

    @Override
    public Object getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call with convertView unused, so the views and click
        // listener are rebuilt each time a row is shown.
        View view = View.inflate(context, R.layout.structure_select_person_adapter_view, null);
        LinearLayout ll_letter = (LinearLayout) view.findViewById(R.id.ll_letter);
        TextView tv_letter = (TextView) view.findViewById(R.id.tv_letter);

        TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
        final ImageView iv_face = (ImageView) view.findViewById(R.id.iv_face);
        TextView tv_select_name = (TextView) view.findViewById(R.id.tv_select_name);
        TextView tv_select_department = (TextView) view.findViewById(R.id.tv_select_department);
        ImageView iv_sms = (ImageView) view.findViewById(R.id.iv_sms);
        ImageView iv_sip = (ImageView) view.findViewById(R.id.iv_sip);
        ImageView iv_call = (ImageView) view.findViewById(R.id.iv_call);
        ImageView iv_info = (ImageView) view.findViewById(R.id.iv_info);
        tv_no.setVisibility(View.VISIBLE);
        final TreeNode node = nodes.get(position);

        tv_select_name.setText(node.getName());
        tv_no.setText("(" + node.getId() + ")");
        if (node.getParentNode() != null) {
            tv_select_department.setText(node.getParentNode().getName());
        } else {
            tv_select_department.setText(UserInfo.company);
        }
        // A null avatar or the value "-1" skips the network fetch. Otherwise the URL is
        // Server.HTTP + "/otm/avator/" + avatar. If loading fails, sex 1 gets the male drawable
        // and any other value gets the female one.
        if (node.getAvatar() != null && !node.getAvatar().equals("-1")) {
            ImageLoader.getInstance().displayImage(Server.HTTP + "/otm/avator/" + node.getAvatar(), iv_face, new
                    ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {

                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            if (node.getSex() == 1) {
                                iv_face.setImageResource(com.zendetro.R.drawable.male);
                            } else {
                                iv_face.setImageResource(R.drawable.female);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {

                        }
                    });
        } else if (node.getSex() == 0) {
            iv_face.setImageResource(R.drawable.female);
        } else {
            iv_face.setImageResource(com.zendetro.R.drawable.male);
        }
        // The section is a char code: a sort letter starting with 'B' gives 66.
        // getPositionForSection then finds the first row whose uppercased first char is 'B', and
        // only that row shows the header.
        int section = getSectionForPosition(position);
        // 只在该首字母的第一项显示字母
        if (position == getPositionForSection(section)) {
            ll_letter.setVisibility(View.VISIBLE);
            tv_letter.setText(node.getSortLetters());
        } else {
            ll_letter.setVisibility(View.GONE);
        }
        // The listener captures this row's final node. A status other than 0 or 1 makes the click
        // do nothing. putExtra with an object requires TreeNode to be Serializable or Parcelable.
        iv_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 联系人列表 跳转到 联系人信息界面
                if (status == 0) {
                    Intent intent = new Intent(context, StructureInfoActivity1.class);
                    intent.putExtra("node", node);
                    context.startActivity(intent);
                    //名片本列表,跳转到名片界面
                } else if (status == 1) {
                    Intent intent = new Intent(context, NameCardActivity.class);
                    intent.putExtra("node", node);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public Object[] getSections() {
        // No section array is supplied, because section indices here are raw char codes rather
        // than indexes into an array.
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // A linear scan from the top, run once per displayed row. It returns -1 when no match
        // exists. An empty sort string makes charAt(0) throw.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = nodes.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Unlike getPositionForSection, this does not uppercase, so a row whose sort letter is
        // lowercase never matches its own section and shows no header.
        return nodes.get(position).getSortLetters().charAt(0);
    }

}
