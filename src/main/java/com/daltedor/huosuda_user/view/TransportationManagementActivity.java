/*
 * Shows a paged, pull-to-refresh list of transport orders for the signed-in customer. getData
 * posts the filter fields, page counter and search text as JSON, then appends the returned rows as
 * Order objects to the data list that the adapter displays. Pull-down, the search button, clearing
 * the search box and the adapter's refresh callback all clear the adapter, reset page to 1 and
 * call getData. Load-more calls getData with the page that isNext advanced after the previous
 * response. Tapping a row opens the detail screen for that order, and a bottom dialog shows
 * cancellation or exception details from a second request.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.adapter.TransportationManagementAdapter;
import com.daltedor.huosuda_user.bean.Order;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.utils.KeyBoardUtil;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.daltedor.huosuda_user.utils.TimeUtil;
import com.daltedor.huosuda_user.utils.TrackIdOrTraceNameUtils;
import com.daltedor.huosuda_user.widget.ClearEditText;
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
 * The activity is its own listener for pull events, row taps, the search button and the adapter's
 * reload request, so every reload path meets in getData.
 */
public class TransportationManagementActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener, TransportationManagementAdapter.Refresh {
    /**
     * Handed to the adapter in onCreate; getData appends to it and noDataView clears it, so the
     * adapter always shows this same list.
     */
    private List<Order> data = new ArrayList<>();
    /**
     * One-based page sent as pageNum; reset to 1 before each full reload and advanced by isNext
     * after each successful response.
     */
    private int page = 1;
    /**
     * Rows requested per page; also the divisor for the page count and the length below which a
     * page counts as the last.
     */
    private int pageSize = 50;
    private String status = ""; //运单状态
    private String searchText = "";
    private String transportId = "";//运单ID
    private String depotId = ""; //网点ID
    private String nowDate = "";
    private String depotName = "";
    /**
     * These filter fields are sent as they stand with every request; while empty, the server
     * receives blank values for them.
     */
    private String deliveryStartTime = "";
    private String deliveryEndTime = "";
    private String deliveryTime = "";
    private TransportationManagementAdapter mAdapter;
    private Gson gson;
    private XListView xListView;
    private TextView transport_num;//线路统计
    private RelativeLayout distribution_bottom_Layout, execute_layout, wait_execute_layout, complte_layout, all_layout, abnormal_layout;
    private ImageView execute_img, wait_execute_img, complte_img, all_img, abnormal_img;
    private TextView execute, wait_execute, complte, all, abnormal, distribution;
    private ClearEditText query_num;
    private TextView search;
    private RelativeLayout query;
    private String type = "0";
    /**
     * Created anew on each getData call that passes verify and dismissed from that request's
     * callbacks.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getData uses xListView and query_num, so those views must already be bound when it runs
        // below; this method does not bind them.
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("线路管理");
        // Starts the first-page request; the adapter created next shares the same data list the
        // response appends to.
        getData();
        mAdapter = new TransportationManagementAdapter(this, data);
        // Lets the adapter ask for a full reload through refresh().
        mAdapter.refresh = this;
        xListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        // Hides the keyboard for the search field each time the screen returns to the foreground.
        KeyBoardUtil.getInstance().closeKeyBoard(TransportationManagementActivity.this, query_num);
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.transportation_management;
    }

    @Override
    protected void initView() {
        transport_num = (TextView) findViewById(R.id.transport_num);
        execute_layout = (RelativeLayout) findViewById(R.id.execute_layout);//执行中
        wait_execute_layout = (RelativeLayout) findViewById(R.id.wait_execute_layout);//等待执行
        complte_layout = (RelativeLayout) findViewById(R.id.complte_layout);//已完成
        all_layout = (RelativeLayout) findViewById(R.id.all_layout);//全部
        distribution_bottom_Layout = (RelativeLayout) findViewById(R.id.distribution_bottom_Layout);//派送底部
        execute_img = (ImageView) findViewById(R.id.execute_img);
        wait_execute_img = (ImageView) findViewById(R.id.wait_execute_img);
        complte_img = (ImageView) findViewById(R.id.complte_img);
        all_img = (ImageView) findViewById(R.id.all_img);
        distribution = (TextView) findViewById(R.id.distribution);
        execute = (TextView) findViewById(R.id.execute);
        wait_execute = (TextView) findViewById(R.id.wait_execute);
        complte = (TextView) findViewById(R.id.complte);
        all = (TextView) findViewById(R.id.all);
        query_num = (ClearEditText) findViewById(R.id.query_num);
        search = (TextView) findViewById(R.id.search);
        xListView = (XListView) findViewById(R.id.xListView);
        query = (RelativeLayout) findViewById(R.id.query);
        // Pull-down refresh is on from the start; load-more stays off until a response shows there
        // are more pages.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
        xListView.setOnItemClickListener(this);
        search.setOnClickListener(this);
        // A tap makes the field focusable and opens the keyboard; the clear callback below makes
        // it unfocusable again, so it only takes focus after a tap.
        query_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                query_num.setFocusable(true);
                query_num.setFocusableInTouchMode(true);
                query_num.requestFocus();
                query_num.findFocus();
                KeyBoardUtil.getInstance().showKeyBoard(query_num);
            }
        });
        // Clearing the search text reloads from page 1 with an empty query, then drops focus and
        // hides the keyboard.
        query_num.setOnClear(new ClearEditText.ClearCallback() {
            @Override
            public void clear() {
                mAdapter.clear();
                page = 1;
                getData();
                // Notifying right after clear shows the emptied list while the request is pending;
                // new rows arrive later in the success callback.
                mAdapter.notifyDataSetChanged();
                query_num.setFocusable(false);
                KeyBoardUtil.getInstance().closeKeyBoard(TransportationManagementActivity.this, search);

            }
        });
    }

    /**
     * Reloads from page 1 with whatever text is in the search field; getData's verify step rejects
     * a badly formatted entry before any request is sent.
     */
    @Override
    public void onClick(View view) {
        if (!TextUtils.isEmpty(query_num.getText().toString().trim())) {
            KeyBoardUtil.getInstance().closeKeyBoard(TransportationManagementActivity.this, query_num);
            mAdapter.clear();
            page = 1;
            getData();
            mAdapter.notifyDataSetChanged();
        } else {
            KeyBoardUtil.getInstance().closeKeyBoard(TransportationManagementActivity.this, query_num);
            mAdapter.clear();
            page = 1;
            getData();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty text passes and means no search filter; non-empty text must pass the
     * track-id-or-trace-name check, otherwise a prompt is shown and false stops getData from
     * sending.
     */
    private boolean verify() {
        boolean isVerify = true;
        String queryNum = query_num.getText().toString().trim();
        if (!TrackIdOrTraceNameUtils.getInstance().isTrackIdOrTraceName(queryNum) && !queryNum.equals("")) {
            isVerify = false;
            Prompt.show("输入内容格式不正确");
        }
        return isVerify;
    }

    /**
     * Builds the request from the current page, filters and search text, and merges the response
     * into data; it never clears data itself except through noDataView.
     */
    private void getData() {
        // Load-more is turned off before each request so the list cannot trigger another page
        // while this one is outstanding; only the response handling turns it back on.
        xListView.setPullLoadEnable(false);
        final String queryNum = query_num.getText().toString().trim();
        if (verify()) {
            mDialog = new CustomProgressDialog(this, "小闪正在为您加载...", R.drawable.frame);
            mDialog.show();
            Map<String, Object> params = new HashMap<>();
            // The token comes from the app's preference store and is the only field left out of
            // the log copy below.
            params.put("token", SharedPreferences.getInstance().getString("token"));
            params.put("pageSize", pageSize);
            params.put("pageNum", page);
            params.put("transportId", transportId);
            params.put("depotId", depotId);
            params.put("status", status);
            params.put("deliveryStartTime", deliveryStartTime);
            params.put("deliveryEndTime", deliveryEndTime);
            params.put("trackIdOrTraceName", queryNum);
            // A copy without the token, used only for logging the request.
            Map<String, Object> logValue = new HashMap<>(params);
            logValue.remove("token");
            Log.i("unrealValue111", new JSONObject(logValue).toString());
            OkGo.<Object>post("https://www.app-server.example/customer/trunkcenter/custmerquerylist").upJson(new JSONObject(params)).execute(new JsonCallback<Object>() {


                @Override
                public void onSuccess(Response<Object> response) {
                    mDialog.dismiss();
                    gson = new Gson();
                    try {
                        // The body is turned back into JSON text with Gson and parsed again so its
                        // fields can be read by key.
                        JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                        // A missing result or a literal "{}" counts as no data: load-more is
                        // switched off and a prompt is shown.
                        if (jsonObject.has("result") && !jsonObject.get("result").toString().equals("{}")) {
                            // A missing errcode is treated as -1, so only an explicit 0 counts as
                            // success; anything else shows the server's message.
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                JSONObject result = new JSONObject(jsonObject.get("result").toString());
                                int total = result.optInt("total");
                                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                // The quotient is rounded to two decimals before ceil. Example:
                                // total 120 with pageSize 50 gives 2.40 and so 3 pages; total 0
                                // gives 0.
                                int totalPage = (int) Math.ceil(decimalFormat.parse(decimalFormat.format(((float) total / pageSize))).doubleValue());
                                // When page is within totalPage it is advanced here, so the next
                                // load-more asks for the following page; for the first load of 3
                                // pages, page goes from 1 to 2.
                                isNext(totalPage);
                                JSONArray array = result.getJSONArray("rows");
                                int length = array.length();
                                if (array == null) {
                                    noDataView();
                                } else if (length == 0 && data.isEmpty()) {
                                    // Only an empty first load hides the list; an empty further
                                    // page keeps the rows shown and, below, ends load-more.
                                    noDataView();
                                } else {
                                    xListView.setVisibility(View.VISIBLE);
                                    // A page shorter than pageSize, or the last page by the total,
                                    // ends load-more here. This runs after isNext and decides over
                                    // the state it set.
                                    if (length < pageSize || page > totalPage) {
                                        xListView.setPullLoadEnable(false);
                                    } else {
                                        // Example with total 120: the first response returns 50
                                        // rows and leaves page at 2, so neither 50 < 50 nor 2 > 3
                                        // holds and load-more turns on; the third returns 20 rows,
                                        // and 20 < 50 turns it off.
                                        xListView.setPullLoadEnable(true);
                                    }
                                    // Rows are appended, never replaced; callers wanting a fresh
                                    // list clear the adapter and reset page before calling
                                    // getData.
                                    for (int i = 0; i < length; i++) {
                                        data.add(gson.fromJson(array.get(i).toString(), Order.class));
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Server-side failure: the message field is shown as sent.
                                Prompt.show(jsonObject.get("message").toString());
                            }
                        } else {
                            xListView.setPullLoadEnable(false);
                            Prompt.show("暂无数据");
                        }
                    } catch (Exception e) {
                        // Parse errors are only printed; the dialog was already dismissed at the
                        // top of the callback.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Response<Object> response) {
                    super.onError(response);
                    // A failed request shows a network error and closes the loading dialog; page
                    // and data are left as they were.
                    Prompt.show("网络错误！");
                    mDialog.dismiss();
                }
            });
        }

    }


    /**
     * Advances page and enables load-more while page is at or below totalPage; otherwise disables
     * load-more and leaves page alone.
     */
    private void isNext(int totalPage) {
        if (page <= totalPage) {
            page++;
            xListView.setPullLoadEnable(true);
        } else {
            xListView.setPullLoadEnable(false);
        }
    }

    /**
     * Hides the list and empties data, notifying the adapter so it shows no stale rows.
     */
    private void noDataView() {
        xListView.setPullLoadEnable(false);
        xListView.setVisibility(View.GONE);
        data.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        mAdapter.clear();
        page = 1;
        getData();
        // Runs right after getData starts the request, so the refresh indicator stops as soon as
        // the request is sent rather than when it returns.
        onLoad();
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
    }

    @Override
    public void onLoadMore() {
        // No reset here: the request uses the page that isNext already advanced, and rows are
        // appended to the current list.
        getData();
        mAdapter.notifyDataSetChanged();
        onLoad();
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }


    /**
     * Called by the adapter; performs the same full reload from page 1 as the search button.
     */
    @Override
    public void refresh() {
        mAdapter.clear();
        page = 1;
        getData();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(TransportationManagementActivity.this, TransportInfoActivity.class);//运单详情界面
        // List positions are one ahead of data, so the row at position i is data index i - 1.
        Log.i("getTransportId",data.get(i - 1).getTransportId());
        // The detail screen receives the order's id and status as extras.
        intent.putExtra("transportId", data.get(i - 1).getTransportId());
        intent.putExtra("status",data.get(i-1).getStatus());
        startActivity(intent);
    }

    /**
     * Every label goes back to the base colour with its indicator hidden, then one is highlighted;
     * position 3 or any other value leaves all four reset, and only position 4 shows the query
     * bar.
     */
    private void setStatusStyle(int position) {
        execute.setTextColor(getResources().getColor(R.color.login_view));
        wait_execute.setTextColor(getResources().getColor(R.color.login_view));
        complte.setTextColor(getResources().getColor(R.color.login_view));
        all.setTextColor(getResources().getColor(R.color.login_view));
        execute_img.setVisibility(View.INVISIBLE);
        wait_execute_img.setVisibility(View.INVISIBLE);
        complte_img.setVisibility(View.INVISIBLE);
        all_img.setVisibility(View.INVISIBLE);
        if (position == 0) {
            execute.setTextColor(getResources().getColor(R.color.yellow));
            query.setVisibility(View.GONE);
            execute_img.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            wait_execute.setTextColor(getResources().getColor(R.color.yellow));
            wait_execute_img.setVisibility(View.VISIBLE);
            query.setVisibility(View.GONE);
        } else if (position == 2) {
            complte.setTextColor(getResources().getColor(R.color.yellow));
            complte_img.setVisibility(View.VISIBLE);
            query.setVisibility(View.GONE);
        } else if (position == 4) {
            all.setTextColor(getResources().getColor(R.color.yellow));
            all_img.setVisibility(View.VISIBLE);
            query.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 底部弹窗展示取消或异常原因
     */
    private void showCancel(String transportId) {
        // Bottom-anchored dialog that can be dismissed by touching outside it.
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.cancel_reson_layout, null);
        dialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Setting the content width to the display width makes the dialog span the screen.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        final TextView lable = contentView.findViewById(R.id.lable);
        final TextView reason = contentView.findViewById(R.id.reason);
        final TextView time = contentView.findViewById(R.id.time);
        final TextView other = contentView.findViewById(R.id.other);
        HttpParams httpParams = new HttpParams();
        // The dialog is already showing; its four labels are filled in once this response arrives.
        OkGo.<Object>post("https://www.app-server.example/customer/").params(httpParams).execute(new JsonCallback<Object>() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(Response<Object> response) {
                gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body().toString()));
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        JSONObject cancel = new JSONObject(jsonObject.get("result").toString());
                        // Type 0 is shown as a customer cancellation without the remark line; any
                        // other type is shown as a dispatch exception with its remark.
                        int type = cancel.optInt("type");
                        if (type == 0) {
                            lable.setText("客户取消");
                            reason.setText("取消原因:" + cancel.optString("reason").trim());
                            time.setText("取消时间:" + cancel.optString("time"));
                            other.setVisibility(View.GONE);
                        } else {
                            lable.setText("出车异常");
                            reason.setText("异常原因:" + cancel.optString("reason").trim());
                            time.setText("处理时间:" + cancel.optString("time"));
                            other.setText("备注:" + cancel.optString("remark").trim());
                            other.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On a non-zero or missing errcode the dialog keeps its layout text and
                        // only the server's message is shown.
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
