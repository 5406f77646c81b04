/*
 * Shows the user's repayment history as a pull-to-refresh list filled page by page from the
 * server. getData posts the stored token with page and pageSize. Its callback adds one map per
 * year entry of the returned history to the data list, which the adapter built in onCreate
 * displays. isNext moves page on from the server's total, onRefresh resets page to 1 after
 * clearing the adapter, and onLoadMore requests the current page.
 */
package com.daltedor.huosuda_user.view;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.adapter.RefundRecordAdapter;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.daltedor.huosuda_user.utils.TimeUtil;
import com.daltedor.huosuda_user.widget.XListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 还款记录
 */
public class RefundRecordActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView xListView;
	private RefundRecordAdapter mAdapter;
	
	private Gson gson;
	/**
	 * 1-based number sent as pageNum; once a response has been handled it already points at the
	 * next page to request.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Backing list shared with RefundRecordAdapter; the callback appends to it and noDataView
	 * empties it.
	 */
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getToolbarTitle().setText("还款记录");
		// OkGo runs the request asynchronously, so the adapter below is in place before the
		// callback fills data.
		getData();
		mAdapter = new RefundRecordAdapter(this, data);
		xListView.setAdapter(mAdapter);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_income_detail;
	}

	@Override
	protected void initView() {
		xListView = (XListView) findViewById(R.id.xListView);
		
		xListView.setPullRefreshEnable(true);
		// Load-more stays off until a response shows there are more pages.
		xListView.setPullLoadEnable(false);		
		xListView.setXListViewListener(this);
		
		xListView.setAutoLoadEnable(true);
		xListView.setRefreshTime(TimeUtil.getInstance().getTime());
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		mAdapter.clear();
		page = 1;
		getData();

		onLoad();
		xListView.setRefreshTime(TimeUtil.getInstance().getTime());
	}

	/**
	 * 加载数据
	 */
	@Override
	public void onLoadMore() {
		getData();
		mAdapter.notifyDataSetChanged();
		onLoad();
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	private void getData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", SharedPreferences.getInstance().getString("token"));
		params.put("pageNum",page);
		params.put("pageSize",pageSize);
		JSONObject json = new JSONObject(params);
		OkGo.<Object> post("https://www.app-server.example/customer/account/custmerpaymentrecord")
				.upJson(json).execute(new JsonCallback<Object>() {
					public void onSuccess(Response<Object> response) {
						gson = new Gson();
						try {
							JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
							// Without a result, load-more is turned off and the list is left as it
							// is.
							if (jsonObject.has("result") && !jsonObject.get("result").equals("{}")) {
								if (jsonObject.optInt("errcode", -1) == 0) {
									JSONObject object = new JSONObject(
											jsonObject.get("result").toString());
									int total=object.optInt("total");
									DecimalFormat df   =new DecimalFormat("0.00");
									
									// Pages needed for total rows, rounded up: total 45 with
									// pageSize 20 gives 2.25, which is formatted to "2.25", parsed
									// back and ceiled to 3.
									int totalPage=(int)Math.ceil(df.parse(df.format((float)total/pageSize)).doubleValue());
									// Runs before the rows are read, so page already names the
									// next request when it is compared with totalPage below.
									isNext(totalPage);
									JSONArray array = object.getJSONArray("history");
									// count is the number of year entries, and each entry holds
									// its own detail array.
									int count=array.length();
									if(null==array){
										noDataView();
									}else {
										if(count==0){
											noDataView();
										}else {
											xListView.setVisibility(View.VISIBLE);
											// A short page, or the last of totalPage, ends
											// load-more, so this overrides what isNext set.
											if(count<pageSize||page>totalPage){
												xListView.setPullLoadEnable(false);
											}else {
												xListView.setPullLoadEnable(true);
											}
											for (int i = 0; i < count; i++) {
												HashMap<String, Object> hashMap = new HashMap<String, Object>();
												JSONObject yearObject = new JSONObject(array.get(i).toString());												
												String year = yearObject.optString("year");
												JSONArray detail = yearObject.getJSONArray("detail");											
												hashMap.put("year", year);
												hashMap.put("detail", detail);
												data.add(hashMap);
											}
											mAdapter.notifyDataSetChanged();
										}									
									}
								} else {
									Prompt.show(jsonObject.get("errMessage").toString());
								}
							} else {
								xListView.setPullLoadEnable(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					public void onError(Response<Object> response) {
						super.onError(response);
						Prompt.show("网络错误！");
					}
				});
	}
	/**
	 * With totalPage 3, page 1 becomes 2 and load-more is enabled; page 4 is past 3, so it stays 4
	 * and load-more is disabled.
	 */
	private void  isNext(int totalPage){
		if(page<=totalPage){
			page++;
			xListView.setPullLoadEnable(true);
		}else {
			xListView.setPullLoadEnable(false);
		}
	}
	/**
	 * Called when history is empty: hides the list, stops load-more and empties data so that no
	 * stale rows remain.
	 */
	private void noDataView(){
		xListView.setPullLoadEnable(false);
		xListView.setVisibility(View.GONE);
		data.clear();
		mAdapter.notifyDataSetChanged();
	}

}
