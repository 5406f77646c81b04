/*
 * Shows the customer's payment bill history as a list with pull-to-refresh and load-more. Each
 * call to getData posts the token and the current page to the bill endpoint. The response holds a
 * total count and a "history" array of year groups; each group is added to the shared data list as
 * a map of "year" and its "detail" array, which MyBillAdapter renders. The page field is advanced
 * inside the response handling, so a refresh resets it to 1 and a load-more requests whatever page
 * it now holds.
 */
package com.daltedor.huosuda_user.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.adapter.MyBillAdapter;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.daltedor.huosuda_user.utils.TimeUtil;
import com.daltedor.huosuda_user.widget.XListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 描述：我的账单
 */

public class MyBillActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView xListView;



    private List<HashMap<String, Object>> data;
    private MyBillAdapter mAdapter;
    private Gson gson;
    private int page = 1;//开始页码
    private int pageSize = 20;//每页数量


    /**
     * The list is created in the constructor so it exists before onCreate hands it to the adapter
     * and before any response appends to it.
     */
    public MyBillActivity() {
        data = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("我的账单");
        // getData only starts an asynchronous request, so the adapter assigned below is in place
        // by the time the response is handled.
        getData();
        mAdapter = new MyBillAdapter(MyBillActivity.this, data);
        xListView.setAdapter(mAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_income_detail;
    }

    @Override
    protected void initView() {
        xListView = findViewById(R.id.xListView);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAutoLoadEnable(true);
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // The adapter is cleared and page set back to 1 before fetching; otherwise the first page
        // would be appended after the old rows.
        mAdapter.clear();
        page = 1;
        getData();
        // The indicators are stopped right after the request is queued, not when its response
        // arrives.
        onLoad();
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        getData();
        mAdapter.notifyDataSetChanged();
        onLoad();
    }

    // 停止刷新、加载
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }


    private void getData() {
        //提交json对象 接口
        Map<String, Object> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("pageNum", page);
        params.put("pageSize", pageSize);//每页条数
        JSONObject paramsJsonObject = new JSONObject(params);
        PostRequest postRequest = OkGo.post("https://www.delivery-app.example/customer/account/custmerpaymentbill");
        postRequest.upJson(paramsJsonObject).execute(new JsonCallback<Object>() {

            @Override
            public void onSuccess(Response<Object> response) {
                gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    Log.i("jsonObject909090", jsonObject.toString());
                    if (jsonObject.optInt("errcode", -1) == 0){
                        // An empty-string result means no bills: load-more is switched off and the
                        // list is left as it is.
                        if (!jsonObject.get("result").equals("")) {
                            JSONObject object = new JSONObject(jsonObject.get("result") + "");
                            //取出总数
                            int total = object.getInt("total");
                            DecimalFormat df = new DecimalFormat("0.00");
                            // Page count is total / pageSize rounded to two decimals and then
                            // rounded up: total 45 gives 2.25, so 3 pages; total 40 gives 2.00, so
                            // 2; total 0 gives 0.
                            int totalPage = (int) Math.ceil(df.parse(df.format((float) total / pageSize)).doubleValue());  // (向上取整)
                            // Advances page before the rows are used, so the next load-more asks
                            // for the following page.
                            isNext(totalPage);
                            JSONArray array = object.getJSONArray("history");
                            // 取出list大小
                            int count = array.length();
                            if (array == null) {
                                // 无网络
                                noDataView();
                            } else if (count == 0) {
                                // 无数据
                                noDataView();
                            } else {
                                xListView.setVisibility(View.VISIBLE);
                                // This overrides what isNext set: a short page, or a page number
                                // past the total, means there is nothing more to load. For
                                // example, with total 45 the third request returns 5 rows, and
                                // since 5 < 20 load-more is disabled.
                                if (count < pageSize || page > totalPage) {
                                    xListView.setPullLoadEnable(false);
                                } else {
                                    xListView.setPullLoadEnable(true);
                                }
                                for (int i = 0; i < count; i++) {
                                    HashMap<String, Object> hashMap = new HashMap<>();
                                    // Each history entry becomes one list row, keyed by "year",
                                    // holding its raw "detail" array.
                                    JSONObject yearObject = new JSONObject(array.get(i) + "");
                                    String year = yearObject.optString("year");
                                    JSONArray detail = yearObject.getJSONArray("detail");
                                    hashMap.put("year", year);
                                    hashMap.put("detail", detail);
                                    data.add(hashMap);

                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            xListView.setPullLoadEnable(false);
                        }
                    }else {
                        // A non-zero errcode shows the server's message; parse exceptions are only
                        // printed.
                        Prompt.show(jsonObject.get("message")+"");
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

    //    无网络 无数据
    private void noDataView() {
        // Used when the response has no rows: hides the list, turns load-more off and drops any
        // rows already shown.
        xListView.setPullLoadEnable(false);
        xListView.setVisibility(View.GONE);
        data.clear();
        mAdapter.notifyDataSetChanged();
    }

    //判断是否有下一页
    private void isNext(int totalPage) {
        //判断是否有下一页
        if (page <= totalPage) {
            // Moves to the next page while the current one is within totalPage. With totalPage 3,
            // page goes 1→2, 2→3, 3→4, and at 4 load-more is disabled.
            page++;
            xListView.setPullLoadEnable(true);
        } else {
            xListView.setPullLoadEnable(false);
        }
    }
}
