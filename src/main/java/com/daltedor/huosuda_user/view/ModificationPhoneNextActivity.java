/*
 * Second step of changing the account's phone number: the user types a new number, asks for an SMS
 * code for it, and submits that code. On submit, the number and code go to a check endpoint first.
 * Only if that check answers errcode 0 is the change request posted, built from the old number and
 * plain password that the previous screen put into the Intent extras, with the password hashed by
 * SHA-256. A 60-second countdown on the get-code button starts when a code is requested, and stops
 * on submit and again after a passed check. After a successful change, the stored phone is updated
 * and both this screen and the first step are closed.
 */
package com.daltedor.huosuda_user.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.misc.UserAction;
import com.daltedor.huosuda_user.utils.PhoneNumberUtils;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.Sha256Utils;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.daltedor.huosuda_user.utils.TimeCount;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/***
 * 描述：修改手机号码  得到新手机号码
 */
public class ModificationPhoneNextActivity extends BaseActivity {
    //手机号码
    private EditText phone;
    //验证码
    private EditText verification_code;
    //确认修改
    private Button submit;
    //获取验证码
    private Button getVerificationCode;

    //倒计时
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("修改手机号码");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modificatiopn_phone_next;
    }

    @Override
    protected void initView() {
        phone = findViewById(R.id.phone);
        verification_code = findViewById(R.id.verification_code);
        submit = findViewById(R.id.submit);//提交
        getVerificationCode = findViewById(R.id.getVerificationCode);//获取验证码
        // 60000 ms in total with 1000 ms ticks gives a 60-second countdown that drives the
        // get-code button.
        time = new TimeCount(60000, 1000, getVerificationCode);//倒计时
        //确认事件
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The new number must pass the mobile-number check and must differ from the number
                // saved in preferences under "phone"; both failures show the same message.
                boolean isMobile = PhoneNumberUtils.getInstance()
                        .isMobile(phone.getText().toString());
                if (!isMobile) {
                    Prompt.show("您输入的手机号码不正确！");
                } else {
                    if (phone.getText().toString().equals(SharedPreferences.getInstance().getString("phone"))) {
                        Prompt.show("您输入的手机号码不正确！");
                    } else if (TextUtils.isEmpty(verification_code.getText().toString())) {
                        Prompt.show("请输入验证码！");
                    } else {
                        //关闭计时
                        time.stopCountDownTimer(time);
                        //验证验证码
                        checkVerificationCode(phone.getText().toString(), verification_code.getText().toString());
                    }
                }
            }
        });
        //获取验证码
        getVerificationCode.setOnClickListener(new View.OnClickListener() {
            // Requests a code for whatever is in the phone field, with the area code fixed to "86"
            // and the text taken as typed, without trimming.
            @Override
            public void onClick(View v) {
                //获取电话号码 国 号码
                getVerificationCode("86", phone.getText().toString());
            }
        });
    }

    /**
     * 获取验证码
     *
     * @param areaCode        国家区号
     * @param cellphoneNumber 新手机号码
     */
    public void getVerificationCode(String areaCode, String cellphoneNumber) {
        //校验电话号码
        if (TextUtils.isEmpty(cellphoneNumber)) {
            Prompt.show("请填写手机号...");
        } else {
            boolean isMobile = PhoneNumberUtils.getInstance()
                    .isMobile(cellphoneNumber);
            if (!isMobile) {
                Prompt.show("您输入的手机号码不正确！");
            } else {
                if (cellphoneNumber.equals(SharedPreferences.getInstance().getString("phone"))) {
                    Prompt.show("请输入新的手机号码！");
                } else {
                    // Reached only after the empty, format and same-as-current checks all pass in
                    // that order; the countdown starts first, then the code is requested for the
                    // new number.
                    time.start();
                    UserAction.getInstance().getVerificationCode(cellphoneNumber);
                }

            }
        }
    }

    /**
     * 验证验证码
     *
     * @param phone 新手机号码
     * @param code  验证码
     */
    private void checkVerificationCode(final String phone, final String code) {
        // Sends the new number and the typed code as a JSON body; the code is untrimmed here,
        // while changePhone later receives it trimmed.
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("verifyCode", code);
        JSONObject paramsJsonObject = new JSONObject(params);
        PostRequest postRequest = OkGo.post("https://www.delivery-app.example/customer/security/custmercheckcode");
        postRequest.upJson(paramsJsonObject)
                .execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        try {
                            Gson gson = new Gson();
                            // The callback body is turned back into JSON text with Gson and parsed
                            // again so fields can be read with optInt/optString; a missing errcode
                            // reads as -1 and counts as failure.
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                {
                                    // The "phone" and "password" extras come from
                                    // ModificatiopnPhoneActivity: the current number and the plain
                                    // password, which is hashed only here before it is sent.
                                    String oldPhone = getIntent().getStringExtra("phone");
                                    String verificationCode = verification_code.getText().toString().trim();
                                    String password = getIntent().getStringExtra("password");
                                    changePhone(oldPhone, phone, verificationCode, Sha256Utils.getInstance().getSHA256StrJava(password));
                                    //关闭计时
                                    time.stopCountDownTimer(time);
                                }
                            } else {
                                // A non-zero errcode shows the server's message; any exception
                                // while parsing is caught and nothing is shown.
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

    //修改手机号码
    private void changePhone(String phone, final String newPhone, String verificationCode, String password) {
        // Guards before posting: the old number from the extras must differ from the new one, and
        // a newPhone for which isPhone returns true stops here with the format message.
        if (phone.equals(newPhone)) {
            Prompt.show("请您输入新的电话号码！");
            return;
        } else if (PhoneNumberUtils.getInstance().isPhone(newPhone)) {
            Prompt.show("您输入的手机号码不正确！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The request is authorised by the saved token; password arrives already hashed from
        // checkVerificationCode.
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("newPhone", newPhone);
        params.put("password", password);
        params.put("verifyCode", verificationCode);
        JSONObject jsonObj = new JSONObject(params);
        PostRequest postRequest = OkGo.post("https://www.delivery-app.example/customer/security/customerchangephone");
        postRequest.upJson(jsonObj)
                .execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            Log.i("messageInfo789", jsonObject.toString());
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                Prompt.show("修改手机号码成功");
                                // Stores the new number so later same-number checks compare
                                // against it, then closes this screen and, through the static
                                // reference, the first step if that reference is set.
                                SharedPreferences.getInstance().setString("phone", newPhone);
                                finish();
                                if (ModificatiopnPhoneActivity.modificatiopnPhoneActivity != null) {
                                    ModificatiopnPhoneActivity.modificatiopnPhoneActivity.finish();
                                }
                            } else if (jsonObject.optInt("errcode", -1) == 105) {
                                Prompt.show("验证码有误或已过期");
                            } else if (jsonObject.optInt("errcode", -1) == 111) {
                                Prompt.show("该手机号已存在或已注册");
                            }
                        } catch (Throwable e) {
                            Log.e(TAG, "onSuccess: fail to change phone, e=", e);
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
     * Log tag for the failure path in changePhone's callback.
     */
    private static final String TAG = "ModificationPhoneNextAc";
}
