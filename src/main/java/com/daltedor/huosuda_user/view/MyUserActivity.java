/*
 * Shows the customer's account screen: a set of entries that each open another activity, plus the
 * amount owed and the repayment deadline loaded from the server. initView binds the views,
 * registers the click listener and starts getData. The response fills repaymentString and the owed
 * amount, and sets the deadline text when money is owed. The repayment entry passes
 * repaymentString on as the money extra.
 */
package com.daltedor.huosuda_user.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.utils.DateUtils;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的
 */
public class MyUserActivity extends BaseActivity implements View.OnClickListener {

    private TextView company, message, repayment, date,
            now_repayment, history, bill, evaluation, platform_terms, setting, service_center;
    /**
     * Amount owed as text. It is empty until the response arrives, "0" when the result is empty,
     * and passed to RepaymentActivity unchanged.
     */
    private String repaymentString = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("我的");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_user;
    }

    @Override
    protected void initView() {
        company = (TextView) findViewById(R.id.company);
        message = (TextView) findViewById(R.id.message);
        repayment = (TextView) findViewById(R.id.repayment);
        date = (TextView) findViewById(R.id.date);
        now_repayment = (TextView) findViewById(R.id.now_repayment);
        history = (TextView) findViewById(R.id.history);
        bill = (TextView) findViewById(R.id.bill);
        evaluation = (TextView) findViewById(R.id.evaluation);
        platform_terms = (TextView) findViewById(R.id.platform_terms);
        setting = (TextView) findViewById(R.id.setting);
        service_center = (TextView) findViewById(R.id.service_center);

        company.setOnClickListener(this);
        message.setOnClickListener(this);
        now_repayment.setOnClickListener(this);
        history.setOnClickListener(this);
        bill.setOnClickListener(this);
        evaluation.setOnClickListener(this);
        platform_terms.setOnClickListener(this);
        setting.setOnClickListener(this);
        service_center.setOnClickListener(this);
        // The account request starts here, once the views and listeners are in place.
        getData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.company:
                startActivity(new Intent(MyUserActivity.this, CompanyInfoActivity.class));
                break;
            case R.id.message:
                startActivity(new Intent(MyUserActivity.this, MessageCenterActivity.class));
                break;
            case R.id.now_repayment:
                Intent repaymentIntent = new Intent(MyUserActivity.this, RepaymentActivity.class);
                // Sends whatever repaymentString holds at tap time, which is an empty string if
                // the request has not yet succeeded.
                repaymentIntent.putExtra("money", repaymentString);
                startActivity(repaymentIntent);
                break;
            case R.id.history:
                startActivity(new Intent(MyUserActivity.this, RefundRecordActivity.class));
                break;
            case R.id.bill:
                startActivity(new Intent(MyUserActivity.this, MyBillActivity.class));
                break;
            case R.id.platform_terms:
                Intent termsIntent = new Intent(MyUserActivity.this, WebViewActivity.class);
                // WebViewActivity receives the page address and title as extras.
                termsIntent.putExtra("url","https://www.app-server.example:450/#/customerServiceProtocol");
                termsIntent.putExtra("title","平台条款");
                startActivity(termsIntent);
                break;
            case R.id.service_center:
                startActivity(new Intent(MyUserActivity.this, CallCenterActivity.class));
                break;
            case R.id.setting:
                startActivity(new Intent(MyUserActivity.this, SettingActivity.class));
                break;
        }
    }

    /**
     * 获取账户信息请求
     */
    private void getData() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", SharedPreferences.getInstance().getString("token"));
        JSONObject paramsJsonObject = new JSONObject(paramsMap);
        OkGo.<Object>post("https://www.app-server.example/customer/account/custmerpayaccount").upJson(paramsJsonObject).execute(new JsonCallback<Object>() {

            @Override
            public void onSuccess(Response<Object> response) {
                try {
                    Gson gson = new Gson();
                    // The body is reserialized with Gson and parsed with org.json. Any exception,
                    // including a missing message field, is caught and printed.
                    final JSONObject jsonObject = new JSONObject(gson.toJson(response.body())); //将响应体转成JSONObject
                    Log.i("resultObject0", jsonObject.toString());
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        // optString returns an empty string for a missing result, which takes the
                        // nothing-owed branch.
                        if (!jsonObject.optString("result").equals("")) {
                            final JSONObject resultObject = new JSONObject(jsonObject.optString("result"));

                            Log.i("resultObject1", resultObject.toString());
                            // runOnUiThread runs the action at once when already on the UI thread
                            // and posts it otherwise. The setText below reads repaymentString
                            // right after this call.
                            MyUserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Log.i("enter最迟还款日","enter最迟还款日");
                                    repaymentString = resultObject.optString("debt"); //应还
                                    Log.i("应还金额",repaymentString);
                                    // The deadline is shown only when debt parses to a positive
                                    // number; a missing or non-numeric debt reads as 0. Example:
                                    // debt "150.00" shows the formatted deadline, while debt "0"
                                    // leaves the date text unchanged.
                                    if (resultObject.optDouble("debt", 0) > 0&&resultObject.optString("deadline")!=null) {
                                        date.setText("最迟还款日 " + DateUtils.getInstance().stringToDateYearMonthDay(resultObject.optString("deadline")));
                                    }
                                }
                            });
                        } else {
                            repaymentString = "0";
                        }
                        repayment.setText(repaymentString);
                    } else {
                        // A non-zero or missing errcode shows the server's message instead of
                        // updating the amount.
                        Prompt.show(jsonObject.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
