/*
 * Collects a new task for the driver named in the launching intent and posts it to the server.
 * Picked addresses live only in the preference keys "start" (one JSON object) and "end" (a JSON
 * array). Each onResume rebuilds the sender and receiver lists from those keys, and add_receiver
 * writes the key, not the list. Car types load from the server, goods types are toggled in a
 * checklist, and the delivery time comes from a picker bounded to the next year. submit() checks
 * each field, merges sender and receivers into one location array with the intent extras, and
 * closes the screen on errcode 0.
 */
package com.daltedor.huosuda_user.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.adapter.AddressAdapter;
import com.daltedor.huosuda_user.adapter.CarTypeAdapter;
import com.daltedor.huosuda_user.adapter.GoodsTypeAdapter;
import com.daltedor.huosuda_user.adapter.SendAddressAdapter;
import com.daltedor.huosuda_user.bean.VechileType;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.misc.App;
import com.daltedor.huosuda_user.misc.Urls;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.daltedor.huosuda_user.widget.CustomDatePicker;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加任务: a new task for the order's driver. The sender ("start") and receivers ("end") are
 * picked in MapSeleteAddressActivity and read back from SharedPreferences on resume.
 */
public class AddRun extends BaseActivity implements View.OnClickListener {
    /**
     * submit() copies each of these intent extras into the request under the same name.
     */
    private static final String[] EXTRAS = {"transportId", "trackId", "driverId", "driverName",
            "driverPhone", "phone", "plateNum", "depotId"};
    /**
     * The goods dialog indexes this array by row position, so its order must match the array the
     * adapter was built from.
     */
    private static final String[] GOODS_TYPES = {"日用百货", "食品饮料", "生鲜冷冻", "家电数码",
            "服装鞋帽", "建材五金", "家具家居", "其他"};
    private TextView carType, goodsType, time;
    private EditText remark;
    private CheckBox insuranceCheck;
    /**
     * Read from the intent. When true, the insurance row is shown, its box must be ticked before
     * submit, and the flag is sent with the request.
     */
    private boolean isContractInsurance;
    /**
     * Rebuilt from "start" on every resume, so it holds either nothing or one location object.
     */
    private List<Object> sendList = new ArrayList<>();
    /**
     * Rebuilt from "end" on every resume, with one location per stored entry in stored order. A
     * row's position here is the slot index passed to the picker.
     */
    private List<Object> receiveList = new ArrayList<>();
    private SendAddressAdapter sendAdapter;
    private AddressAdapter receiveAdapter;
    private List<VechileType> vechileTypes = new ArrayList<>();
    /**
     * Null until a type is picked in the dialog. submit() serialises the whole object as
     * vehicleTypeReq.
     */
    private VechileType vechileType;
    private GoodsTypeAdapter goodsAdapter;
    private CustomDatePicker datePicker;
    /**
     * The moment the screen was set up, in picker format. It is both the picker's lower bound and
     * the time the picker opens on when none is chosen.
     */
    private String startDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("加任务");
        // Only a fresh start clears the picks. After recreation the stored picks are kept, and
        // onResume, which runs after this, rebuilds the lists from them.
        if (savedInstanceState == null) {
            // A fresh task starts without picked addresses.
            SharedPreferences.getInstance().removeKey("start");
            SharedPreferences.getInstance().removeKey("end");
        }
        // Car types start loading at once so the dialog usually has them. showCarTypes fetches
        // again if this call failed.
        getCarTypes();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_run;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        isContractInsurance = intent.getBooleanExtra("isContractInsurance", false);
        // The "phone" extra is shown when present; otherwise the driver's phone is shown.
        String phone = intent.getStringExtra("phone");
        ((TextView) findViewById(R.id.driver)).setText("司机：" + intent.getStringExtra("driverName") + "  "
                + intent.getStringExtra("plateNum") + "  "
                + (TextUtils.isEmpty(phone) ? intent.getStringExtra("driverPhone") : phone));
        carType = (TextView) findViewById(R.id.car_type);
        goodsType = (TextView) findViewById(R.id.goods_type);
        time = (TextView) findViewById(R.id.time);
        remark = (EditText) findViewById(R.id.remark);
        insuranceCheck = (CheckBox) findViewById(R.id.insurance_check);

