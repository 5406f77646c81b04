/*
 * Edits the contact name and phone for a shipping start or destination address kept as JSON in
 * SharedPreferences. The "seleteType" extra picks the record: 0 uses the single object under
 * "start", any other value uses the element at the "index" extra of the array under "end".
 * getCacheValue fills the form from that record. saveValue validates the input, merges people and
 * phone back into the same record, then closes this screen and any open MapSeleteAddressActivity.
 */
package com.daltedor.huosuda_user.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.utils.PhoneNumberUtils;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity {
    private TextView area;
    private TextView address;
    private EditText people;
    private EditText phone;
    private TextView submit;
    private double latitude;
    private double longitude;
    private int seleteType;//0-起点，1-终点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 (start). A value other than 0 or 1 leaves the title unset, but the else
        // branches below still treat it as the end address.
        seleteType = getIntent().getIntExtra("seleteType", 0);
        if (seleteType == 0) {
            getToolbarTitle().setText("发货信息");
        } else if (seleteType == 1) {
            getToolbarTitle().setText("收货信息");
        }
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_address;
    }

    @Override
    protected void initView() {
        area = findViewById(R.id.area);
        address = findViewById(R.id.address);
        people = findViewById(R.id.people);
        phone = findViewById(R.id.phone);

        // Must run after the four form views are assigned, because setView writes into them.
        getCacheValue();

        submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveValue();
            }
        });
    }

    private void getCacheValue() {
        try {
            if (seleteType == 0) {
                // There is no emptiness check for start; unparsable text makes setView's parse
                // fail inside its own catch, leaving the form blank.
                String start = SharedPreferences.getInstance().getString("start");
                Log.i("start", start);
                setView(start);
            } else {
                String end = SharedPreferences.getInstance().getString("end");
                if (!TextUtils.isEmpty(end)) {
                    JSONArray jsonArray = new JSONArray(SharedPreferences.getInstance().getString("end"));
                    // Defaults to the first element. An out-of-range index makes JSONArray.get
                    // throw JSONException, caught below.
                    int index = getIntent().getIntExtra("index", 0);
                    setView(jsonArray.get(index).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setView(String jsonObject) {
        try {
            // Reads name into the area view, plus address, phone and people; absent keys show as
            // empty.
            JSONObject jsonObjectTemp = new JSONObject(jsonObject);
            Log.i("aaaaa", jsonObjectTemp.optString("name"));
            area.setText(jsonObjectTemp.optString("name"));
            address.setText(jsonObjectTemp.optString("address"));
            phone.setText(jsonObjectTemp.optString("phone"));
            people.setText(jsonObjectTemp.optString("people"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps every existing key, such as name and address, and overwrites only people and phone. It
     * returns null when the input is not valid JSON, and callers then skip writing it back.
     */
    private JSONObject jsonObjectAddValue(String jsonObject) {
        JSONObject tempJsonObject = null;
        try {
            tempJsonObject = new JSONObject(jsonObject);
            tempJsonObject.put("people", people.getText().toString());
            tempJsonObject.put("phone", phone.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempJsonObject;
    }

    private void saveValue() {
        // Checks run in order (name empty, phone empty, phone format), and the first failure shows
        // a prompt and saves nothing.
        if (TextUtils.isEmpty(people.getText().toString())) {
            if (seleteType == 0) {
                Prompt.show("请填写发货人姓名");
            } else {
                Prompt.show("请填写收货人姓名");
            }
        } else if (TextUtils.isEmpty(phone.getText().toString())) {
            if (seleteType == 0) {
                Prompt.show("请填写发货人电话");
            } else {
                Prompt.show("请填写收货人电话");
            }
        } else if (!PhoneNumberUtils.getInstance().verifyPhoneNum(phone.getText().toString())) {//手机号校验
            Prompt.show("请填写正确的电话号码");
        } else {
            try {
                if (seleteType == 0) {
                    // The merged object replaces the whole "start" value; nothing is written when
                    // the stored text cannot be parsed.
                    String start = SharedPreferences.getInstance().getString("start");
                    JSONObject tempJsonObject = jsonObjectAddValue(start);
                    if (tempJsonObject != null) {
                        SharedPreferences.getInstance().setString("start", tempJsonObject.toString());
                        Log.i("start0101010101", SharedPreferences.getInstance().getString("start"));
                    }
                } else {
                    JSONArray jsonArray = new JSONArray(SharedPreferences.getInstance().getString("end"));
                    int index = getIntent().getIntExtra("index", 0);
                    // Only the element at index is replaced. For example, updating index 1 of a
                    // three-element array leaves its length at 3 and the other two untouched.
                    JSONObject endJsonObject = jsonObjectAddValue(jsonArray.get(index).toString());
                    if (endJsonObject != null) {
                        jsonArray.put(index, endJsonObject);
                    }
                    // The key is cleared and then rewritten with the whole serialized array.
                    SharedPreferences.getInstance().removeKey("end");
                    SharedPreferences.getInstance().setString("end", jsonArray.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try block whether or not the store step threw, so the prompt and
            // finish always follow valid input.
            Prompt.show("保存成功");
            finish();

            // The static reference is null-checked before finishing MapSeleteAddressActivity, so
            // both screens close together when it exists.
            if (MapSeleteAddressActivity.mapSeleteAddressActivity != null) {
                MapSeleteAddressActivity.mapSeleteAddressActivity.finish();
            }
        }
    }
}
