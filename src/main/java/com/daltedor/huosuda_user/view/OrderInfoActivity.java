/*
 * Shows the details of one transport order identified by the trackId passed in the launching
 * Intent. onCreate stores that id and calls get(), which posts it with the saved token as a JSON
 * body. When the reply has errcode 0, its result object goes to setView on the UI thread;
 * otherwise the server message is shown as a prompt. setView fills the views bound in initView
 * from the result's transportTemp and driverList objects. It also splits the location entries into
 * a first sender, a first receiver and overflow lists that two toggle buttons expand and collapse.
 * setView relies on those bindings, so initView must have run before the reply arrives.
 */
package com.daltedor.huosuda_user.view;

import android.annotation.SuppressLint;
import android.content.Intent;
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

/**
 * The layout comes from getLayoutId, and the views are bound in initView before setView writes
 * into them.
 */
public class OrderInfoActivity extends BaseActivity {

    private ListView more_address;
    private ListView smore_address;
    private TextView more, smore;
    private View driver_layout;
    private View server_layout;
    private View order_info_layout;
    private TextView order_status_text;
    private TextView transport_num;
    private TextView out_car_num;
    private TextView lineName;
    private TextView arriver_time;
    private TextView latest_time;
    private TextView warehouse_name;
    private TextView price;
    private TextView consignor;
    private TextView consignor_phone;
    private TextView consignor_address;
    private TextView car_need;
    private TextView receiving_address_label;
    private TextView need_bill;
    private TextView good_name;
    private TextView good_type;
    private TextView score;
    private TextView contacts;
    private TextView car_num;
    private TextView driver_name;
    private TextView receiving_people_label, receiving_people, receiving_phone_label, receiving_phone, receiving_address;
    private TextView cartype;
    private TextView car_type;
    private TextView time_text;
    private TextView distribution_count;
    private TextView remark_text;

    private TextView need_come_up;
    private TextView up_good;
    private TextView other_explain;
    private TextView up_goods;
    private TextView down_goods;

    private View good_layout;
    private View abnormal_layout;
    private TextView abnormal_text;

    private ImageView driver_head_img;
    private TextView selfcar_type;
    /**
     * Holds the overflow location entries for whichever branch of setView runs. In the untyped
     * branch these are receivers for AddressAdapter; in the typed branch they are extra senders
     * for SendAddressAdapter. Entries are only appended here, so each setView call adds to what
     * the list already holds.
     */
    private List<Object> slist = new ArrayList<>();
    /**
     * Holds receivers after the first one, filled only in the typed-location branch of setView and
     * shown through AddressAdapter in more_address.
     */
    private List<Object> rlist = new ArrayList<>();

    /**
     * The order id taken from the Intent extra "trackId" and sent unchanged as the request's
     * trackId field.
     */
    private String trackId;
    private TextView date;

