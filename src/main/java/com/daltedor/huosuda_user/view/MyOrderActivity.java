/*
 * Shows the customer's orders as a paged, pull-to-refresh list. The list is filtered by a status
 * tab (running, waiting, finished or all) or by a typed track number or trace name. Every tab
 * click, search, resume and refresh resets page to 1, empties the list and calls getData, which
 * posts the filters as JSON and, on success, appends parsed Order rows to the data list the
 * adapter displays. getData and isNext share the page counter: after each successful response page
 * moves to the next page to fetch, and onLoadMore then requests it. Load-more is switched off at
 * the start of every request and switched back on only when a response shows further pages.
 */
package com.daltedor.huosuda_user.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.adapter.MyOrderAdapter;
import com.daltedor.huosuda_user.bean.Order;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.utils.KeyBoardUtil;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.daltedor.huosuda_user.utils.TimeUtil;
import com.daltedor.huosuda_user.utils.TrackIdOrTraceNameUtils;
import com.daltedor.huosuda_user.widget.CustomDatePicker;
import com.daltedor.huosuda_user.widget.XListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * Tab rows, their labels and indicator images; setStatusStyle colours one label and shows one
     * image at a time.
     */
    private RelativeLayout execute_layout, wait_execute_layout, complte_layout, all_layout, distribution_bottom_Layout, query;
    private ImageView execute_img, wait_execute_img, complte_img, all_img, abnormal_img;
    private TextView execute, wait_execute, complte, all, distribution, abnormal, right_title, search;
    private Gson gson;
    private EditText query_num;
    private XListView xListView;
    private MyOrderAdapter mAdapter;
    /**
     * Backing list handed to each MyOrderAdapter. getData appends to it, noDataView clears it and
     * onItemClick reads from it by position.
     */
    private List<Order> data = new ArrayList<>();
    private boolean iscontractInsurace;
    private ProgressDialog mDialog;
    private CustomDatePicker customDatePicker1;
    /**
     * Page number sent as pageNum. It is reset to 1 before a fresh load and advanced by isNext
     * after each successful response, so between requests it holds the next page to fetch.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Status filter for the selected tab: "running", "waiting", "finished", or empty for all.
     * Refresh and load-more resend it.
     */
    private String status = "";
    /**
     * Text from the search box, sent as trackIdOrTraceName. Every tab click empties it.
     */
    private String searchText = "";
    private String transportId = "";
    private String nowDate = "";
    private String depotName = "";
    /**
     * These delivery time fields, trackId and depotId are assigned only at declaration, so every
     * request sends them as empty strings.
     */
    private String deliveryStartTime = "";
    private String deliveryEndTime = "";
    private String deliveryTime = "";
    private String type = "0";
    private String trackId = "";
    private String depotId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The running tab is the initial filter; onResume performs the first load with it.
        status = "running";


        getToolbarTitle().setText("订单中心");
        // Needs xListView already bound by initView at this point, or setAdapter throws a
        // NullPointerException.
        mAdapter = new MyOrderAdapter(this, data);
        xListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        KeyBoardUtil.getInstance().closeKeyBoard(MyOrderActivity.this,query_num);
        // Reloads the current tab from page 1 every time the screen returns to the front.
        page = 1;
        mAdapter.clear();
        getData(status);
        // getData only posts the request and the rows arrive later. This new adapter is built over
        // the same data list, so it is the one the response notifies when it appends.
        mAdapter = new MyOrderAdapter(this, data);
        xListView.setAdapter(mAdapter);
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    protected void initView() {
        execute_layout = (RelativeLayout) findViewById(R.id.execute_layout);
        wait_execute_layout = (RelativeLayout) findViewById(R.id.wait_execute_layout);
        complte_layout = (RelativeLayout) findViewById(R.id.complte_layout);
        all_layout = (RelativeLayout) findViewById(R.id.all_layout);
        distribution_bottom_Layout = (RelativeLayout) findViewById(R.id.distribution_bottom_Layout);
        execute_img = (ImageView) findViewById(R.id.execute_img);
        wait_execute_img = (ImageView) findViewById(R.id.wait_execute_img);
        complte_img = (ImageView) findViewById(R.id.complte_img);
        all_img = (ImageView) findViewById(R.id.all_img);

        distribution = (TextView) findViewById(R.id.distribution);
        execute = (TextView) findViewById(R.id.execute);
        wait_execute = (TextView) findViewById(R.id.wait_execute);
        complte = (TextView) findViewById(R.id.complte);
        all = (TextView) findViewById(R.id.all);
        right_title = (TextView) findViewById(R.id.right_title);
        right_title.setText("线路管理>>");
        query_num = (EditText) findViewById(R.id.query_num);
        search = (TextView) findViewById(R.id.search);
        xListView = (XListView) findViewById(R.id.xListView);
        query = (RelativeLayout) findViewById(R.id.query);

        // Only pull-to-refresh starts enabled; load-more is enabled later by a response that
        // reports more pages.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);


        xListView.setRefreshTime(TimeUtil.getInstance().getTime());

        xListView.setOnItemClickListener(this);
        search.setOnClickListener(this);
        execute_layout.setOnClickListener(this);
        wait_execute_layout.setOnClickListener(this);
        complte_layout.setOnClickListener(this);
        all_layout.setOnClickListener(this);
        right_title.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
       // Every click, including the one that only opens route management, restarts at page 1 and
       // empties the list. onResume reloads the list when this screen comes back.
       page = 1;
       mAdapter.clear();
        KeyBoardUtil.getInstance().closeKeyBoard(MyOrderActivity.this, v);
        switch (id) {
            case R.id.execute_layout:
                searchText = "";
                setStatusStyle(0);
                status = "running";
                getData(status);
                // The request is still pending here, so this only redraws the emptied list. Rows
                // appear when onSuccess notifies again.
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.wait_execute_layout:
                searchText = "";
                setStatusStyle(1);
                status = "waiting";
                getData(status);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.complte_layout:
                searchText = "";
                setStatusStyle(2);
                status = "finished";
                getData(status);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.all_layout:
                searchText = "";
                // Clearing the box also stops verify from rejecting leftover text on this and
                // later loads.
                query_num.setText(null);
                setStatusStyle(4);
                status = "";
                getData(status);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.right_title:
                Intent intent = new Intent(MyOrderActivity.this, TransportationManagementActivity.class);
                startActivity(intent);
                break;
            case R.id.search:
                // A non-empty query switches to the all-tab style and searches every status.
                // setStatusStyle(4) keeps the query bar visible.
                if (!TextUtils.isEmpty(query_num.getText().toString().trim())) {
                    KeyBoardUtil.getInstance().closeKeyBoard(MyOrderActivity.this, query_num);
                    searchText = query_num.getText().toString().trim();
                    setStatusStyle(4);
                    status = "";
                    page = 1;
                    getData("");
                    mAdapter.notifyDataSetChanged();
                } else {
                    // With an empty box the request goes out with no status and no search text.
                    // The status field keeps the tab's value, so a later refresh or load-more
                    // returns to that tab's filter.
                    KeyBoardUtil.getInstance().closeKeyBoard(MyOrderActivity.this, query_num);
                    page = 1;
                    searchText = "";
                    getData("");
                    mAdapter.notifyDataSetChanged();

                }
                break;
        }

    }

    /**
     * 校验单号
     */
    private boolean verify() {
        // Empty input passes; non-empty input must satisfy isTrackIdOrTraceName. getData calls
        // this on every load, so a bad entry left in the box blocks tab switches, refreshes and
        // load-more, each time showing the prompt.
        boolean verOrder;
        String content = query_num.getText().toString().trim();
        if (!TrackIdOrTraceNameUtils.getInstance().isTrackIdOrTraceName(content) && !content.equals("")) {
            verOrder = false;
            Prompt.show("输入内容格式不正确");
        } else {
            verOrder = true;
        }
        return verOrder;
    }


    /**
     * 发送运单查询请求
     */
    private void getData(String type) {
        // Load-more is disabled before validation and before the request. A rejected or pending
        // load therefore cannot trigger another load-more, and the response turns it back on if
        // more pages exist.
        xListView.setPullLoadEnable(false);
        if (!verify()) {
            return;
        }
        // A new progress dialog is shown for each request; onSuccess and onError dismiss whichever
        // dialog mDialog holds when they run.
        mDialog = new CustomProgressDialog(this, "小闪正在为您加载...", R.drawable.frame);
        mDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("pageSize",pageSize);
        params.put("pageNum",page);
        params.put("trackId", trackId);
        params.put("depotId", depotId);
        // The type argument, not the status field, is sent, so a caller can request all statuses
        // without changing the selected tab's filter.
        params.put("status", type);
        params.put("deliveryStartTime", deliveryStartTime);
        params.put("deliveryEndTime", deliveryEndTime);
        params.put("deliveryTime", deliveryTime);
        params.put("trackIdOrTraceName",searchText);

        Log.i("unrealValue1", params.toString());
        OkGo.<Object>post("https://www.app-server.example/customer/trunkcenter/custmertransporttrackget")
                .upJson(new JSONObject(params))
                .execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        mDialog.dismiss();
                        gson = new Gson();
                        try {
                            // The body is serialized back to JSON text with Gson and reparsed with
                            // org.json so fields can be read by name. Any JSON or number-parse
                            // exception below is caught and only printed.
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            Log.i("myOrderJsonObject", jsonObject.toString());
                            if (jsonObject.has("result")) {
                                // A missing errcode reads as -1 and takes the error branch, which
                                // shows the server message.
                                if (jsonObject.optInt("errcode", -1) == 0) {
                                    // An empty result object stops load-more and leaves the
                                    // current rows untouched.
                                    if (jsonObject.get("result").toString().equals("{}")) {
                                        xListView.setPullLoadEnable(false);
                                    } else {
                                        JSONObject object = new JSONObject(jsonObject.get("result").toString());
                                        int total = object.optInt("total");

                                        DecimalFormat df = new DecimalFormat("0.00");
                                        // total is divided by pageSize, rounded to two decimals by
                                        // the format and parse round trip, then rounded up. With
                                        // total 23 the quotient is 2.3, giving 3 pages; total 20
                                        // gives 2.0, so 2 pages; total 0 gives 0 pages.
                                        int totalPage = (int) Math.ceil(df.parse(df.format((float) total /pageSize)).doubleValue());

                                        // isNext runs before the rows are read, so page already
                                        // points past the page this response holds.
                                        isNext(totalPage);
                                        JSONArray array = object.getJSONArray("rows");
                                        int count = array.length();
                                        if (array == null) {
                                            noDataView();
                                        } else if (count == 0 && data.isEmpty()) {
                                            // Only an empty first load hides the list; an empty
                                            // further page keeps the rows shown and, below, ends
                                            // load more.
                                            noDataView();
                                        } else {
                                            xListView.setVisibility(View.VISIBLE);
                                            // A short page, or the last page by the total, ends
                                            // load more; this overrides the state isNext just set.
                                            if (count < pageSize || page > totalPage) {
                                                // Example: total 23, third page. isNext moved page
                                                // from 3 to 4, and 3 rows is fewer than 10, so
                                                // load-more is turned off.
                                                xListView.setPullLoadEnable(false);
                                            } else {
                                                xListView.setPullLoadEnable(true);
                                            }
                                            for (int i = 0; i < count; i++) {
                                                // Rows are appended to the existing list, so each
                                                // later page extends the earlier ones.
                                                data.add(gson.fromJson(array.get(i).toString(), Order.class));
                                            }
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // get throws when message is absent; the catch then swallows
                                    // it and no prompt appears.
                                    Prompt.show(jsonObject.get("message").toString());
                                }
                            } else {
                                // A body with no result key is treated as having no more pages.
                                xListView.setPullLoadEnable(false);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        // The progress dialog is closed on failure too, so it does not stay on
                        // screen.
                        mDialog.dismiss();
                        Prompt.show("网络错误！");
                    }
                });
    }

    /**
     * 判断是否有下一页
     */
    private void isNext(int totalPage) {
        // page <= totalPage means the page just loaded exists, so page moves to the next one.
        // Example: with totalPage 3, page 1 becomes 2 and load-more is on. With totalPage 0, page
        // stays 1 and load-more is off.
        if (page <= totalPage) {
            page++;
            xListView.setPullLoadEnable(true);
        } else {
            xListView.setPullLoadEnable(false);
        }
    }


    private void noDataView() {
        // Hides the list and drops every loaded order; the next response that carries rows makes
        // the list visible again.
        xListView.setPullLoadEnable(false);
        xListView.setVisibility(View.GONE);
        data.clear();
        mAdapter.notifyDataSetChanged();
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Restarts from page 1 with the current tab's status and the current search text.
        mAdapter.clear();
        page = 1;
       getData(status);
        // getData returns before the response arrives, so the refresh and load-more indicators
        // stop at once rather than when the rows arrive.
        onLoad();
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    //上拉加载
    @Override
    public void onLoadMore() {
        // Fetches the page that isNext stored after the previous response. There is no reset, so
        // the new rows go below the existing ones.
        getData(status);
        mAdapter.notifyDataSetChanged();
        onLoad();
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }


    //item点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

        Log.i("dataResult", data.toString());
        Log.i("iResult", i + "");
        Intent intent = new Intent(MyOrderActivity.this, OrderInfoActivity.class);
        // The position is shifted down by one before indexing data, so position 1 opens the first
        // order. The chosen order's trackId is passed on as an extra.
        intent.putExtra("trackId", data.get(i-1).getTrackId());
        startActivity(intent);
    }

    /**
     * 设置状态样式
     */
    private void setStatusStyle(int position) {
        // All four tabs are first reset to the default colour with a hidden indicator, so only the
        // selected one ends up highlighted.
        execute.setTextColor(getResources().getColor(R.color.login_view));
        wait_execute.setTextColor(getResources().getColor(R.color.login_view));
        complte.setTextColor(getResources().getColor(R.color.login_view));
        all.setTextColor(getResources().getColor(R.color.login_view));

        execute_img.setVisibility(View.INVISIBLE);
        wait_execute_img.setVisibility(View.INVISIBLE);
        complte_img.setVisibility(View.INVISIBLE);
        all_img.setVisibility(View.INVISIBLE);

        switch (position) {
            case 0:
                execute.setTextColor(getResources().getColor(R.color.yellow));
                // The query bar is hidden for the status tabs and shown only for position 4, the
                // all tab.
                query.setVisibility(View.GONE);
                execute_img.setVisibility(View.VISIBLE);
                break;
            case 1:
                wait_execute.setTextColor(getResources().getColor(R.color.yellow));
                wait_execute_img.setVisibility(View.VISIBLE);
                query.setVisibility(View.GONE);
                break;
            case 2:
                complte.setTextColor(getResources().getColor(R.color.yellow));
                complte_img.setVisibility(View.VISIBLE);
                query.setVisibility(View.GONE);
                break;
            // Position 3 keeps only the reset, leaving no tab highlighted and the query bar as it
            // was.
            case 3:
                break;
            case 4:
                all.setTextColor(getResources().getColor(R.color.yellow));
                all_img.setVisibility(View.VISIBLE);
                query.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * 出车异常和客户取消的弹框
     */
    private void showCancel(String id) {
        // Builds a bottom sheet as wide as the screen and shows it at once; its labels are filled
        // in when the request below returns.
        Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.cancel_reson_layout, null);//加载布局文件
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;//设置宽度为屏幕的宽度
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);//设置dialog的显示在底部宽度为整个屏幕
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//添加滑动效果
        bottomDialog.setCanceledOnTouchOutside(true);//点击空白处可关闭
        bottomDialog.show();

        TextView lable = (TextView) contentView.findViewById(R.id.lable);
        TextView reason = (TextView) contentView.findViewById(R.id.reason);
        TextView time = (TextView) contentView.findViewById(R.id.time);
        TextView other = (TextView) contentView.findViewById(R.id.other);

        HttpParams httpParams = new HttpParams();
        // The request is posted with an empty parameter set.
        OkGo.<Object>post("https://www.app-server.example/customer/").params(httpParams).execute(new JsonCallback<Object>() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onSuccess(Response<Object> response) {
                gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body())); //将响应体转成JSONObject

                    if (jsonObject.optInt("errcode", -1) == 0) {
                        JSONObject object = new JSONObject(jsonObject.get("result").toString());
                        // type 0 fills the cancellation labels and hides the remark line. Any
                        // other value fills the exception labels and shows the remark.
                        int type = object.optInt("type");
                        if (type == 0) {
                            lable.setText("客户取消");
                            reason.setText("取消原因:" + object.optString("reason"));
                            time.setText("取消时间:" + object.optString("time"));
                            other.setVisibility(View.GONE);
                        } else {
                            lable.setText("出车异常");
                            reason.setText("异常原因:" + object.optString("reason"));
                            time.setText("处理时间:" + object.optString("time"));
                            other.setText("备注:" + object.optString("remark"));
                            other.setVisibility(View.VISIBLE);

                        }
                    } else {
                        Prompt.show(jsonObject.get("message").toString());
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

}
