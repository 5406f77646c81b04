/*
 * Lists the customer's feedback records with pull-to-refresh and load-more. getData posts the
 * token, page number and page size to the feedback list endpoint. It reads a total and a "rows"
 * array from the result, and appends each row object to the data list shared with
 * MyFeedBackAdapter. Paging works as on the bill screen: the response handler advances page,
 * refresh resets it to 1 after clearing the adapter, and load-more requests the current page.
 */
package com.daltedor.huosuda_user.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.adapter.MyFeedBackAdapter;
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
 * 描述：我的反馈
 */

public class MyFeedBackActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView xListView;


    private List<JSONObject> data;
    private MyFeedBackAdapter mAdapter;

    private int page = 1;//开始页码
    private int pageSize = 20;//每页数量


    public MyFeedBackActivity() {
        // Created here so the adapter built in onCreate and the response handler share one list.
        data = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("我的反馈");
        // The request is asynchronous, so the adapter below is set before its response is handled.
        getData();
        mAdapter = new MyFeedBackAdapter(this, data);
        xListView.setAdapter(mAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_feed_back;
    }

    @Override
    protected void initView() {
        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAutoLoadEnable(true);
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        mAdapter.clear();
        // The adapter is cleared before page is reset to 1, so the refetched first page is not
        // appended after the old rows.
        page = 1;
        getData();
        onLoad();
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        // Unlike the bill screen, there is no notify here; the list is redrawn when the response
        // handler appends rows.
        getData();
        onLoad();
    }

    // 停止刷新、加载
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    /**
     * 意见反馈记录列表
     */
    private void getData() {
        // Load-more is switched off while a request is in flight; the response turns it back on
        // only if another page exists.
        xListView.setPullLoadEnable(false);
        //提交json对象 接口
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("pageNum", page);
        params.put("pageSize", pageSize);//每页条数
        JSONObject paramsJson = new JSONObject(params);
        PostRequest postRequest = OkGo.post("https://www.delivery-app.example/customer/servicecenter/feedbackList");
        postRequest.upJson(paramsJson).execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    Log.i("jsonObject", jsonObject.toString());
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        // An empty or missing result shows a no-data prompt and leaves load-more
                        // off.
                        if (jsonObject.optString("result").equals("")) {
                            Prompt.show("没有数据");
                        } else {
                            JSONObject object = new JSONObject(jsonObject.get("result").toString());
                            //反馈总数
                            int total = object.getInt("total");
                            DecimalFormat df = new DecimalFormat("0.00");
                            // Pages are total / pageSize rounded to two places and then rounded
                            // up: total 21 gives 1.05, so 2 pages; total 20 gives 1.00, so 1.
                            int totalPage = (int) Math.ceil(df.parse(df.format((float) total / pageSize)).doubleValue());  // (向上取整)
                            isNext(totalPage);
                            JSONArray array = object.getJSONArray("rows");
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
                                // 显示表格
                                if (count == 0) {
                                    Prompt.show("没有数据");
                                } else {
                                    // This has the final say on load-more after isNext: fewer rows
                                    // than pageSize, or page beyond totalPage, ends paging. For
                                    // example, with total 21 the first call moves page to 2 and
                                    // returns 20 rows, so load-more stays on; the second call
                                    // moves page to 3 and returns 1 row, so it turns off.
                                    if (count < pageSize || page > totalPage) {
                                        xListView.setPullLoadEnable(false);
                                    } else {
                                        xListView.setPullLoadEnable(true);
                                    }
                                    for (int i = 0; i < count; i++) {
                                        // optJSONObject gives null for an entry that is not an
                                        // object, and that null is added as it is.
                                        data.add(array.optJSONObject(i));
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        // A non-zero errcode shows the server's message; exceptions are caught and
                        // dropped without any prompt.
                        Prompt.show(jsonObject.get("message") + "");
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                Prompt.show("网络错误！");
            }
        });

    }

    //判断是否有下一页
    private void isNext(int totalPage) {

        //判断是否有下一页
        if (page <= totalPage) {
            // Page advances only while it is within totalPage; with total 0, totalPage is 0, so
            // page stays 1 and load-more is turned off.
            page++;
            xListView.setPullLoadEnable(true);
        } else {
            xListView.setPullLoadEnable(false);
        }
    }

    //    无网络 无数据
    private void noDataView() {
        // Handles an empty rows array: hides the list and clears the rows shown so far.
        xListView.setPullLoadEnable(false);
        xListView.setVisibility(View.GONE);
        data.clear();
        mAdapter.notifyDataSetChanged();
    }
}
