/*
 * First step of changing the phone number: shows the saved number and asks for the account
 * password, comparing its SHA-256 hash with the hash stored in preferences under "password". On a
 * match it opens ModificationPhoneNextActivity, passing the shown number and the plain password as
 * extras, and that screen hashes the password again for its request.
 */
package com.daltedor.huosuda_user.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.Sha256Utils;
import com.daltedor.huosuda_user.utils.SharedPreferences;

/***
 * 描述：修改手机号码
 */

public class ModificatiopnPhoneActivity extends BaseActivity {
    //旧手机号码
    private EditText phone;
    //旧密码
    private EditText password;
    //提交
    private Button submit;
    //当前页面实例
    public static ModificatiopnPhoneActivity modificatiopnPhoneActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("修改手机号码");
        // Keeps a static handle to this instance so the next step can finish it after a successful
        // change; nothing here clears it.
        modificatiopnPhoneActivity = this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modificatiopn_phone;
    }

    @Override
    protected void initView() {
        phone = findViewById(R.id.phone);
        phone.setText(SharedPreferences.getInstance().getString("phone"));
        password = findViewById(R.id.password);
        submit = findViewById(R.id.submit);
        //确认事件
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String psd = SharedPreferences.getInstance().getString("password");

                // An empty entry is rejected before hashing; otherwise only an exact hash match
                // proceeds.
                if (TextUtils.isEmpty(password.getText().toString()) || !psd.equals(Sha256Utils.getInstance().getSHA256StrJava(password.getText().toString()))) {
                    Prompt.show("您输入的密码有误， 请重新输入!");
                } else {
                    Intent intent = new Intent(ModificatiopnPhoneActivity.this,
                            ModificationPhoneNextActivity.class);
                    intent.putExtra("password", password.getText().toString());
                    intent.putExtra("phone", phone.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }
}
