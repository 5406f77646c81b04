/*
 * Loads one push message by the id passed in the launching Intent and fills a detail screen for
 * it. The "pushMessageType" extra chooses which section is shown: transport order, bill, vehicle
 * sign-in, system notice or delivery exception. The message's title and time are always written.
 * The type-specific fields come from a "pushContent" string that holds nested JSON and is parsed a
 * second time. All view updates run inside runOnUiThread once the POST reply reports errcode 0.
 */
package com.daltedor.huosuda_user.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfoActivity extends BaseActivity {
    private  final static  String TAG = "MessageInfoActivity";
    /**
     * Of the TextView fields, initView looks up only title, time and the section-specific views;
     * pushTitle, pushTime, pushContent and content are declared here without being assigned.
     */
    private TextView title ;
    private TextView time ;
    private TextView pushTitle;
    private TextView pushTime;
    private TextView pushContent;
    // 运输单号   线路名称(trace_name)	配送日期	到仓时间	价格
    private TextView  transport_num;
    private TextView  line_name;
    private TextView  date;
    private TextView  arriver_time;
    private TextView  price;

    /**
     * The section containers are switched between VISIBLE and GONE by message type; any container
     * a branch does not touch keeps the visibility set in the layout file.
     */
    private LinearLayout pro_layout;

    private LinearLayout bill_layout;
    private TextView bill_period;
    private TextView last_repayment_period;
    private TextView bill_price;
    // 出车/签收
    //  车辆编号(track_id)  线路名称(路线名称traceName) 打卡地址(SignAddress)	打卡时间
    private LinearLayout sign_layout;
    private TextView  out_car_num;
    private TextView  lineName;
    private TextView  card_address;
    private TextView  card_time;

    //版本升级
    private LinearLayout  version_layout;
    private TextView  version;
    // 系统消息
    private LinearLayout  system_layout;
    private TextView  sysContent;
    // 异常订单
    private LinearLayout abnormal_layout;
    private TextView track_id;
    private TextView  track_name;
    private TextView  abnormal_reason;

    private TextView content;
    private TextView detail;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("消息详情");

    }




    @Override
    protected void initView() {
        title = findViewById(R.id.title);
        time = findViewById(R.id.time);

        transport_num = findViewById(R.id.transport_num);
        line_name = findViewById(R.id.line_name);
        date = findViewById(R.id.date);
        arriver_time = findViewById(R.id.arriver_time);
        price = findViewById(R.id.price);

        pro_layout = findViewById(R.id.pro_layout);

        bill_layout =findViewById(R.id.bill_layout);
        sign_layout = findViewById(R.id.sign_layout);
        version_layout = findViewById(R.id.version_layout);
        system_layout = findViewById(R.id.system_layout);
        abnormal_layout = findViewById(R.id.abnormal_layout);

        bill_period = findViewById(R.id.bill_period);
        last_repayment_period = findViewById(R.id.last_repayment_period);
        bill_price = findViewById(R.id.bill_price);
        detail = findViewById(R.id.detail);
        // The "detail" link opens the bill list; it remains visible for "newAccount" messages and
        // is hidden for "repaymentRemind".
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageInfoActivity.this,MyBillActivity.class);
                startActivity(intent);
            }
        });

        out_car_num = findViewById(R.id.out_car_num);

        version = findViewById(R.id.version);
        lineName = findViewById(R.id.lineName);
        card_address = findViewById(R.id.card_address);
        card_time = findViewById(R.id.card_time);

        sysContent = findViewById(R.id.sysContent); //系统消息内容

        track_id = findViewById(R.id.track_id); //出车单号 用车单号
        track_name = findViewById(R.id.track_name); //线路名称
        abnormal_reason = findViewById(R.id.abnormal_reason);
        getData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_info;
    }


    private void getData() {
        HashMap params = new HashMap();
            params.put("token", SharedPreferences.getInstance().getString("token"));
            // A missing "id" extra yields 0, which is then sent as the messageId.
            params.put("messageId", getIntent().getLongExtra("id",0));//消息id
        PostRequest request = OkGo.post("https://www.courier-app.example/customer/messagercenter/custmermessagelistdetail");
        JSONObject jsonObject = new JSONObject(params);
        request.upJson(jsonObject).execute( new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {

                Gson gson = new Gson();
                try {

                    // The Object body is re-serialised with Gson so it can be read through
                    // org.json.
                    final JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    Log.i(TAG, "setView: " + jsonObject);


                    // A missing errcode defaults to -1, which falls through to the server-message
                    // prompt.
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        final JSONObject object = jsonObject.getJSONObject("result");
                        // The UI work is wrapped in runOnUiThread, so view updates happen on the
                        // main thread whichever thread the callback arrives on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                title.setText(object.optString("pushTitle"));// 标题
                                SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // pushTime is read as epoch milliseconds; a missing value becomes
                                // 0 and is formatted as the epoch start, in the device's default
                                // time zone.
                                String dateStr = simpleDateFormat.format(new Date(object.optLong("pushTime")));
                                time.setText(dateStr);  //  时间
      try {
          // pushContent is a string containing JSON, so it is parsed separately; if it is missing
          // or malformed, the JSONException is caught below and only the title and time stay
          // filled in.
          JSONObject pushContentObject = new JSONObject(object.getString("pushContent"));
          Log.i("jsonObject145",pushContentObject.toString());
          // These three types change no visibility, so they rely on the layout's default sections
          // and fill the transport-order fields; optString writes an empty value after each label
          // when a key is absent.
          if ("robbingSuccess".equals(getIntent().getStringExtra("pushMessageType")) //抢单成功
                  || "driverAgreeAddRun".equals(getIntent().getStringExtra("pushMessageType")) // 司机加开车
                  ||"robbingTimeout".equals(getIntent().getStringExtra("pushMessageType"))  //抢单超时
                  ) {
              transport_num.setText("运输单号: " +pushContentObject.optString("transportId")); //运输单号
              line_name.setText("线路名称: "+pushContentObject.optString("traceName")); // 线路
              date.setText("配送日期: "+pushContentObject.optString("deliveryTime")); //配送日期
              arriver_time.setText("到仓时间: "+pushContentObject.optString("arrDepotTime")); //到仓时间
              price.setText("价        格: "+pushContentObject.optString("price")+" 元"); //价格
          } else if("newAccount".equals(getIntent().getStringExtra("pushMessageType"))) {//账单

              pro_layout.setVisibility(View.GONE);

              bill_layout.setVisibility(View.VISIBLE);
              bill_period.setText("账单周期: "+pushContentObject.optString("accountCircle")); //账单周期
              last_repayment_period.setText("最迟还款日期: "+pushContentObject.optString("latestPaymentDate")); //  最迟还款日
              bill_price.setText("账单金额: "+pushContentObject.optString("account")+" 元"); //  账单金额

          } else if("repaymentRemind".equals(getIntent().getStringExtra("pushMessageType"))) { //还款提醒
              pro_layout.setVisibility(View.GONE);

              bill_layout.setVisibility(View.VISIBLE);

              bill_period.setText("账单周期: "+pushContentObject.optString("accountCircle")); //账单周期
              last_repayment_period.setText("最迟还款日期: "+pushContentObject.optString("latestPaymentDate")); //  最迟还款日
              bill_price.setText("账单金额: "+pushContentObject.optString("account")+" 元"); //  账单金额
              detail.setVisibility(View.GONE);
          }else if("driverArriveDepot".equals(getIntent().getStringExtra("pushMessageType")) || //司机到仓
          "driverLeaveDepot".equals(getIntent().getStringExtra("pushMessageType")) || // 司机离仓
          "driverBackDepot".equals(getIntent().getStringExtra("pushMessageType")) || //司机返仓
                  "driverDistributionFinish".equals(getIntent().getStringExtra("pushMessageType"))  //司机配送完成
                  ) { // 出车/签收（还有司机配送完成）
              pro_layout.setVisibility(View.GONE);

              bill_layout.setVisibility(View.GONE);
              sign_layout.setVisibility(View.VISIBLE);
              out_car_num.setText("出车单编号: "+pushContentObject.optString("trackId"));
              lineName.setText("线路名称: "+pushContentObject.optString("traceName"));
              card_address.setText("打卡地址: "+pushContentObject.optString("SignAddress"));
              card_time.setText("打卡时间: "+pushContentObject.optString("SignTime"));
          } else if ("systemMessage".equals(getIntent().getStringExtra("pushMessageType")) || //系统消息
                  "frozenAccount".equals(getIntent().getStringExtra("pushMessageType")) //账户被冻结
                  || "versionMessage".equals(getIntent().getStringExtra("pushMessageType")) //版本升级
                  ) {
              pro_layout.setVisibility(View.GONE);
              bill_layout.setVisibility(View.GONE);
              sign_layout.setVisibility(View.GONE);

              version_layout.setVisibility(View.GONE);
              system_layout.setVisibility(View.VISIBLE);
              sysContent.setText(pushContentObject.optString("content"));
          }  else if ("driverDistributionError".equals(getIntent().getStringExtra("pushMessageType"))) { //司机配送异常
              pro_layout.setVisibility(View.GONE);
              bill_layout.setVisibility(View.GONE);
              sign_layout.setVisibility(View.GONE);

              version_layout.setVisibility(View.GONE);
              system_layout.setVisibility(View.GONE);
              abnormal_layout.setVisibility(View.VISIBLE);
              track_id.setText("用车单编号: "+ pushContentObject.optString("trackId"));
              track_name.setText("线路名称: "+ pushContentObject.optString("trackName"));
              abnormal_reason.setText("异常原因: "+ pushContentObject.optString("abnormalReason"));

          }
      } catch (JSONException e) {
          e.printStackTrace();
      }
                            }
                        });
                    } else {
                        // Reached when errcode is non-zero; a reply without "message" throws here
                        // and is caught by the outer handler.
                        Prompt.show(jsonObject.get("message").toString());
                    }
                }catch (Exception e) {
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


}
