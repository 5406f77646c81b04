/*
 * Shows one month's bill summary taken from Intent extras and, below it, a paged list of that
 * month's records fetched from the server into an XListView. getData posts the token, page number,
 * page size and year-month, appends each returned row to the data list that backs the adapter, and
 * advances page only while more rows remain. Pull-to-refresh clears the adapter and restarts from
 * page 1, and load-more requests the next page using the same field.
 */
package com.daltedor.huosuda_user.view;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.adapter.BillDetailListAdapter;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.utils.DateUtils;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.daltedor.huosuda_user.utils.TimeUtil;
import com.daltedor.huosuda_user.widget.XListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账单详情
 */
public class BillDetailActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView xListView;
    /**
     * The next page to request; it is incremented only after a response shows that more rows
     * remain.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * The same list object is given to the adapter; getData appends to it and then notifies the
     * adapter.
     */
    private List<JSONObject> data = new ArrayList<>();
    private BillDetailListAdapter mAdapter;


    TextView month_label;
    TextView money_label_money;
    TextView deadlineTime;
    TextView start_time;
    TextView end_time;
    TextView over_money;
    TextView right_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("账单详情");
        getData();
        // Created after getData starts the request; the response is handled later in a callback,
        // which is why mAdapter is already set by the time rows are appended.
        mAdapter = new BillDetailListAdapter(this, data);
        xListView.setAdapter(mAdapter);
    }

    @Override
    protected void initView() {


        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);

        xListView.setXListViewListener(this);
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());

        month_label = (TextView) findViewById(R.id.month_label);
        money_label_money = (TextView) findViewById(R.id.money_label_money);
        deadlineTime = (TextView) findViewById(R.id.deadlineTime);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
        over_money = (TextView) findViewById(R.id.over_money);
        right_title = (TextView) findViewById(R.id.right_title);
        // A month extra such as "03" becomes "3" for the label; only one leading zero is dropped,
        // and a null or empty extra makes substring throw.
        String month = getIntent().getStringExtra("month");
        if (month.substring(0, 1).equals("0")) {
            month = month.substring(1);
            Log.i("money",month);
        }
        month_label.setText(month + "月剩余应还");
        money_label_money.setText(getIntent().getStringExtra("finalAccount") + "元");
        deadlineTime.setText(DateUtils.getInstance().stringToDateYearMonthDay(getIntent().getStringExtra("deadlineTime")));

        over_money.setText(getIntent().getStringExtra("paidMoney") + "元");
        // Only the exact value "yes" selects the overdue label; any other value shows the
        // in-period label.
        right_title.setText(getIntent().getStringExtra("isDefault").equals("yes") ? "已逾期" : "账期内");
        start_time.setText(DateUtils.getInstance().stringToDateYearMonthDay(getIntent().getStringExtra("billStartTime")));
        end_time.setText(DateUtils.getInstance().stringToDateYearMonthDay(getIntent().getStringExtra("billEndTime")));


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bill_detail;
    }

    private void getData() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("pageNum", page);
        params.put("pageSize", pageSize);
        // Reads the month extra again, so the request keeps its leading zero, for example year "Y"
        // and month "03" give "Y-03".
        params.put("date", getIntent().getStringExtra("year") + "-" + getIntent().getStringExtra("month"));


        JSONObject paramsJsonObject = new JSONObject(params);
        Log.i("params", paramsJsonObject.toString());
        PostRequest<Object> request = OkGo.post("https://www.app-server.example/customer/account/custmerrecord").upJson(paramsJsonObject);
        request.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    Log.i("paramsDetail", jsonObject.toString());
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        JSONObject object = new JSONObject(jsonObject.get("result").toString());
                        int total = object.getInt("total");//获取总记录数据量

                        // With pageSize 20 and total 45: page 1 gives 20 < 45 and moves to page 2;
                        // page 2 gives 40 < 45 and moves to page 3; page 3 gives 60 >= 45 and
                        // turns load-more off.
                        if (page * pageSize < total) {

                            page++;
                            xListView.setPullLoadEnable(true);

                        } else {
                            xListView.setPullLoadEnable(false);

                        }
                        JSONArray array = object.getJSONArray("rows");
                        int arrayLength = array.length();
                        // An empty page only shows a prompt; the adapter is not notified.
                        if (arrayLength == 0) {
                            Prompt.show("没有符合的数据!");
                        } else {
                            // A page shorter than pageSize also turns load-more off, whatever
                            // total says.
                            if (array.length() < pageSize) {//如果小于页大小
                                xListView.setPullLoadEnable(false);
                            }
                            for (int i = 0; i < arrayLength; i++) {
                                data.add(new JSONObject(array.get(i).toString()));
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Prompt.show(jsonObject.get("message").toString());
                    }

                } catch (Exception ex) {
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                Prompt.show("网络错误！");
            }
        });

    }

    @Override
    public void onRefresh() {
        // Clears the adapter before resetting to page 1 so the refreshed rows are not appended
        // after the old ones.
        mAdapter.clear();
        page = 1;
        getData();
        // Called right after the request is sent, so the refresh indicator stops before the
        // response arrives.
        onLoad();
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    @Override
    public void onLoadMore() {
        // Uses the page already advanced by the last response; the rows appear when the callback
        // notifies the adapter.
        getData();
        mAdapter.notifyDataSetChanged();
        onLoad();
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }


}