    private TextView goods_weight;
    private TextView goods_volume;
    private TextView shipments_people;
    private TextView shipments_phone;
    private TextView shipments_address;
    private TextView return_deport;
    private TextView need_bill_type;
    private LinearLayout need_bili_type_layout;
    private TextView need_bili_people;
    private LinearLayout need_bili_people_layout;
    private TextView need_bili_phone;
    private LinearLayout need_bili_phone_layout;
    /**
     * Set in setView to the total number of location entries, counting senders and receivers
     * together.
     */
    private int moreLength;
    private TextView explain_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Read before get() because the request body carries this id.
        trackId = intent.getStringExtra("trackId");
        getToolbarTitle().setText("订单详情");
        get();
    }

    @Override
    protected int getLayoutId() {
        // Inflated layout holding every view that initView looks up by id.
        return R.layout.activity_order_info;
    }

    /**
     * Builds a JSON body from the stored token and trackId and posts it. On success the parsed
     * result reaches setView, on a nonzero errcode the server message is prompted, and on any
     * parsing exception only a stack trace is printed.
     */
    private void get() {
        Log.i("enterget", "enterget");
        Map<String, String> valueParams = new HashMap<>();
        // The token comes from the app's shared preferences wrapper; both values become string
        // fields of one JSON object sent through upJson.
        valueParams.put("token", SharedPreferences.getInstance().getString("token"));
        valueParams.put("trackId", trackId);
        PostRequest<Object> postRequest = OkGo.<Object>post("https://www.freight-portal.example/customer/trunkcenter/custmertrack")
                .upJson(new JSONObject(valueParams));
        postRequest.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                try {
                    Log.i("getonSuccess", "getonSuccess");
                    Gson gson = new Gson();
                    // The body's runtime type is whatever JsonCallback produced, so it is
                    // serialized with Gson and parsed back into an org.json object. That lets
                    // optInt and get work on it, for example turning a decoded map into
                    // {"errcode":0,"result":{...}}.
                    final JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    Log.i("orderInfo000", jsonObject.toString());
                    // A missing errcode defaults to -1 and is treated as failure, so only an
                    // explicit 0 reaches setView.
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        Log.i("if", "enter if");
                        // setView touches views, so the work is posted with runOnUiThread instead
                        // of being done in the callback directly.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The result value is copied into a fresh JSONObject from its
                                    // text form. A missing or non-object result throws here and
                                    // only prints a trace, leaving the screen unfilled.
                                    setView(new JSONObject(jsonObject.get("result").toString()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        // If the reply has no message field, get throws and the outer catch prints
                        // the trace instead of showing a prompt.
                        Prompt.show(jsonObject.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initView() {
        // Binds every view that setView later fills. These lookups must finish before any response
        // reaches setView.
        distribution_count = findViewById(R.id.distribution_count);
        goods_weight = findViewById(R.id.goods_weight);
        goods_volume = findViewById(R.id.goods_volume);

        need_bili_type_layout = findViewById(R.id.need_bili_type_layout);
        need_bili_people_layout = findViewById(R.id.need_bili_people_layout);
        need_bili_phone_layout = findViewById(R.id.need_bili_phone_layout);

        car_need = findViewById(R.id.car_need);
        consignor = findViewById(R.id.consignor);
        consignor_phone = findViewById(R.id.consignor_phone);
        consignor_address = findViewById(R.id.consignor_address);
        receiving_people_label = findViewById(R.id.receiving_people_label);
        receiving_phone_label = findViewById(R.id.receiving_phone_label);
        receiving_address_label = findViewById(R.id.receiving_address_label);
        abnormal_layout = findViewById(R.id.abnormal_layout);
        good_layout = findViewById(R.id.good_layout);
       abnormal_layout = findViewById(R.id.abnormal_layout);
        server_layout = findViewById(R.id.server_layout);
        driver_layout = findViewById(R.id.driver_layout);

        transport_num = findViewById(R.id.transport_num);
        out_car_num = findViewById(R.id.out_car_num);
        arriver_time = findViewById(R.id.arriver_time);
        latest_time = findViewById(R.id.latest_time);
        date = findViewById(R.id.date);
        lineName = findViewById(R.id.lineName);
        warehouse_name = findViewById(R.id.warehouse_name);
        price = findViewById(R.id.price);
        receiving_people = findViewById(R.id.receiving_people);
        receiving_phone = findViewById(R.id.receiving_phone);
        receiving_address = findViewById(R.id.receiving_address);
        return_deport = findViewById(R.id.return_deport);
        cartype = findViewById(R.id.cartype);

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
        cartype = findViewById(R.id.cartype);



        more = findViewById(R.id.more);
        smore = findViewById(R.id.smore);
        more_address = findViewById(R.id.more_address);
        smore_address = findViewById(R.id.smore_address);
        driver_head_img = findViewById(R.id.driver_head_img);
        selfcar_type = findViewById(R.id.selfcar_type);

        need_bill_type = findViewById(R.id.need_bili_type);
        need_bili_people = findViewById(R.id.need_bili_people);
        need_bili_phone = findViewById(R.id.need_bili_phone);

        // Both overflow lists start hidden, and their visibility doubles as the expanded or
        // collapsed state for the toggles below.
        more_address.setVisibility(View.GONE);
        smore_address.setVisibility(View.GONE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is the only state: a hidden list is shown and the label becomes
                // "collapse receivers"; otherwise the list is hidden and the label returns to
                // "more receivers".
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
                // Same toggle for the extra senders list, switching the label between "collapse
                // senders" and "more senders".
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
        try {

            Log.i("jsonObject189",jsonObject.toString());
            //运单坐标详情
            JSONObject transportTemp = jsonObject.getJSONObject("transportTemp");
            //out_car_num
            out_car_num.setText(String.valueOf(transportTemp.optLong("trackId")));
//            TenderNum
            transport_num.setText(String.valueOf(transportTemp.optLong("id")));

            // 到场时间
            arriver_time.setText(transportTemp.optString("arrDepotTime"));
            //最晚到场时间
            latest_time.setText(transportTemp.optString("lastArrTime"));
            // 发车日期
            date.setText(transportTemp.optString("deliveryStartTime"));
            //路线
            lineName.setText(transportTemp.optString("traceName"));
            //仓库
            warehouse_name.setText(transportTemp.optString("depotName"));
            //价格
            price.setText(transportTemp.optString("price"));
            //  货物重量
            goods_weight.setText(transportTemp.optString("totalWeight"));
            //货物体积
            goods_volume.setText(transportTemp.optString("totalVolume"));
            //配送包裹
            distribution_count.setText(transportTemp.optString("goodsNum"));
            // vehicleAddiReq is read with opt, unlike transportTemp and vehicleTypeReq, which use
            // getJSONObject and abort on absence.
            JSONObject useCarNeed = transportTemp.optJSONObject("vehicleAddiReq");
            //用车需求

            String isDemolition = useCarNeed.optString("isDemolition");
            String isTrolley = useCarNeed.optString("isTrolley");
            String carNeed = null;
            // Needs are decided from the two flags. Both "1" shows both needs, both "0" shows no
            // needs, and a single "1" shows that one alone. Any other pair, for example "0" with
            // "", leaves carNeed null, which the TextView shows as empty text.
            if (!StringUtil.isEmpty(isDemolition) && isDemolition.equals("1") && !StringUtil.isEmpty(isTrolley) && isTrolley.equals("1")) {
                carNeed = "拆后座 需要小推车";
            } else if (!StringUtil.isEmpty(isTrolley) && isTrolley.equals("0") && !StringUtil.isEmpty(isDemolition) && isDemolition.equals("0")) {
                carNeed = "无用车需求";
            } else if (!StringUtil.isEmpty(isDemolition) && isDemolition.equals("1")) {
                carNeed = "拆后座";
            } else if (!StringUtil.isEmpty(isTrolley) && isTrolley.equals("1")) {
                carNeed = "需要小推车";
            }
            car_need.setText(carNeed);
            /**
             * 0----------->发货人
             * 1----->收获人
             */
            JSONArray receivingArray = transportTemp.getJSONArray("location");
            // Counts every location entry, senders and receivers together, before the array is
            // split below.
            moreLength = receivingArray.length();
            // The type of the first entry alone decides how the whole array is read. An empty
            // array throws here and the rest of the screen is skipped.
            JSONObject location = new JSONObject(receivingArray.get(0).toString());
            String locationType = location.optString("type");
            // Untyped layout: index 0 is the sender, index 1 the first receiver, and indexes 2
            // onward extra receivers. With four entries, for example, entries 2 and 3 go to slist
            // and the "more" toggle is shown.
            if (locationType == null || StringUtil.isEmpty(locationType)) {
                // 无类型：第一个为发货人，其余为收货人
                if (receivingArray.length() > 1) {
                    // 收货人
                    JSONObject locationJson = new JSONObject(receivingArray.get(1).toString());
                    receiving_people.setText(locationJson.optString("consignee"));
                    receiving_phone.setText(locationJson.optString("phone"));
                    receiving_address.setText(locationJson.optString("address"));
                    if (receivingArray.length() > 2) {
                        // 收货人
                        for (int i = 2; i < receivingArray.length(); i++) {
                            slist.add(receivingArray.get(i));
                        }
                        more_address.setAdapter(new AddressAdapter(this, slist));
                    }
                }

                if (receivingArray.length() > 0) {
                    JSONObject locationJson = new JSONObject(receivingArray.get(0).toString());
                    //发货 人
                    consignor.setText(locationJson.optString("consignee"));
                    consignor_phone.setText(locationJson.optString("phone"));
                    consignor_address.setText(locationJson.optString("address"));
                }
                // Two entries or fewer means no extra receivers, so the receiver toggle is hidden.
                // The sender toggle is hidden in both cases because this layout has one sender.
                if (receivingArray.length()<=2){
                    more.setVisibility(View.GONE);
                    smore.setVisibility(View.GONE);

                }else {
                    more.setVisibility(View.VISIBLE);
                    smore.setVisibility(View.GONE);
                }

            } else {

                //收货人和发货人一起的

                // 收货人和多个发货人

                JSONArray consignorInfo = new JSONArray();
                JSONArray consigneeInfo = new JSONArray();
                // Entries typed "0" are senders, and every other value, "1", missing or anything
                // else, counts as a receiver, keeping the array's order inside each group.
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
                    //发货 人
                    consignor.setText(locationJson.optString("consignee"));
                    consignor_phone.setText(locationJson.optString("phone"));
                    consignor_address.setText(locationJson.optString("address"));
                    // Senders after the first go to slist and feed the sender overflow list; with
                    // one sender no adapter is set.
                    if (consignorInfo.length() > 1) {
                        for (int i = 1; i < consignorInfo.length(); i++) {
                            slist.add(consignorInfo.get(i));
                        }
                        smore_address.setAdapter(new SendAddressAdapter(this, slist));
                    }

                }
                if (consigneeInfo != null && consigneeInfo.length() > 0) {
                    JSONObject locationJson = new JSONObject(consigneeInfo.get(0).toString());
                    //收货 人
                    receiving_people.setText(locationJson.optString("consignee"));
                    receiving_phone.setText(locationJson.optString("phone"));
                    receiving_address.setText(locationJson.optString("address"));

                    // Receivers after the first go to rlist. With three receivers, for example,
                    // the first fills the main fields and the other two fill more_address.
                    if (consigneeInfo.length() > 1) {
                        for (int i = 1; i < consigneeInfo.length(); i++) {
                            rlist.add(consigneeInfo.get(i));
                        }
                        Log.i("rlist000",rlist.toString());

                        more_address.setAdapter(new AddressAdapter(this, rlist));
                    }
                }

                // Each toggle is hidden only when its group has exactly one entry. Zero or several
                // entries leave it visible.
                if (consigneeInfo.length()==1){
                    more.setVisibility(View.GONE);
                }else {
                    more.setVisibility(View.VISIBLE);
                }
                if (consignorInfo.length()==1){
                    smore.setVisibility(View.GONE);
                }else {
                    smore.setVisibility(View.VISIBLE);
                }
            }

            //回起始库

            if (transportTemp.optString("isBackDepot").equals("1")) {
                return_deport.setText("是");
            } else if (transportTemp.optString("isBackDepot").equals("0")) {
                return_deport.setText("否");
            }

            //车型要求
            JSONObject vehicleTypeReq = transportTemp.getJSONObject("vehicleTypeReq");
            // The six requirement fields are joined in this order with no separator. For example
            // "" + "van" + "4.2" + "1" + "" + "0" shows "van4.210".
            cartype.setText(String.valueOf(vehicleTypeReq.optString("isElectric") + vehicleTypeReq.optString("name") + vehicleTypeReq.optString("length") + vehicleTypeReq.optString("isTailBoard") + vehicleTypeReq.optString("isCertificate") + vehicleTypeReq.optString("isCold")));

            //是否需要回单
            if (transportTemp.optString("isReceipt").equals("1")) {
                need_bill.setText("是");
            } else {
                need_bill.setText("否");
            }
            // Read only when isReceipt is "1" below; a transport that asks no receipt may send
            // none.
            JSONObject receiptJsonObject = transportTemp.optJSONObject("receipt");
            Log.i("isReceipt",transportTemp.optString("isReceipt"));
            if (transportTemp.optString("isReceipt").equals("1")){
                Log.i("enterIsReceipt","enterIsReceipt");
                // The three receipt rows are made visible only on this path; otherwise they keep
                // the visibility set in the layout.
                need_bili_type_layout.setVisibility(View.VISIBLE);
                need_bili_people_layout.setVisibility(View.VISIBLE);
                need_bili_phone_layout.setVisibility(View.VISIBLE);
                need_bill_type.setText(receiptJsonObject.optString("receiptWay"));
                need_bili_people.setText(receiptJsonObject.optString("receiptContact"));
                need_bili_phone.setText(receiptJsonObject.optString("receiptNum"));
            }



            //货物型号
            good_name.setText(transportTemp.optString("goodsName"));
            //货物种类：去掉首尾括号和引号
            String goodsType = transportTemp.optString("goodsType");
            // The trimming expects the value to carry one wrapping character at each end. For
            // example ["sofa","desk"] loses its brackets, then its quotes, and shows sofa,desk.
            goodsType = goodsType.substring(1, goodsType.length() - 1);
            goodsType = goodsType.replace("\"", "");
            good_type.setText(goodsType);

            String handReq = transportTemp.optString("handlingReq");

            // 货物详情   搬运信息
            JSONObject json = new JSONObject(handReq);
            //服务专人
            if ("1".equals(json.optString("isHandling"))) {
                //0,no 1,yes
                up_good.setText("是");

            } else {
                up_good.setText("否");
            }
            //需要服务大厅
            if ("1".equals(json.optString("isEmployee"))) {
                //0,no 1,yes
                need_come_up.setText("是");
            } else {
                need_come_up.setText("否");
            }

            //上楼
            if ("1".equals(json.optString("isInstall"))) {
                //0,no 1,yes
                up_goods.setText("是");
            } else {
                up_goods.setText("否");
            }

            //下楼
            if ("1".equals(json.optString("isDischarge"))) {
                down_goods.setText("是");
            } else {
                down_goods.setText("否");
            }

            //其他说明
            other_explain.setText(json.optString("remark"));
            //物流信息

            JSONObject driverJsonObject = jsonObject.getJSONObject("driverList");

            //司机名称
            driver_name.setText(driverJsonObject.optString("driverName"));
            //  驾车信息
            //分数
            score.setText(driverJsonObject.optString("grade") + "  分");
            contacts.setText(driverJsonObject.optString("phone"));
            //车牌号
            car_num.setText(driverJsonObject.optString("plateNum"));
            Log.i("headPic11111",driverJsonObject.optString("headPic"));

            // A failed load falls back to the default head icon, and CircleTransform crops the
            // image to a circle. Without a picture the default head is shown; Picasso refuses an
            // empty path.
            if (StringUtil.isEmpty(driverJsonObject.optString("headPic"))) {
                Picasso.get().load(R.mipmap.icon_userinfo_head).transform(new CircleTransform()).into(driver_head_img);
            } else {
                Picasso.get()
                        .load(driverJsonObject.optString("headPic"))
                        .error(R.mipmap.icon_userinfo_head)
                        .transform(new CircleTransform())
                        .into(driver_head_img);
            }

            // vehicleType must be a string holding JSON. A nested object fails the cast, and the
            // catch then leaves selfcar_type unset.
            JSONObject selfcarTypeJsonObject = new JSONObject((String) driverJsonObject.get("vehicleType"));

            //车辆类型
            selfcar_type.setText(String.valueOf(selfcarTypeJsonObject.optString("isElectric") + selfcarTypeJsonObject.optString("name") + selfcarTypeJsonObject.optString("length") + selfcarTypeJsonObject.optString("isCertificate") + selfcarTypeJsonObject.optString("isTailBoard")));


        } catch (Exception e) {
            // Views set before the failing step keep their new values; only the steps after it are
            // skipped.
            e.printStackTrace();
        }
    }


}
