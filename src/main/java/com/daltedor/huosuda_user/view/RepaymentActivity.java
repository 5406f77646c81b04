/*
 * Lets the user enter a repayment amount, pick one of three payment channels and start the
 * payment. The amount from the launching intent prefills the input. A TextWatcher keeps the input
 * to at most two decimals and mirrors it into the pay TextView, and pay reads that TextView,
 * validates it and posts the order to the server. The server's result goes to the chosen channel:
 * IWXAPI.sendReq for type 0, PayTask on a worker thread reporting through mHandler for type 1, and
 * UPPayAssistEx for type 2, whose outcome arrives in onActivityResult. A confirmed success stores
 * "deposited" as true and closes the screen.
 */
package com.daltedor.huosuda_user.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.alipay.AuthResult;
import com.daltedor.huosuda_user.alipay.PayResult;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.utils.MoneyUtils;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.daltedor.huosuda_user.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RepaymentActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton wxPay;
    private RadioButton aPay;
    private RadioButton unionPay;
    private TextView pay_money;
    private TextView pay;
    private EditText input_money;
    private Button submit;
    /**
     * Shown while the order request is in flight; it is dismissed on both success and error.
     */
    private CustomProgressDialog dialog;
    private IWXAPI api;
    /**
     * Selected channel, 0, 1 or 2, matching the wxpay, apay and union radio buttons; it is sent to
     * the server as repayWay.
     */
    private int payType = 0;
    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries a PayTask result map and SDK_AUTH_FLAG an
     * authorization result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private final String mMode = "00";//正式环境

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("立即还款");
        String pay_moneyString = getIntent().getStringExtra("money");
        // The same extra fills both the yen-prefixed display and the editable amount, so the user
        // starts from the full amount and can change it.
        setViewText(pay_moneyString, pay_moneyString);
        // Kept for the activity's lifetime because pay later uses it to check the app is installed
        // and to send the request.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        dialog = new CustomProgressDialog(this, "", R.drawable.frame);

    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_deposit;
    }

    @Override
    protected void initView() {
        input_money = (EditText) findViewById(R.id.input_money);
        wxPay = (RadioButton) findViewById(R.id.wxpay);
        aPay = (RadioButton) findViewById(R.id.apay);
        unionPay = (RadioButton) findViewById(R.id.union);
        pay_money = (TextView) findViewById(R.id.pay_money);
        pay = (TextView) findViewById(R.id.pay);
        submit = (Button) findViewById(R.id.submit);
        wxPay.setOnClickListener(this);
        aPay.setOnClickListener(this);
        unionPay.setOnClickListener(this);
        submit.setOnClickListener(this);
        input_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Truncates to two decimals: for "12.345", indexOf gives 2 and 6 - 1 - 2 = 3
                // digits follow the point, so the text is cut to its first 5 characters, "12.34",
                // with the cursor at the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString()
                                .subSequence(0,
                                        s.toString().indexOf(".") + 3);
                        // setText re-enters this watcher with the corrected text, and the checks
                        // below in this call also work on the shortened s.
                        input_money.setText(s);
                        input_money.setSelection(s.length());
                    }
                }
                // A lone point becomes "0." with the cursor after it, so the amount always has a
                // leading digit.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    input_money.setText(s);
                    input_money.setSelection(2);
                }

                // A leading zero may only be followed by a point: "05" is cut back to "0", while
                // "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        input_money.setText(s.subSequence(0, 1));
                        input_money.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // pay is what pay() validates and submits, so every edit, including the
                // corrections above, is copied into it here.
                pay.setText(input_money.getText().toString());
            }
        });
    }

    /**
     * Setting input_money also fires the TextWatcher; the explicit copy into pay and the cursor
     * placement at the end follow it.
     */
    private void setViewText(String pay_moneyString, String payString) {
        pay_money.setText("\u00a5" + pay_moneyString);
        input_money.setText(payString);
        pay.setText(input_money.getText().toString());
        input_money.setSelection(payString.length());
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        // Radio clicks only record the channel and update the checks; nothing is sent until
        // submit, which passes the current payType.
        switch (viewID) {
            case R.id.wxpay:
                payType = 0;
                setView(true);
                break;
            case R.id.apay:
                payType = 1;
                setView(true);
                break;
            case R.id.union:
                payType = 2;
                setView(true);
                break;
            case R.id.submit:
                pay(payType);
                break;
        }
    }

    /**
     * Keeps the three buttons exclusive: the one matching payType gets isCheck and the other two
     * get its opposite, and any value other than 0 or 1 counts as the third.
     */
    private void setView(boolean isCheck) {
        if (payType == 0) {
            wxPay.setChecked(isCheck);
            aPay.setChecked(!isCheck);
            unionPay.setChecked(!isCheck);
        } else if (payType == 1) {
            wxPay.setChecked(!isCheck);
            aPay.setChecked(isCheck);
            unionPay.setChecked(!isCheck);
        } else {
            wxPay.setChecked(!isCheck);
            aPay.setChecked(!isCheck);
            unionPay.setChecked(isCheck);
        }
    }

    private void pay(int payType) {
        String money = pay.getText().toString();
        boolean moneyStr = MoneyUtils.getInstance().isMoney(money);
        // The point and empty checks come before Double.valueOf because both strings would make it
        // throw; "0." passes them and is then rejected as zero.
        if (".".equals(money)) {
            Prompt.show("请填写正确的金额");
        } else if (pay.getText().toString().equals("")) {
            Prompt.show("请填写金额");
        } else if (Double.valueOf(pay.getText().toString()) <= 0) {
            Prompt.show("请填写正确的金额");
        }else if(money.length()>12){
            Prompt.show("请填写正确的金额");
        } else if(!moneyStr){
            Prompt.show("请填写正确的金额");
        }else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("token", SharedPreferences.getInstance().getString("token"));
            params.put("body", "还款");
            params.put("totalFee", pay.getText().toString());
            params.put("spbillCreateIp", Utils.getIPAddress(this));
            params.put("repayWay", payType);
            params.put("category", 1);
            params.put("transactionMode", 1);

            JSONObject paramsJson = new JSONObject(params);
            dialog.show();
            OkGo.<Object>post("https://www.app-server.example/customer/paymentcenter/custmerpay_ment ")
                    .upJson(paramsJson)
                    .execute(new JsonCallback<Object>() {
                        @Override
                        public void onSuccess(Response<Object> response) {
                            dialog.dismiss();
                            try {
                                Gson gson = new Gson();
                                JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                                // A non-zero errcode only closes the dialog, with no message. For
                                // type 0 the result is a JSON object; for the other types it is
                                // passed on as a string.
                                if (jsonObject.optInt("errcode", -1) == 0) {
                                    // payType here is the method parameter, so the channel chosen
                                    // at submit is used even if another radio button is tapped
                                    // while the request runs.
                                    if (payType == 0) {
                                        JSONObject json = new JSONObject(jsonObject.optString("result"));
                                        PayReq req = new PayReq();
                                        req.appId = json.getString("appid");
                                        req.partnerId = json.getString("partnerid");
                                        req.prepayId = json.getString("prepayid");
                                        req.nonceStr = json.getString("noncestr");
                                        req.timeStamp = json.getString("timestamp");
                                        req.packageValue = json.getString("package");
                                        req.sign = json.getString("sign");
                                        if (!api.isWXAppInstalled()) {
                                            Prompt.show("系统检测您未安装微信,请您先安装微信");
                                        } else {
                                            api.sendReq(req);
                                        }
                                    } else if (payType == 1) {
                                        final String orderInfo = jsonObject.optString("result");
                                        // payV2 blocks until the payment ends, so it runs on its
                                        // own thread and posts the result map to mHandler as
                                        // SDK_PAY_FLAG, to be handled on the main thread.
                                        Runnable payRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                PayTask alipay = new PayTask(RepaymentActivity.this);
                                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                                Message msg = new Message();
                                                msg.what = SDK_PAY_FLAG;
                                                msg.obj = result;
                                                mHandler.sendMessage(msg);
                                            }
                                        };
                                        Thread payThread = new Thread(payRunnable);
                                        payThread.start();
                                    } else {
                                        String json = jsonObject.optString("result");
                                        // The outcome of this call comes back through
                                        // onActivityResult in its pay_result extra.
                                        UPPayAssistEx.startPayByJAR(RepaymentActivity.this, PayActivity.class,
                                                null, null,
                                                json,
                                                mMode);
                                    }
                                }
                            } catch (Exception e) {
                                // A missing key or an unparsable result is only logged; the user
                                // sees no prompt.
                                Log.e("PAY_GET", "异常：" + e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Response<Object> response) {
                            super.onError(response);
                            dialog.dismiss();
                        }
                    });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns without a prompt when no Intent comes back.
        if (data == null) {
            return;
        }
        String msg = "";
        String str = data.getExtras().getString("pay_result");
        // success sets deposited and finishes; fail clears it and stays on the screen; cancel only
        // prompts; any other value shows an empty message.
        if (str.equalsIgnoreCase("success")) {
            msg = "支付成功！";
            SharedPreferences.getInstance().setBoolean("deposited", true);
            finish();
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
            SharedPreferences.getInstance().setBoolean("deposited", false);
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }
        Prompt.show(msg);
    }

    /**
     * alipay
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Applies the same deposited bookkeeping as the success and fail branches of
                // onActivityResult.
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Prompt.show("支付成功");
                        SharedPreferences.getInstance().setBoolean("deposited", true);
                        finish();
                    } else {
                        Prompt.show("支付失败");
                        SharedPreferences.getInstance().setBoolean("deposited", false);
                    }
                    break;
                }
                // Only reports the auth code; no preference is changed.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Prompt.show("授权成功" + "\n"
                                + String.format("authCode:%s", authResult.getAuthCode()));
                    } else {
                        // 其他状态值则为授权失败
                        Prompt.show("授权失败"
                                + String.format("authCode:%s", authResult.getAuthCode()));
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };
}
