/*
 * First step of password recovery. It requests a verification code for a user name and phone
 * number, then checks the typed code with the server. When the check passes, it opens
 * ForgetSetPassActivity carrying the phone, the user name and the code. The Get Code button first
 * runs the local checks in getVerificationCode, and only then does getVerificationCodes post the
 * request. The TimeCount bound to that button starts only when the server returns errcode 0. The
 * activity stores itself in a static field so the next screen can finish it after the password has
 * been changed.
 */
package com.daltedor.huosuda_user.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.utils.PhoneNumberUtils;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.TimeCount;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener {

    private EditText user_name;
    private EditText phone;
    private EditText verification_code;

    private Button getVerificationCode, next;

    /**
     * Last result code of the code request, written only in getVerificationCodes and not read
     * anywhere else in this class.
     */
    private int errcode = -1;

    private TimeCount time;
    /**
     * Assigned in onCreate. ForgetSetPassActivity calls finish on it after a successful password
     * change.
     */
    public static ForgetPassWordActivity forgetPassWordActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getToolbarTitle().setText("忘记密码");
        forgetPassWordActivity = this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pass_word;
    }

    @Override
    protected void initView() {
        user_name = (EditText) findViewById(R.id.user_name);
        phone = (EditText) findViewById(R.id.phone);
        verification_code = (EditText) findViewById(R.id.verification_code);

        getVerificationCode = (Button) findViewById(R.id.getVerificationCode);
        next = (Button) findViewById(R.id.next);

        getVerificationCode.setOnClickListener(this);
        next.setOnClickListener(this);

        // Built with 60 * 1000, 1000 and the code button. It is started in getVerificationCodes
        // and stopped in nextClick.
        time = new TimeCount(60 * 1000, 1000, getVerificationCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getVerificationCode:
                getVerificationCode(phone.getText().toString(), user_name.getText().toString());
                break;

            case R.id.next:
                nextClick();
                break;
        }
    }

    /**
     * Only the phone and code fields are required here; the user name is not checked. The timer is
     * stopped before the server check runs, so it stops even if the code is later rejected.
     */
    private void nextClick() {
        if (TextUtils.isEmpty(phone.getText().toString())) {
            Prompt.show("请填写手机号码");
        } else if (TextUtils.isEmpty(verification_code.getText().toString())) {
            Prompt.show("请填写验证码");
        } else {
            time.stopCountDownTimer(time);
            goSetPassWordView(phone.getText().toString(), verification_code.getText().toString());
        }
    }

    private void goSetPassWordView(String phone, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("verifyCode", code);

        JSONObject paramsJsonObject =new JSONObject(params);

        // Only phone and verifyCode are sent for the check. The user name is read from its box
        // only later, when the next screen is opened.
        OkGo.<Object>post("https://www.courier.example/customer/security/custmercheckcode").upJson(paramsJsonObject)
                .execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            // The extra keys "phone", "userName" and "verifycode" must match the
                            // keys ForgetSetPassActivity reads. Any other errcode shows the
                            // server's message, and a parse exception is ignored without a prompt.
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                Intent intent = new Intent(ForgetPassWordActivity.this, ForgetSetPassActivity.class);
                                intent.putExtra("phone", phone);
                                intent.putExtra("userName", user_name.getText().toString());
                                intent.putExtra("verifycode", code);
                                startActivity(intent);
                            } else {
                                Prompt.show(jsonObject.optString("message"));
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        Prompt.show("网络错误");
                    }
                });
    }

    /**
     * Checks run in order: the user name is not empty, the phone is not empty, then the phone
     * passes isMobile. The first failure prompts and stops, and only input passing all three
     * reaches the request.
     */
    public void getVerificationCode(String phone, String username) {
        boolean verify;
        if (TextUtils.isEmpty(username)) {
            Prompt.show("用户名不能为空！");
        } else {
            if (TextUtils.isEmpty(phone)) {
                Prompt.show("手机号码不能为空！");
            } else {
                verify = PhoneNumberUtils.getInstance().isMobile(phone);
                if (!verify) {
                    Prompt.show("您输入的手机号码不正确！");
                } else {
                    getVerificationCodes(phone, username);
                }
            }
        }
    }

    public void getVerificationCodes(String phone, String userName) {
        Map<String, String> params = new HashMap<>();
        params.put("phone",phone);
        params.put("userName",userName);

        JSONObject paramsJsonObject =new JSONObject(params);

        OkGo.<Object>post("https://www.courier.example/customer/security/custmergetcode").upJson(paramsJsonObject)
                .execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            Log.i("jsonObjectToString",jsonObject.toString());
                            // errcode defaults to -1 when missing. Code 0 starts the timer, 112
                            // and 102 get their own prompts, and any other code shows nothing.
                            errcode = jsonObject.optInt("errcode", -1);
                            Log.i("errCode1231",errcode+"");
                            if(errcode == 0){
                                time.start();
                                Prompt.show("获取验证码成功");
                            } else if (errcode == 112){
                                Prompt.show("手机号不匹配");
                            } else if(errcode == 102){
                                Prompt.show("用户不存在");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        Prompt.show("网络错误");
                    }
                });
    }
}
