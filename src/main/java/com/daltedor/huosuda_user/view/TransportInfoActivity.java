/*
 * Shows the details of one transport order. It posts the saved token and the order id as JSON to a
 * server, and when errcode is 0 it fills the screen from the returned "result" object. initView
 * binds every widget and wires two expand links, and setView, posted to the UI thread from the
 * request callback, writes into those bound views, so it relies on initView having run. setView
 * reads nearly everything from the nested "transportTemp" object, splits its location array into
 * senders and receivers, and shows the driver block only for some order states. Any exception
 * inside setView stops the filling of the views that follow it.
 */
package com.daltedor.huosuda_user.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.adapter.AddressAdapter;
import com.daltedor.huosuda_user.adapter.SendAddressAdapter;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.imageloader.CircleTransform;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransportInfoActivity extends BaseActivity {

    /**
     * Set in onCreate from the "trackId" extra; the request body in get() reads the "transportId"
     * extra directly rather than this field.
     */
    private String transportId;
    private TextView selfcar_type;
    private TextView contacts,distribution_count;
    private ImageView driver_head_img;
    private LinearLayout need_bill_type_layout,need_bili_people_layout,need_bili_phone_layout;
    private TextView need_bill_type,need_bili_people,need_bili_phone;
    private ListView more_address,smore_address;
    private TextView warehouse_name, need_bill,goods_weight, goods_volume, consignor, consignor_phone, consignor_address,
            explain_, car_type, receiving_address, receiving_people, receiving_phone,arriver_time,
            receiving_address_label, remark_text, car_num, return_deport,receiving_people_label,receiving_phone_label,
            time_text,latest_time,order_status_text,more,smore,lineName,date,price,up_good,need_come_up,up_goods,down_goods,
            other_explain,driver_name,score, good_bulk, transport_num, good_weight, good_type, good_name, car_need,out_car_num,cartype;
    private TextView shipments_people, shipments_phone, shipments_address;
    private LinearLayout driver_layout;
    private LinearLayout addrssinfo;
    private View abnormal_layout;
    private TextView abnormal_text;
    /**
     * Extra contact entries beyond the first one shown. Without location types these are receivers
     * from index 2 on. With types they are senders after the first one, which feed the sender
     * list.
     */
    private List<Object> slist = new ArrayList<Object>();
    /**
     * Receivers after the first one, filled only when locations carry a type; they back the
     * receiver list in that mode.
     */
    private List<Object> rlist = new ArrayList<Object>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transportId = getIntent().getStringExtra("trackId");
        // The load starts at once, so the detail fields stay empty until the server answers.
        getToolbarTitle().setText("运输单详情");
        get();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transmanger_info;
    }


    /**
     * Sends a JSON body of the stored token and the order id and passes a successful result to
     * setView. A non-zero or missing errcode shows the server's message as a prompt instead.
     */
    private void get() {
        Map<String, String> param = new HashMap();
        param.put("token", SharedPreferences.getInstance().getString("token"));
        param.put("transportId", getIntent().getStringExtra("transportId"));
        PostRequest<Object> request = OkGo.<Object>post("https://app.example/customer/trunkcenter/custmerget")
                .upJson(new JSONObject(param));
        request.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(final Response<Object> response) {
                try {

                    Gson g = new Gson();
                    // The callback body is turned back into JSON text with Gson so org.json can
                    // read it with uniform opt/get calls, whatever object type the callback
                    // produced.
                    final JSONObject jsonObject = new JSONObject(g.toJson(response.body()));
                    // A missing errcode defaults to -1, so a reply without one takes the message
                    // branch.
                    int errcode = jsonObject.optInt("errcode", -1);
                    if (errcode == 0) {
                        // View updates are posted to the UI thread, so setView may touch widgets
                        // whatever thread delivers onSuccess.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // "result" is parsed again from its string form. If it is
                                    // absent or not an object, the exception is swallowed here and
                                    // no detail is shown.
                                    setView(new JSONObject(jsonObject.get("result").toString()));
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        // If the reply also lacks "message", get throws and the outer catch only
                        // prints the stack trace.
                        Prompt.show(jsonObject.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);

            }
        });

    }

    @Override
    protected void initView() {
        // Binds each widget field that setView later writes into. findViewById returns null for an
        // id missing from the layout.
        distribution_count = findViewById(R.id.distribution_count);

        need_bill_type_layout = findViewById(R.id.need_bili_type_layout);
        need_bili_people_layout = findViewById(R.id.need_bili_people_layout);
        need_bili_phone_layout = findViewById(R.id.need_bili_phone_layout);

        goods_weight = findViewById(R.id.goods_weight);
        goods_volume = findViewById(R.id.goods_volume);
        consignor = findViewById(R.id.consignor);
        consignor_phone = findViewById(R.id.consignor_phone);
        consignor_address = findViewById(R.id.consignor_address);

        receiving_people_label = findViewById(R.id.receiving_people_label);
        receiving_phone_label = findViewById(R.id.receiving_phone_label);
        receiving_address_label = findViewById(R.id.receiving_address_label);

        transport_num = findViewById(R.id.transport_num);

        driver_layout = findViewById(R.id.driver_layout);
        out_car_num = findViewById(R.id.out_car_num);

        arriver_time = findViewById(R.id.arriver_time);
        latest_time = findViewById(R.id.latest_time);
        date = findViewById(R.id.date);
        lineName = findViewById(R.id.lineName);
        warehouse_name = findViewById(R.id.warehouse_name);
        price = findViewById(R.id.price);

        selfcar_type = findViewById(R.id.selfcar_type);

        receiving_people = findViewById(R.id.receiving_people);
        receiving_phone = findViewById(R.id.receiving_phone);
        receiving_address = findViewById(R.id.receiving_address);

        return_deport = findViewById(R.id.return_deport);

        cartype=findViewById(R.id.cartype);
        car_need = findViewById(R.id.car_need);
        need_bill = findViewById(R.id.need_bill);


        good_name = findViewById(R.id.good_name);
        good_type = findViewById(R.id.good_type);

        up_good = findViewById(R.id.up_good);
        need_come_up = findViewById(R.id.need_come_up);
        up_goods = findViewById(R.id.up_goods);
        down_goods = findViewById(R.id.down_goods);
        other_explain = findViewById(R.id.other_explain);

        driver_name = findViewById(R.id.driver_name);
        score = findViewById(R.id.score);
        contacts = findViewById(R.id.contacts);
        car_num = findViewById(R.id.car_num);
        car_type = findViewById(R.id.car_type);

        more = findViewById(R.id.more);
        smore = findViewById(R.id.smore);
        more_address = findViewById(R.id.more_address);
        smore_address = findViewById(R.id.smore_address);

        driver_head_img = findViewById(R.id.driver_head_img);

        need_bill_type = findViewById(R.id.need_bili_type);
        need_bili_people = findViewById(R.id.need_bili_people);
        need_bili_phone = findViewById(R.id.need_bili_phone);

        // Both extra-contact lists start collapsed; the "more" and "smore" links below open and
        // close them and swap their own labels.
        more_address.setVisibility(View.GONE);
        smore_address.setVisibility(View.GONE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle tests the list's current visibility rather than a stored flag, so the
                // label always matches what is on screen.
                if (more_address.getVisibility() == View.GONE) {
                    more_address.setVisibility(View.VISIBLE);
                    more.setText("收起收货人");
                } else {
                    more_address.setVisibility(View.GONE);
                    more.setText("更多收货人");
                }
            }
        });

        smore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smore_address.getVisibility() == View.GONE) {
                    smore_address.setVisibility(View.VISIBLE);
                    smore.setText("收起发货人");
                } else {
                    smore_address.setVisibility(View.GONE);
                    smore.setText("更多发货人");
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void setView(JSONObject jsonObject) {
        Log.i("2222",jsonObject.toString());
        try {
            JSONObject transportTemp=jsonObject.getJSONObject("transportTemp");
            // optLong yields 0 when "id" is absent, so a missing id shows as "0" rather than
            // failing.
            out_car_num.setText(String.valueOf(transportTemp.optLong("id")));
            distribution_count.setText(transportTemp.optString("goodsNum"));
            goods_weight.setText(transportTemp.optString("totalWeight"));
            goods_volume.setText(transportTemp.optString("totalVolume"));

            arriver_time.setText(jsonObject.getJSONObject("transportTemp").optString("arrDepotTime"));
            latest_time.setText(jsonObject.getJSONObject("transportTemp").optString("lastArrTime"));
            date.setText(jsonObject.getJSONObject("transportTemp").optString("deliveryStartTime") + "至" + jsonObject.getJSONObject("transportTemp").optString("deliveryEndTime"));
            lineName.setText(jsonObject.getJSONObject("transportTemp").optString("traceName"));
            price.setText(jsonObject.getJSONObject("transportTemp").optString("price"));

            // handlingReq holds a JSON object stored as a string and must be parsed a second time.
            // An empty or malformed value throws here and skips every view after it.
            String handReq = jsonObject.getJSONObject("transportTemp").optString("handlingReq");
            JSONObject handReqJson = new JSONObject(handReq);
            // Each handling flag shows 是 only when it is exactly the string "1"; any other value,
            // or a missing key, shows 否.
            if ("1".equals(handReqJson.optString("isHandling"))) {
                up_good.setText("是");
            } else {
                up_good.setText("否");
            }
            if ("1".equals(handReqJson.optString("isEmployee"))) {
                need_come_up.setText("是");
            } else {
                need_come_up.setText("否");
            }
            if ("1".equals(handReqJson.optString("isInstall"))) {
                up_goods.setText("是");
            } else {
                up_goods.setText("否");
            }
            if ("1".equals(handReqJson.optString("isDischarge"))) {
                down_goods.setText("是");
            } else {
                down_goods.setText("否");
            }
            other_explain.setText(handReqJson.optString("remark"));
            // The status comes from the launching intent, not from the reply. Only "waiting" and
            // "finished" show driver details; every other status hides the whole driver block.
            if ("waiting".equals(getIntent().getStringExtra("status")) || "finished".equals(getIntent().getStringExtra("status"))) {
                /* 司机信息 */
                JSONObject driverInfo = jsonObject.optJSONObject("driverList");
                // vehicleType is also a nested JSON string. If driverList is absent, driverInfo is
                // null and this line throws, which ends setView early.
                JSONObject selfcarTypeJsonObject = new JSONObject(driverInfo.optString("vehicleType"));
                Log.i("driverInfoResult",driverInfo.toString());
                driver_name.setText(driverInfo.optString("driverName"));
                // Without a picture the default head is shown; Picasso refuses an empty path.
                if (StringUtil.isEmpty(driverInfo.optString("headPic"))) {
                    Picasso.get().load(R.mipmap.icon_userinfo_head).transform(new CircleTransform()).into(driver_head_img);
                } else {
                    Picasso.get().load(driverInfo.optString("headPic")).error(R.mipmap.icon_userinfo_head).transform(new CircleTransform()).into(driver_head_img);
                }
                contacts.setText(driverInfo.optString("phone"));
                car_num.setText(driverInfo.optString("plateNum"));
                // The five driver vehicle fields are joined with no separator, in the order
                // electric, name, length, certificate, tail board.
                selfcar_type.setText(String.valueOf(selfcarTypeJsonObject.optString("isElectric") + selfcarTypeJsonObject.optString("name") + selfcarTypeJsonObject.optString("length") +
                        selfcarTypeJsonObject.optString("isCertificate") + selfcarTypeJsonObject.optString("isTailBoard")));
                score.setText(driverInfo.optString("grade"));


            } else {
                driver_layout.setVisibility(View.GONE);
            }
            good_name.setText(jsonObject.optJSONObject("transportTemp").optString("goodsName"));

            // getJSONArray throws when goodsType is missing, so the goods type and everything
            // after it stay unfilled.
            JSONArray goodsTypeArray  = jsonObject.optJSONObject("transportTemp").getJSONArray("goodsType");
            Log.i("goodTypeString",goodsTypeArray.toString());
            // Turns the array text into a comma list. For ["a","b"] the brackets are cut away to
            // leave "a","b", then the quotes and backslash escapes are dropped, leaving a,b.
            String goodsTypes = goodsTypeArray.toString().substring(1,goodsTypeArray.toString().length() - 1);
            Log.i("goodsTypes456",goodsTypes);
            goodsTypes=(goodsTypes.replace("\"", "")).replace("\\", "");
            Log.i("goodsTypes789",goodsTypes);

            good_type.setText(goodsTypes);

            /**
             * 收发货信息
             */
            JSONArray receivingArray = jsonObject.optJSONObject("transportTemp").getJSONArray("location");
            Log.i("receivingArray123",receivingArray.toString());

            // The first location decides the mode. Without a "type" value the entries are read by
            // position; with one, each entry is sorted by its own type.
            JSONObject location = new JSONObject(receivingArray.get(0).toString());
            String locationType = location.optString("type");
            if (locationType == null || StringUtil.isEmpty(locationType)) {
                // Positional mode: index 0 is the sender, index 1 the first receiver, and each
                // entry from index 2 on goes into slist for the receiver list. For example, four
                // entries give one sender, one shown receiver and two listed receivers.
                if (receivingArray.length() > 1) {
                    JSONObject locationJson = new JSONObject(receivingArray.get(1).toString());
                    receiving_people.setText(locationJson.optString("consignee"));
                    receiving_phone.setText(locationJson.optString("phone"));
                    receiving_address.setText(locationJson.optString("address"));
                    if (receivingArray.length() > 2) {
                        /* 多于两个点 */
                        for (int i = 2; i < receivingArray.length(); i++) {
                            slist.add(receivingArray.get(i));
                        }
                        more_address.setAdapter(new AddressAdapter(TransportInfoActivity.this, slist));
                    }
                }
                if (receivingArray.length() > 0) {
                    JSONObject locationJson = new JSONObject(receivingArray.get(0).toString());
                    consignor.setText(locationJson.optString("consignee"));
                    consignor_phone.setText(locationJson.optString("phone"));
                    consignor_address.setText(locationJson.optString("address"));
                }

                // Only extra receivers (index 2 on) make a list to expand; there is one sender.
                if (receivingArray.length() <= 2) {
                    more.setVisibility(View.GONE);
                    smore.setVisibility(View.GONE);
                } else {
                    more.setVisibility(View.VISIBLE);
                    smore.setVisibility(View.GONE);
                }
            } else {
                // Typed mode: type "0" marks a sender and any other value a receiver. Array order
                // is kept within each group, so the first entry of each group is the one shown in
                // the fixed fields.
                JSONArray consignorInfo = new JSONArray();
                JSONArray consigneeInfo = new JSONArray();
                for (int i = 0; i < receivingArray.length(); i++) {
                    JSONObject locationJson = new JSONObject(receivingArray.get(i).toString());
                    String type = locationJson.optString("type");
                    if ("0".equals(type)) {
                        consignorInfo.put(locationJson);
                    } else {
                        consigneeInfo.put(locationJson);
                    }
                }
                Log.i("consigneeInfo000",consignorInfo.length()+"==="+consigneeInfo.length());
                if (consignorInfo != null && consignorInfo.length() > 0) {
                    JSONObject locationJson = new JSONObject(consignorInfo.get(0).toString());
                    consignor.setText(locationJson.optString("consignee"));
                    consignor_phone.setText(locationJson.optString("phone"));
                    consignor_address.setText(locationJson.optString("address"));

                    // Senders after the first go to the sender list through slist, while the
                    // receiver list uses rlist, so both lists can be filled at once.
                    if (consignorInfo.length() > 1) {
                        for (int i = 1; i < consignorInfo.length(); i++) {
                            slist.add(consignorInfo.get(i));
                        }
                        smore_address.setAdapter(new SendAddressAdapter(this, slist));
                    }
                }
                if (consigneeInfo != null && consigneeInfo.length() > 0) {
                    JSONObject locationJson = new JSONObject(consigneeInfo.get(0).toString());
                    receiving_people.setText(locationJson.optString("consignee"));
                    receiving_phone.setText(locationJson.optString("phone"));
                    receiving_address.setText(locationJson.optString("address"));
                    if (consigneeInfo.length() > 1) {
                        for (int i = 1; i < consigneeInfo.length(); i++) {
                            rlist.add(consigneeInfo.get(i));
                        }
                        Log.i("rlist000",rlist.toString());
                        more_address.setAdapter(new AddressAdapter(this, rlist));
                    }
                }

                // A link is hidden only when its group has exactly one entry; with none or several
                // it stays visible. For types 0,1,1,1 there is one sender and three receivers, so
                // only "more" shows, and it opens to two listed receivers.
                if(consigneeInfo.length() == 1){
                    more.setVisibility(View.GONE);
                }else{
                    more.setVisibility(View.VISIBLE);
                }

                if(consignorInfo.length() == 1){
                    smore.setVisibility(View.GONE);
                }else{
                    smore.setVisibility(View.VISIBLE);
                }
            }

            /**
             * 返回仓库
             */
            if (jsonObject.getJSONObject("transportTemp").optString("isBackDepot").equals("1")) {
                return_deport.setText("是");
            } else {
                return_deport.setText("否");
            }

            warehouse_name.setText(jsonObject.getJSONObject("transportTemp").optString("depotName"));
            if ("1".equals(jsonObject.getJSONObject("transportTemp").optString("isReceipt"))) {
                need_bill.setText("是");
            } else {
                need_bill.setText("否");
            }
            JSONObject receiptObject = jsonObject.optJSONObject("transportTemp").optJSONObject("receipt");
            // The receipt rows are made visible only when a receipt is required. Otherwise they
            // keep the visibility the layout gives them, and their texts are not set.
            if("1".equals(jsonObject.getJSONObject("transportTemp").optString("isReceipt"))){
                Log.i("hello000","hello000");
                need_bill_type_layout.setVisibility(View.VISIBLE);
                need_bili_people_layout.setVisibility(View.VISIBLE);
                need_bili_phone_layout.setVisibility(View.VISIBLE);

                need_bill_type.setText(receiptObject.optString("receiptWay"));
                need_bili_people.setText(receiptObject.optString("receiptContact"));
                need_bili_phone.setText(receiptObject.optString("receiptNum"));
            }
            // The required vehicle is shown as the electric, name, length, tail board, certificate
            // and cold fields joined with no separator. vehicleTypeReq must exist, or
            // getJSONObject throws.
            cartype.setText(jsonObject.getJSONObject("transportTemp").getJSONObject("vehicleTypeReq").optString("isElectric")+
                    jsonObject.getJSONObject("transportTemp").getJSONObject("vehicleTypeReq").optString("name")+
                    jsonObject.getJSONObject("transportTemp").getJSONObject("vehicleTypeReq").optString("length")+
                    jsonObject.getJSONObject("transportTemp").getJSONObject("vehicleTypeReq").optString("isTailBoard")+
                    jsonObject.getJSONObject("transportTemp").getJSONObject("vehicleTypeReq").optString("isCertificate")+
                    jsonObject.getJSONObject("transportTemp").getJSONObject("vehicleTypeReq").optString("isCold")

            );


            JSONObject useCarNeed = transportTemp.optJSONObject("vehicleAddiReq");
            String isDemolition = useCarNeed.optString("isDemolition");
            String isTrolley = useCarNeed.optString("isTrolley");
            String carNeed;
            // Only one need is shown, and rear-seat removal takes priority over the trolley. With
            // both flags "1" the text is 拆后座; with neither flag set it is 无.
            if(!StringUtil.isEmpty(isDemolition) && isDemolition.equals("1")){
                carNeed="拆后座";
            }else if(!StringUtil.isEmpty(isTrolley) && isTrolley.equals("1")){
                carNeed="需要小推车";
            }else{
                carNeed="无";
            }

            car_need.setText(carNeed);


        } catch (Exception e) {
            // A failure anywhere above is only logged, and the fields after the failing step keep
            // their layout defaults.
            e.printStackTrace();
        }
    }
}
