/*
 * Customer-service screen: on start it fetches, by the saved token, the customer's sales and
 * project contact names and phone numbers and fills them into text views. Section headings toggle
 * their detail panels, contact rows dial whatever number their text view currently shows, and the
 * feedback entry opens FeedbackActivity. All clicks go through one switch on the view id in
 * onClick.
 */
package com.daltedor.huosuda_user.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CallCenterActivity extends BaseActivity implements View.OnClickListener {
    private TextView question;
    private TextView car;
    private TextView cancel;
    private TextView bill;
    private TextView contacts_text;
    private TextView cost_text;
    private TextView expand_text;
    private TextView people;
    private TextView people1;
    private TextView feedback_feedback;
    private RelativeLayout contacts_layout;
    private RelativeLayout cost_layout;
    private RelativeLayout expand_layout;
    private LinearLayout car_layout;
    private LinearLayout cancel_layout;
    private LinearLayout distribution_setting_layout;
    private LinearLayout bill_layout;
    private TextView distribution_setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("客服中心");

        // initView is called here and binds the views, registers the click listeners and starts
        // the contact request.
        initView();


    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_call_center;
    }

    @Override
    protected void initView() {

        feedback_feedback = (TextView) findViewById(R.id.feedback_feedback);
        car_layout = (LinearLayout) findViewById(R.id.car_layout);
        cancel_layout = (LinearLayout) findViewById(R.id.cancel_layout);
        distribution_setting_layout = (LinearLayout) findViewById(R.id.distribution_setting_layout);
        bill_layout = (LinearLayout) findViewById(R.id.bill_layout);
        question = (TextView) findViewById(R.id.question);
        car = (TextView) findViewById(R.id.car);
        cancel = (TextView) findViewById(R.id.cancel);
        bill = (TextView) findViewById(R.id.bill);
        cost_text = (TextView) findViewById(R.id.cost_text);
        distribution_setting = (TextView) findViewById(R.id.distribution_setting);
        expand_text = (TextView) findViewById(R.id.expand_text);
        people = (TextView) findViewById(R.id.people);
        people1 = (TextView) findViewById(R.id.people1);
        contacts_text = (TextView) findViewById(R.id.contacts_text);
        contacts_layout = (RelativeLayout) findViewById(R.id.contacts_layout);
        expand_layout = (RelativeLayout) findViewById(R.id.expand_layout);
        cost_layout = (RelativeLayout) findViewById(R.id.cost_layout);

    
        // This activity is the listener for every registered view, so each one must have a
        // matching case in onClick to react.
        question.setOnClickListener(this);
        cancel.setOnClickListener(this);
        car.setOnClickListener(this);
        bill.setOnClickListener(this);
        cost_layout.setOnClickListener(this);
        distribution_setting.setOnClickListener(this);
        contacts_layout.setOnClickListener(this);
        expand_layout.setOnClickListener(this);

        feedback_feedback.setOnClickListener(this);

        //请求数据

        getData();

    }


    private void getData() {
        Map<String, String> params = new HashMap<>();

        // The token is read from the app's saved preferences and sent as the only field of the
        // JSON body.
        params.put("token", SharedPreferences.getInstance().getString("token"));
        JSONObject paramsJsonObject = new JSONObject(params);

        PostRequest<Object> request = OkGo.post("https://www.app-server.example/customer/customermanage/customer/query").upJson(paramsJsonObject);
        // Only onSuccess is overridden, so network errors get JsonCallback's default handling and
        // show no prompt here.
        request.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                try {
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    Log.i("companyInfo", jsonObject.toString());
                    // Same rule as the other requests: only an explicit errcode of 0 fills the
                    // views; otherwise the server's message is shown.
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        // The result object is read as a string and parsed again; a missing result
                        // gives an empty string, which fails to parse and is caught below.
                        JSONObject resultObject = new JSONObject(jsonObject.optString("result"));
                        // saleName and salePhone fill people1 and expand_text, projectName and
                        // projectPhone fill people and cost_text, so the expand row dials the
                        // sales number and the cost row the project number. Missing fields become
                        // empty text.
                        people1.setText(resultObject.optString("saleName"));
                        expand_text.setText(resultObject.optString("salePhone"));
                        people.setText(resultObject.optString("projectName"));
                        cost_text.setText(resultObject.optString("projectPhone"));
                    } else {
                        Prompt.show(jsonObject.get("message").toString());
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


    }

    @Override
    public void onClick(View view) {
        // Headings toggle their panel, contact rows dial, feedback opens the feedback screen; an
        // id with no case does nothing.
        switch (view.getId()) {
            case R.id.car:
                showView(car_layout);
                break;
            case R.id.cancel:
                showView(cancel_layout);
                break;
            case R.id.bill:
                showView(bill_layout);
                break;
            case R.id.distribution_setting:
                showView(distribution_setting_layout);
                break;
            case R.id.cost_layout:
                //拨打费用电话
                callPhone(cost_text.getText().toString());
                break;
            case R.id.contacts_layout:
                //拨打营销电话
                callPhone(contacts_text.getText().toString());
                break;
            case R.id.expand_layout:
                //拨打拓展电话
                callPhone(expand_text.getText().toString());
                break;
            case R.id.feedback_feedback:
                Log.i("enterOnClick", "enterOnClick");
                feedback();   //跳转到反馈页面
                break;
        }
    }


    private void showView(View view) {
        // Toggles between GONE and VISIBLE; a view that is INVISIBLE counts as shown and becomes
        // GONE.
        if (view.getVisibility() == View.GONE) {

            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);

        }
    }


    /**
     * 拨打电话
     */

    public void callPhone(String phoneNum) {
        // ACTION_CALL places the call directly instead of opening the dialer, so the CALL_PHONE
        // permission is needed. For example "12345" becomes "tel:12345", and empty text gives
        // "tel:".
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }


    //跳转到反馈页面
    private void feedback() {
        Log.i("enterFeedBack", "enterFeedBack");
        // An explicit Intent opens FeedbackActivity on top of this screen.
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }


}
