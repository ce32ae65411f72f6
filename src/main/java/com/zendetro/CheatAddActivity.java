/*
 * Lets the user edit the note attached to a contact node passed in through the launching Intent,
 * then saves it to the server. onCreate reads the "node" extra before initView, which prefills the
 * text field with the node's current note. Tapping confirm makes sure a user id is loaded and
 * builds an MD5 signature. Only when the text differs from the stored note does it send the note
 * through Retrofit while a progress dialog shows. The asynchronous callback dismisses that dialog
 * and maps the JSON "result" code to a toast; on success it returns result code 103 to the caller
 * and closes.
 */
package com.zendetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.db.dao.LoginDao;
import com.zendetro.domain.TreeNode;
import com.zendetro.retrofit.ClientService;
import com.zendetro.retrofit.LinkCTService;
import com.zendetro.utils.MD5CriUtil;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 添加备注
 */
public class CheatAddActivity extends Activity implements View.OnClickListener {


    private TextView tv_group_management_cancel;
    private TextView tv_group_management_determine;
    private EditText et_cheat;
    private String id;
    private Dialog dialog;
    /**
     * The contact being edited; its id feeds both the request and the signature, and its note is
     * both the prefill and the baseline for detecting a change.
     */
    private TreeNode node;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Must be read before initView, which dereferences node.
        node = (TreeNode) getIntent().getSerializableExtra("node");
        setContentView(R.layout.activity_cheat_add);
        initView();
    }

    private void initView() {
        // initialize
        et_cheat = (EditText) findViewById(R.id.et_cheat);
        tv_group_management_cancel = (TextView) findViewById(R.id.tv_group_management_cancel);
        tv_group_management_determine = (TextView) findViewById(R.id.tv_group_management_determine);


        // set monitor
        tv_group_management_cancel.setOnClickListener(this);
        tv_group_management_determine.setOnClickListener(this);

        // A null note leaves the field empty instead of showing any text.
        if (node.getCheat()!=null) {
            et_cheat.setText(node.getCheat());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_group_management_cancel:
                finish();
                break;
            case R.id.tv_group_management_determine:

                // When the static user id is empty, LoginDao's findUserId is called before the id
                // is used in the signature and the request.
                if (TextUtils.isEmpty(UserInfo.userId)) {
                    LoginDao loginDao = new LoginDao(getApplicationContext());
                    loginDao.findUserId();
                }

                // 获取修改的备注
                String note = et_cheat.getText().toString();
                // The signature input joins contact id, user id and a fixed key in that order,
                // e.g. contactId=5&userId=12&signKey=..., and the MD5 hex of it is uppercased.
                String signSource = "contactId=" + node.getId() + "&userId=" + UserInfo.userId + "&signKey=" + "SIGN_KEY_PLACEHOLDER";
                String sign = MD5CriUtil.md5(signSource).toUpperCase();

                // 判断该备注是为了修改
                if (!note.equals(node.getCheat()))
                {
                    dialog = ViewUtils.createDialog(CheatAddActivity.this, "正在保存。。。");

                    dialog.show();

                    // 修改备注
                    ClientService mService = LinkCTService.createRetrofitService(ClientService.class);
                    // The contact id is parsed to int and the user id to long, and the password is
                    // passed through generatePassword rather than sent as stored.
                    Call<String> call = mService.updateContactNote(Integer.parseInt(node.getId()), Long.parseLong(UserInfo.userId), MD5CriUtil.generatePassword(UserInfo.password), note, sign);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable throwable) {

                            // On a network failure the dialog is dismissed before the toast, so
                            // the user can tap confirm again.
                            dialog.dismiss();

                            Toast.makeText(getApplicationContext(), "修改失败，请检查网络", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                            dialog.dismiss();

                            // A null body gets the same message as a server-reported failure.
                            if (response.body() == null) {
                                Toast.makeText(getApplicationContext(), "修改失败，请联系管理员", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            try {
                                JSONObject backObject = new JSONObject(response.body().toString());

                                // Result 0 means failure, 1 success and 2 no permission; any other
                                // value only dismisses the dialog and shows no message.
                                int type = backObject.getInt("result");

                                switch (type) {
                                    case 0:
                                        Toast.makeText(getApplicationContext(), "修改失败，请联系管理员", Toast.LENGTH_SHORT).show();

                                        break;
                                    case 1:
                                        // 返回上一个Activity
                                        setResult(103);
                                        finish();

                                        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();

                                        break;
                                    case 2:
                                        Toast.makeText(getApplicationContext(), "没有权限修改", Toast.LENGTH_SHORT).show();

                                        break;
                                }


                            } catch (JSONException e) {
                                // Malformed JSON or a missing "result" key lands here and shows
                                // the generic failure toast.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "修改失败，请联系管理员", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }

                break;
            default:
                break;
        }
    }
}