        ListView sendListView = (ListView) findViewById(R.id.send_list);
        sendAdapter = new SendAddressAdapter(this, sendList);
        sendListView.setAdapter(sendAdapter);
        sendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row of the sender list opens the single sender slot, index 0, whichever
                // row was tapped.
                pickAddress(0, 0);
            }
        });
        ListView receiveListView = (ListView) findViewById(R.id.receive_list);
        receiveAdapter = new AddressAdapter(this, receiveList);
        receiveListView.setAdapter(receiveAdapter);
        receiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A receiver row opens its own slot. This works because onResume adds rows in the
                // same order as the stored "end" array.
                pickAddress(1, position);
            }
        });

        findViewById(R.id.send_title).setOnClickListener(this);
        findViewById(R.id.add_receiver).setOnClickListener(this);
        carType.setOnClickListener(this);
        goodsType.setOnClickListener(this);
        time.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        if (isContractInsurance) {
            findViewById(R.id.insurance_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.insurance_protocol).setOnClickListener(this);
        }

        // Starts with no types chosen. The selection is goodsAdapter.list, which the dialog
        // toggles and submit checks and sends.
        goodsAdapter = new GoodsTypeAdapter(this, GOODS_TYPES, new String[0]);
        // Delivery times from now up to a year ahead.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        startDate = format.format(calendar.getTime());
        // The upper bound is one calendar year after now; for example, set up at 10:15, the last
        // allowed time is 10:15 on the same day next year.
        calendar.add(Calendar.YEAR, 1);
        datePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String picked) {
                time.setText(picked);
            }
        }, startDate, format.format(calendar.getTime()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first makes each resume a full rebuild, so returning from the picker replaces
        // old rows instead of appending to them.
        sendList.clear();
        receiveList.clear();
        try {
            String start = SharedPreferences.getInstance().getString("start");
            if (!TextUtils.isEmpty(start)) {
                sendList.add(toLocation(new JSONObject(start), "0"));
            }
            String end = SharedPreferences.getInstance().getString("end");
            if (!TextUtils.isEmpty(end)) {
                JSONArray array = new JSONArray(end);
                for (int i = 0; i < array.length(); i++) {
                    receiveList.add(toLocation(array.getJSONObject(i), "1"));
                }
            }
        } catch (JSONException e) {
            // Malformed stored JSON stops the rebuild here. Rows added before the error stay, and
            // the rest are dropped.
            e.printStackTrace();
        }
        sendAdapter.notifyDataSetChanged();
        receiveAdapter.notifyDataSetChanged();
    }

    /**
     * A stored pick (name, address, people, phone, location...) as a task location: type "0" is
     * the sender, "1" a receiver.
     */
    private JSONObject toLocation(JSONObject pick, String type) throws JSONException {
        JSONObject location = new JSONObject();
        String name = pick.optString("name");
        String address = pick.optString("address");
        location.put("type", type);
        location.put("consignee", pick.optString("people"));
        location.put("phone", pick.optString("phone"));
        // When the name and the address are the same text, it is sent once. Otherwise name "X" and
        // address "Y" give "X Y". An empty name gives " Y", which is why isComplete trims the
        // address.
        location.put("address", name.equals(address) ? name : name + " " + address);
        location.put("province", pick.optString("province"));
        location.put("city", pick.optString("city"));
        location.put("district", pick.optString("district"));
        JSONArray point = pick.optJSONArray("location");
        // Coordinates are added only for a two-element array. Otherwise the location has no
        // latitude or longitude keys, and pickAddress opens the map without a start point.
        if (point != null && point.length() == 2) {
            // The picker stores {latitude, longitude}.
            location.put("latitude", String.valueOf(point.optDouble(0)));
            // Sent as strings. A non-numeric element becomes "NaN" through optDouble.
            location.put("longitude", String.valueOf(point.optDouble(1)));
        }
        return location;
    }

    /**
     * Opens the map picker for the sender (type 0) or receiver slot index (type 1), on an
     * existing pick's place when there is one.
     */
    private void pickAddress(int type, int index) {
        Intent intent = new Intent(this, MapSeleteAddressActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("index", index);
        String city = App.getInstance().mCity;
        // App's mCity may still be null, so the picker gets "" instead.
        intent.putExtra("city", city == null ? "" : city);
        List<Object> list = type == 0 ? sendList : receiveList;
        // An index past the rebuilt list, such as the slot add_receiver has just stored before the
        // next resume, passes no location. The same happens for a stored pick without coordinates.
        if (index < list.size()) {
            JSONObject location = (JSONObject) list.get(index);
            if (location.has("latitude")) {
                // Passed as a two-string array in latitude, longitude order, the same order
                // toLocation reads.
                intent.putExtra("location", new String[]{location.optString("latitude"), location.optString("longitude")});
            }
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_title:
                pickAddress(0, 0);
                break;
            case R.id.add_receiver:
                // An empty slot at the end of "end", which the picker then fills.
                try {
                    String end = SharedPreferences.getInstance().getString("end");
                    // Reads the stored array rather than receiveList, so the new slot's index is
                    // the stored length minus one. For example, two saved receivers give index 2.
                    JSONArray array = new JSONArray(TextUtils.isEmpty(end) ? "[]" : end);
                    array.put(new JSONObject());
                    // Saved before the picker opens, so the picker finds a slot at that index. If
                    // the picker is left without a pick, the empty object stays stored. On resume
                    // it becomes a receiver row with no consignee, and submit() refuses it.
                    SharedPreferences.getInstance().setString("end", array.toString());
                    pickAddress(1, array.length() - 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.car_type:
                showCarTypes();
                break;
            case R.id.goods_type:
                showGoodsTypes();
                break;
            case R.id.time:
                // Opens on the chosen time, or on startDate when none is set yet.
                datePicker.show(TextUtils.isEmpty(time.getText()) ? startDate : time.getText().toString());
                break;
            case R.id.insurance_protocol:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", Urls.INSURANCEPROTOCOL);
                intent.putExtra("title", "保险协议");
                startActivity(intent);
                break;
            case R.id.submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void getCarTypes() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", SharedPreferences.getInstance().getString("token"));
        OkGo.<Object>post(Urls.GET_VECHILE_TYPE_LIST).upJson(new JSONObject(map)).execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                try {
                    Gson gson = new Gson();
                    // The body arrives as a generic object. Gson turns it back into JSON text so
                    // that errcode, message and result can be read with org.json.
                    JSONObject obj = new JSONObject(gson.toJson(response.body()));
                    // A missing errcode reads as -1 and counts as a failure, so only an explicit 0
                    // replaces the list.
                    if (obj.optInt("errcode", -1) == 0) {
                        List<VechileType> list = gson.fromJson(obj.optString("result"),
                                new TypeToken<List<VechileType>>() {
                                }.getType());
                        // The whole list is replaced, so a repeated fetch does not duplicate
                        // types.
                        vechileTypes.clear();
                        vechileTypes.addAll(list);
                    } else {
                        Prompt.show(obj.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                Prompt.show("网络错误！");
            }
        });
    }

    private void showCarTypes() {
        // An empty list means the first fetch has not returned yet or failed. This fetches again,
        // and the user has to tap again after it arrives.
        if (vechileTypes.isEmpty()) {
            Prompt.show("暂无车型，请稍后再试");
            getCarTypes();
            return;
        }
        new AlertDialog.Builder(this).setTitle("选择车型")
                .setAdapter(new CarTypeAdapter(this, vechileTypes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the dialog row, in the same order as vechileTypes, because the
                        // adapter is built from that list.
                        vechileType = vechileTypes.get(which);
                        String length = vechileType.getLength();
                        // The label is the type name plus its length after a space, or the name
                        // alone when the length is empty.
                        carType.setText(vechileType.getName() + (TextUtils.isEmpty(length) ? "" : " " + length));
                    }
                }).show();
    }

    @SuppressWarnings("unchecked")
    private void showGoodsTypes() {
        ListView listView = new ListView(this);
        listView.setAdapter(goodsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter checks the types held in its list.
                if (!goodsAdapter.list.remove(GOODS_TYPES[position])) {
                    goodsAdapter.list.add(GOODS_TYPES[position]);
                }
                goodsAdapter.notifyDataSetChanged();
            }
        });
        new AlertDialog.Builder(this).setTitle("选择货物类型").setView(listView).setPositiveButton("确定", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The label is rebuilt on every dismissal, by the button or by back, in
                        // the order the types were chosen, joined with "、".
                        goodsType.setText(TextUtils.join("、", goodsAdapter.list));
                    }
                }).show();
    }

    private boolean isComplete(Object location) {
        JSONObject object = (JSONObject) location;
        // Consignee, phone and address must all be non-empty. The address is trimmed because
        // toLocation can produce a leading space.
        return !TextUtils.isEmpty(object.optString("consignee")) && !TextUtils.isEmpty(object.optString("phone"))
                && !TextUtils.isEmpty(object.optString("address").trim());
    }

    private void submit() {
        // The checks run in screen order. The first failure shows its prompt and stops, so nothing
        // is sent until all of them pass.
        if (sendList.isEmpty() || !isComplete(sendList.get(0))) {
            Prompt.show("请完善发货方信息");
            return;
        }
        if (receiveList.isEmpty()) {
            Prompt.show("请添加收货方");
            return;
        }
        for (Object location : receiveList) {
            if (!isComplete(location)) {
                Prompt.show("请完善收货方信息");
                return;
            }
        }
        if (vechileType == null) {
            Prompt.show("请选择车型");
            return;
        }
        if (goodsAdapter.list.isEmpty()) {
            Prompt.show("请选择货物类型");
            return;
        }
        if (TextUtils.isEmpty(time.getText())) {
            Prompt.show("请选择配送时间");
            return;
        }
        if (isContractInsurance && !insuranceCheck.isChecked()) {
            Prompt.show("请阅读并同意保险协议");
            return;
        }
        try {
            JSONArray locations = new JSONArray();
            // The sender goes first, then the receivers in list order. Each entry carries its
            // type, "0" or "1", so the server can tell them apart.
            locations.put(sendList.get(0));
            for (Object location : receiveList) {
                locations.put(location);
            }
            Map<String, Object> map = new HashMap<>();
            map.put("token", SharedPreferences.getInstance().getString("token"));
            for (String key : EXTRAS) {
                map.put(key, getIntent().getStringExtra(key));
            }
            map.put("isContractInsurance", isContractInsurance);
            map.put("location", locations);
            // Gson writes the chosen type as JSON text, and org.json parses it again so it nests
            // as an object rather than as a string.
            map.put("vehicleTypeReq", new JSONObject(new Gson().toJson(vechileType)));
            // Sent as a JSON array of the chosen type names.
            map.put("goodsType", new JSONArray(goodsAdapter.list));
            map.put("deliveryTime", time.getText().toString());
            map.put("remark", remark.getText().toString());
            OkGo.<Object>post(Urls.ADDRUN).upJson(new JSONObject(map)).execute(new JsonCallback<Object>() {
                @Override
                public void onSuccess(Response<Object> response) {
                    try {
                        JSONObject obj = new JSONObject(new Gson().toJson(response.body()));
                        Prompt.show(obj.optString("message"));
                        // The server message is shown either way. The screen closes only on
                        // errcode 0 and stays open otherwise. The stored picks stay in
                        // preferences, and the next fresh start of this screen clears them.
                        if (obj.optInt("errcode", -1) == 0) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<Object> response) {
                    super.onError(response);
                    Prompt.show("网络错误！");
                }
            });
        } catch (JSONException e) {
            // An error while building the body is only printed, and the screen stays as it is
            // without a prompt.
            e.printStackTrace();
        }
    }
}
