/*
 * Lets the signed-in customer change their password. The old, new and confirmation entries are
 * checked locally, and then the SHA-256 hashes of the old and new passwords are posted with the
 * stored token. verify must run before post, because verify is what copies the entries into the
 * fields and computes the new-password hash that post sends. On success, the new hash replaces the
 * "password" entry in preferences and the screen closes.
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
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModificationPassWordActivity extends BaseActivity {
    private EditText oldPsd;
    private EditText new_password;
    private EditText sure_password;
    private Button submit;
    /**
     * These four strings are filled by verify and read later by post and its callback, so they
     * hold the values from the most recent submit tap.
     */
    private String oldPassWord;
    private String passWord;
    private String passWord256;
    private String surePassWord;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("修改密码");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modification_pass_word;
    }

    @Override
    protected void initView() {
        oldPsd = findViewById(R.id.old_password);
        new_password = findViewById(R.id.new_password);
        sure_password = findViewById(R.id.sure_password);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when every local check passes; each failing check shows
                // its own prompt instead.
                if (verify()) {
                    post();
                }
            }
        });
    }

    private void post() {
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        // The old password is hashed here at send time, while the new one was already hashed in
        // verify.
        params.put("password", Sha256Utils.getInstance().getSHA256StrJava(oldPassWord));
        params.put("newPassword", passWord256);
        JSONObject paramsJsonObject = new JSONObject(params);
        PostRequest request = OkGo.post("https://www.courier-app.example/customer/security/custmermodifycode");
        request.upJson(paramsJsonObject)
                .execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        // A parse failure, or a rejection reply without "message", is caught and
                        // ends silently with the screen still open; there is no onError override
                        // here either.
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            int errcode = jsonObject.optInt("errcode", -1);
                            // A missing errcode defaults to -1 and is treated as a rejection.
                            if (errcode == 0) {
                                Prompt.show("修改成功");
                                // The stored value is the hash of the new password, not its plain
                                // text.
                                SharedPreferences.getInstance().setString("password", passWord256);
                                finish();
                            } else {
                                Prompt.show(jsonObject.get("message").toString());
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }


    /**
     * Checks run in a fixed order and only the first failure is reported; for example, a new
     * password "abc12" passes the empty check but stops at the 6–16 length rule.
     */
    private boolean verify() {
        boolean valid = false;
        oldPassWord = oldPsd.getText().toString();
        passWord = new_password.getText().toString();
        surePassWord = sure_password.getText().toString();
        // The hash is computed before any check, so it is already set, even for an empty entry, by
        // the time post reads it.
        passWord256 = Sha256Utils.getInstance().getSHA256StrJava(passWord);
        boolean ispwd = PassWordUtils.getInstance().ispwd(passWord);
        if (TextUtils.isEmpty(oldPassWord) || TextUtils.isEmpty(passWord) || TextUtils.isEmpty(surePassWord)) {
            Prompt.show("请填写信息");
        } else if (passWord.length() < 6 || passWord.length() > 16) {
            Prompt.show("密码由6~16位数字、字母或符号组成");
        } else if (!ispwd) {
            Prompt.show("密码格式不正确,请重新输入");
        } else if (!passWord.equals(surePassWord)) {
            Prompt.show("两次密码输入不一致");
        } else {
            valid = true;
        }
        return valid;
    }
}
