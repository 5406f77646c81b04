/*
 * Shows the signed-in customer's push messages as a paged, pull-to-refresh list and opens a detail
 * screen for a tapped message. Each page comes from a JSON POST carrying the stored token, the
 * page number and the page size; the rows it returns are appended to the data list, which the
 * adapter also displays. The pageNo field links the calls: onRefresh resets it to 1, isNext
 * advances it after each successful page, and onLoadMore asks for whatever page it names at that
 * moment.
 */
package com.daltedor.huosuda_user.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.adapter.MessageAdapter;
import com.daltedor.huosuda_user.callback.JsonCallback;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {
    private  final static String TAG ="MessageCenterActivity";
    private XListView xListView;
    private MessageAdapter    mAdapter;

    /**
     * Page to request next; starts at 1, is reset by onRefresh and is only advanced by isNext
     * after a page arrives.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * The same list object is handed to MessageAdapter, so appending rows here and calling
     * notifyDataSetChanged is how new rows reach the screen.
     */
    private List<JSONObject> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("消息中心");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_center;
    }

    @Override
    protected void initView() {
        xListView =  findViewById(R.id.xListView);
        xListView.setPullRefreshEnable(true);
        // Loading more stays off until the first response shows whether further pages exist.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAutoLoadEnable(true);
        xListView.setRefreshTime(TimeUtil.getInstance().getTime());
        xListView.setOnItemClickListener(this);
        // The request is only queued here; the adapter is created and attached right afterwards,
        // and the callback refers to mAdapter.
        getData();
        mAdapter = new MessageAdapter(this, data);
        xListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this,MessageInfoActivity.class);
        // 列表头部占第0位,所以要减1
        intent.putExtra("id",data.get(position - 1).optLong("id"));
        // Both extras are read by MessageInfoActivity: "id" selects the message and
        // "pushMessageType" chooses which detail section it fills.
        intent.putExtra("pushMessageType",data.get(position - 1).optString("pushMessageType"));
        startActivity(intent);
    }

    private HashMap getMessageParams() {
        HashMap params = new HashMap();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("endPoint", "CUSTOMER");
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return params;
    }

    //是否有下一页,有则翻页并允许上拉加载,无则禁止
    private void isNext(int pageTotal) {
        // With pageNo 1 and a pageTotal of 3, pageNo becomes 2 and loading more is allowed; once
        // pageNo exceeds pageTotal it stays put and loading more is turned off.
        if (pageNo <= pageTotal) {
            pageNo++;
            xListView.setPullLoadEnable(true);
        } else {
            xListView.setPullLoadEnable(false);
        }
    }

    private void getData() {
        final HashMap params = getMessageParams();
        PostRequest  request =  OkGo.post("https://www.courier-app.example/customer/messagercenter/custmergetpushmess");
        JSONObject jsonObject = new JSONObject(params);
        // upJson sends the parameter map as the JSON request body rather than as form fields.
        request.upJson(jsonObject).execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
              Gson gson = new Gson();
                try {
                    // The callback body is typed only as Object, so it is turned back into JSON
                    // text with Gson and reparsed as an org.json object.
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    // A missing errcode falls back to -1 and is treated as a failure.
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        JSONObject result = new JSONObject(jsonObject.optString("result"));
                        JSONObject pager = new JSONObject(result.get("pager").toString());
                        // The pager's "pageSize" value is what isNext compares against the current
                        // page number.
                        int pageTotal = pager.getInt("pageSize");
                        isNext(pageTotal);
                        JSONArray jsonArray = result.getJSONArray("list");
                        int length = jsonArray.length();
                        if (length == 0) {
                            xListView.setPullLoadEnable(false);
                            mAdapter.notifyDataSetChanged();
                        } else{
                            // This runs after isNext, so its setting is the one that stays: with
                            // pageSize 20, a page of 20 rows keeps loading more enabled, while a
                            // page of 7 turns it off.
                            if (length < pageSize) {
                                xListView.setPullLoadEnable(false);
                            } else{
                                xListView.setPullLoadEnable(true);
                            }
                            for (int i = 0; i < length; i++) {
                                data.add(new JSONObject(jsonArray.get(i).toString()));
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // On a non-zero errcode the server's message is shown and the list is left
                        // unchanged.
                        Prompt.show(jsonObject.get("message").toString());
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

    @Override
    public void onRefresh() {
            // The adapter is cleared as well as the shared list before the page counter goes back
            // to 1, so the first page is not appended after old rows.
            data.clear();
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            pageNo = 1;
            getData();
            // The indicators are stopped as soon as the request is queued, not when its response
            // arrives.
            onLoad();
            xListView.setRefreshTime(TimeUtil.getInstance().getTime());

    }

    @Override
    public void onLoadMore() {
        // Requests the page that the last isNext left in pageNo; its rows are appended to the
        // existing ones.
        getData();
        mAdapter.notifyDataSetChanged();
        onLoad();
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }
}
