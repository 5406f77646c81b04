/*
 * Last step of password recovery. It validates a new password typed twice, then posts it together
 * with the phone, user name and verification code passed in the launching intent. On errcode 0 it
 * finishes itself and the ForgetPassWordActivity held in that class's static field.
 */
package com.daltedor.huosuda_user.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.utils.PassWordUtils;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.Sha256Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetSetPassActivity extends BaseActivity {

    private EditText new_password;
    private EditText sure_password;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getToolbarTitle().setText("设置密码");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.content_froget_set_pass;
    }

    @Override
    protected void initView() {
        new_password = (EditText) findViewById(R.id.new_password);
        sure_password = (EditText) findViewById(R.id.sure_password);

        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when verify returns true. verify shows its own prompt
                // on failure.
                if (verify())
                    post();
            }
        });
    }

    private void post() {
        // These extra keys are the ones ForgetPassWordActivity puts into the intent, including the
        // lowercase "verifycode".
        String phone = getIntent().getStringExtra("phone");
        String code = getIntent().getStringExtra("verifycode");
        String userName = getIntent().getStringExtra("userName");
        Map<String, String> params = new HashMap<>();
        params.put("verifyCode", code);
        params.put("phone", phone);
        // The new password is sent as the output of getSHA256StrJava applied to the typed text,
        // not as the raw text. userType is always "customer".
        params.put("newPassword", Sha256Utils.getInstance().getSHA256StrJava(new_password.getText().toString()));
        params.put("userType","customer");
        params.put("userName",userName);

        JSONObject paramsJsonObject =new JSONObject(params);

        // This callback overrides only onSuccess, so this class adds no prompt of its own when the
        // request fails.
        OkGo.<Object>post("https://www.courier.example/customer/security/custmerforgetcord").upJson(paramsJsonObject)
                .execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        // errcode 0 closes both this screen and the stored
                        // ForgetPassWordActivity; any other code shows the server's message.
                        try {
                            JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                finish();//修改密码
                                // This relies on the static field that ForgetPassWordActivity
                                // assigns in its onCreate.
                                ForgetPassWordActivity.forgetPassWordActivity.finish();//验证账号手机号
                                Prompt.show("修改成功!");
                            } else {
                                Prompt.show(jsonObject.optString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Checks run in order: both fields are filled, the length is between 6 and 16 inclusive, ispwd
     * accepts the password, and the two entries match. For example, a 5-character password gets
     * the length prompt and a 16-character one passes that step. ispwd is computed up front but
     * only consulted after the length check.
     */
    private boolean verify() {
        boolean ispwd;
        String passWord = new_password.getText().toString();
        String surePassWord = sure_password.getText().toString();

        ispwd = PassWordUtils.getInstance().ispwd(passWord);

        if (!TextUtils.isEmpty(passWord) && !TextUtils.isEmpty(surePassWord)) {
            if (passWord.length() >= 6 && passWord.length() <= 16) {
                if (!ispwd) {
                    Prompt.show("密码格式不正确,请重新输入");
                } else {
                    if (!passWord.equals(surePassWord)) {
                        Prompt.show("两次密码输入不一致");
                    } else {
                        return true;
                    }
                }
            } else {
                Prompt.show("密码由6~16位数字、字母或符号组成");
            }
        } else {
            Prompt.show("请填写信息");
        }
        return false;
    }
}
