/*
 * Shows the logged-in customer's company details, fetched from the server, and lets the user call
 * the listed contact by tapping the number. initView binds the eight text views and then starts
 * the request. The request body is a JSON object holding only the stored token. When errcode is 0,
 * the "result" object fills the views on the UI thread; otherwise the server's "message" is shown
 * as a prompt.
 */
package com.daltedor.huosuda_user.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CompanyInfoActivity extends BaseActivity implements View.OnClickListener{
    private TextView customer_text;
    private TextView company_name_text;
    private TextView contact_people_text;
    private TextView contact_phone_text;
    private TextView sell_counselor_phone_text;
    private TextView sell_phone_text;
    private TextView project_counselor_text;
    private TextView phone_text;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getToolbarTitle().setText("企业信息");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_company_info;
    }

    @Override
    protected void initView() {
        customer_text = findViewById(R.id.customer_text);
        company_name_text = findViewById(R.id.company_name_text);
        contact_people_text = findViewById(R.id.contact_people_text);
        contact_phone_text = findViewById(R.id.contact_phone_text);
        // Only the contact phone view gets this listener, so onClick has just that one id to
        // handle.
        contact_phone_text.setOnClickListener(this);
        sell_counselor_phone_text = findViewById(R.id.sell_counselor_phone_text);
        sell_phone_text = findViewById(R.id.sell_phone_text);
        project_counselor_text = findViewById(R.id.project_counselor_text);
        phone_text = findViewById(R.id.phone_text);

        // Called last so all eight fields are assigned before the asynchronous response writes to
        // them.
        getData();
    }

    private void getData(){
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        JSONObject paramsJsonObject = new JSONObject(params);
        OkGo.<Object>post("https://api.freight-app.example/customer/customermanage/customer/query")
                .upJson(paramsJsonObject)
                .execute(new JsonCallback<Object>() {

                    @Override
                    public void onSuccess(Response<Object> response) {

                        try {
                            Gson gson = new Gson();
                            // JsonCallback hands the body over as a plain Object, so Gson turns it
                            // back into JSON text and org.json parses it again to use optInt and
                            // optString.
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            // optInt falls back to -1 when errcode is missing or not a number, so
                            // only an explicit 0 counts as success.
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                // If "result" is missing, optString gives "" and this constructor
                                // throws JSONException, which the catch below swallows, so the
                                // views stay unchanged.
                                final JSONObject resultObject = new JSONObject(jsonObject.optString("result"));
                                Log.i("resultObject", resultObject.toString());
                                // The view updates are posted to the main thread. resultObject is
                                // final so the anonymous Runnable can capture it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // optString returns "" for any absent key, so a missing
                                        // field blanks its view instead of failing.
                                        customer_text.setText(resultObject.optString("customerName"));
                                        company_name_text.setText(resultObject.optString("companyFname"));
                                        contact_people_text.setText(resultObject.optString("contractName"));
                                        contact_phone_text.setText(resultObject.optString("contractPhone"));
                                        sell_counselor_phone_text.setText(resultObject.optString("saleName"));
                                        sell_phone_text.setText(resultObject.optString("salePhone"));
                                        project_counselor_text.setText(resultObject.optString("projectName"));
                                        phone_text.setText(resultObject.optString("projectPhone"));
                                    }
                                });
                            } else {
                                // get throws when "message" is absent; the catch below then
                                // swallows it and no prompt appears.
                                Prompt.show(jsonObject.get("message").toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contact_phone_text:
                // Dials whatever the view currently shows, normally the contractPhone from the
                // last successful response.
                callPhone(contact_phone_text.getText().toString());
                break;
        }

    }

    public void callPhone(String phoneNum){
        // ACTION_CALL starts the call directly instead of opening the dialer; for example, "12345"
        // becomes the URI "tel:12345".
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }
}
