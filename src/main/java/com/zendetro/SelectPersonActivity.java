/*
 * Shows the people passed in the "people" extra, lets the user tick several of them, filters them
 * by name or pinyin as text is typed, and sends the ticked ones to GroupChatMsgActivity. A tap
 * flips the checked flag on the TreeNode itself and adds it to or removes it from addPeople.
 * Because filtering builds sublists from the same node objects, ticks survive a change of filter.
 * Focusing or clicking the search box slides the top bar out of view; the first back press brings
 * it back instead of leaving. OK with at least one person both starts the chat screen and returns
 * the selection as result code 1 before finishing.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.adapter.SelectPersonAdapter;
import com.zendetro.domain.TreeNode;
import com.zendetro.ui.ClearEditText;
import com.zendetro.utils.CharacterParser;
import com.zendetro.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择联系人，选择跳转相应页面
 *
 */
public class SelectPersonActivity extends Activity implements View.OnClickListener{

    private ArrayList<TreeNode> people;       //接收传递过来的数据
    private ListView lv_select_person;          //展现数据
    private SelectPersonAdapter adapter;        //描述数据类
    /**
     * Holds the same TreeNode objects as people, in the order they were ticked; unticking removes
     * the object again with remove(Object).
     */
    private ArrayList<TreeNode> addPeople = new ArrayList<>();       //已选中的联系人
    private ImageView iv_back;                //返回
    private ImageView iv_add;                //确认数据
    private ClearEditText et_key;           //关键字
    private RelativeLayout rl_select_top;       //提取顶部布局
    private TextView tv_no_data;                //无数据提示
    private LinearLayout ll_container ;
    private RelativeLayout rl_layout;


    /**
     * Converts a name to its pinyin spelling, which filterData uses for prefix matching.
     */
    private CharacterParser parser = CharacterParser.getInstance();

    /**
     * 按拼音排序的比较器
     */

    private PinyinComparator pinyinComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_person_view);
        pinyinComparator = new PinyinComparator();
        people = (ArrayList<TreeNode>) getIntent().getSerializableExtra("people");

        //如果不进行初始化,就算值有,实例化出来也是为空
        rl_select_top = (RelativeLayout) findViewById(R.id.rl_select_top);
        ll_container  = (LinearLayout) findViewById(R.id.ll_container);
        lv_select_person = (ListView) findViewById(R.id.lv_select);
        et_key        = (ClearEditText) findViewById(R.id.et_key);
        iv_back       = (ImageView) findViewById(R.id.iv_back);
        iv_add        = (ImageView) findViewById(R.id.iv_add);
        tv_no_data    = (TextView)  findViewById(R.id.tv_no_data);
        rl_layout     = (RelativeLayout) findViewById(R.id.rl_layout);

        //给listView设置数据
        adapter = new SelectPersonAdapter(SelectPersonActivity.this,people);
        lv_select_person.setAdapter(adapter);

        //id获取完毕,再去控制滑动和获取输入框焦点
        iv_add.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        //设置 editView 获得焦点时的监听
        et_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // hasFocus is not checked, so the top bar is hidden both when the box gains focus and
            // when it loses it.
            public void onFocusChange(View v, boolean hasFocus) {
                startHiddenTranslate();
            }
        });

        // A click on a box that already has focus fires no focus change, so this listener covers
        // that case.
        et_key.setOnClickListener(this);

        //设置listView的点击事件
        lv_select_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TreeNode treeNode = (TreeNode)lv_select_person.getItemAtPosition(position);
                //点击过得选择框,设置成未点击的状态
                treeNode.setChecked(!treeNode.isChecked());
                //刷新adapter
                adapter.notifyDataSetChanged();
                // The list is refreshed before addPeople is updated; a node is added only when the
                // flip made it checked, so repeated taps toggle it in and out.
                if(treeNode.isChecked()){
                    addPeople.add(treeNode);
                }else{
                    addPeople.remove(treeNode);
                }
            }
        });


        //添加输入框的监听事件
        et_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void startHiddenTranslate (){
        //控制选择布局的动画.顶部移出屏幕
        TranslateAnimation topTranslate = new TranslateAnimation(0.0f, 0.0f, rl_select_top.getY(), -rl_select_top.getHeight());
        topTranslate.setDuration(500);
        topTranslate.setFillAfter(true);
        rl_select_top.setAnimation(topTranslate);
        rl_select_top.setVisibility(View.GONE);

        //设置主布局的移动动画,上移 从 到 (float fromYDelta, float toYDelta)
        TranslateAnimation translate = new TranslateAnimation(0.0f, 0.0f, ll_container.getY(), 0.0f);
        translate.setDuration(500);
        translate.setFillAfter(true);
        ll_container.setAnimation(translate);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果 顶部布局已经不见了,再去操作显示到屏幕
        if(keyCode == KeyEvent.KEYCODE_BACK && !rl_select_top.isShown()){
            //下移
            TranslateAnimation topTranslate = new TranslateAnimation(0.0f, 0.0f, -rl_select_top.getHeight(), 0.0f);
            topTranslate.setDuration(1);
            topTranslate.setFillAfter(true);
            rl_select_top.setAnimation(topTranslate);
            rl_select_top.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void filterData(String key) {
        // An empty key shows the full people list again and hides the no-data label.
        if(!TextUtils.isEmpty(key)){
            List<TreeNode> filterData = new ArrayList<>();
            //遍历
            for (TreeNode bean : people) {
                //查询到的内容,表示查询得到
                if(bean.getName().indexOf(key) != -1 || (parser.getSelling(bean.getName())).startsWith(key) || (bean.getName()).startsWith(key)){
                    filterData.add(bean);
                }
            }
            // Matches are sorted by pinyin before display, and the no-data label shows only when
            // none matched.
            Collections.sort(filterData,pinyinComparator);//排序
            adapter.refreshData(filterData);
            if(filterData.size() == 0){
                tv_no_data.setVisibility(View.VISIBLE);
            }else{
                tv_no_data.setVisibility(View.GONE);
            }
        }else{
            adapter.refreshData(people);
            tv_no_data.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放列表数据
        people.clear();
        people=null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                // With no one ticked, a reminder toast is shown and the break keeps the user on
                // this screen.
                if(addPeople.size() > 0){
                    Intent intent = new Intent(this,GroupChatMsgActivity.class);
                    intent.putExtra("person", addPeople);
                    startActivity(intent);
                }else{
                    Toast.makeText(SelectPersonActivity.this, getResources().getString(R.string.reminder_no_select), Toast.LENGTH_SHORT).show();
                    break;// 没选人时留在本页
                }
                // Result code 1 carries addPeople back to the caller after GroupChatMsgActivity
                // was started.
                Intent intent = new Intent();
                intent.putExtra("person",addPeople);
                setResult(1,intent);
                // Finishing after setting the result delivers addPeople to the caller with result
                // code 1.
                finish();
                break;
            case R.id.et_key:
                startHiddenTranslate();
                break;

            default:
                break;
        }
    }
}
