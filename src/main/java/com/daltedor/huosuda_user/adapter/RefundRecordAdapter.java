/*
 * Shows one row per year and rebuilds that row's records container on every getView from the
 * year's detail array. Each record becomes a my_bill_detail_item row with pay time, amount and a
 * way name looked up in WAYS by index. The adapter reads the caller's list directly, so changes to
 * it show after notifyDataSetChanged.
 */
package com.daltedor.huosuda_user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedor.huosuda_user.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per year ("year", "detail" JSONArray); each row lists that year's repayments: payTime,
 * payAmount and repayWay (0 WeChat, 1 Alipay, 2 UnionPay, as sent when paying).
 */
public class RefundRecordAdapter extends BaseAdapter {
    private static final String[] WAYS = {"微信", "支付宝", "银联"};
    private Context mContext;
    private List<HashMap<String, Object>> list;

    public RefundRecordAdapter(Context context, List<HashMap<String, Object>> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.refund_record_item, null);
        }
        HashMap<String, Object> hashMap = list.get(position);
        ((TextView) convertView.findViewById(R.id.year)).setText(String.valueOf(hashMap.get("year")));
        LinearLayout records = (LinearLayout) convertView.findViewById(R.id.records);
        // A recycled row still holds the previous year's record rows; without this they would pile
        // up under the new year.
        records.removeAllViews();
        try {
            // detail is turned to text and reparsed, so the map may hold either a JSONArray or its
            // JSON string.
            JSONArray detail = new JSONArray(hashMap.get("detail").toString());
            for (int i = 0; i < detail.length(); i++) {
                JSONObject record = detail.getJSONObject(i);
                // Passing records with false takes layout params from the container without
                // attaching yet; addView below attaches the row.
                View row = inflater.inflate(R.layout.my_bill_detail_item, records, false);
                ((TextView) row.findViewById(R.id.month)).setText(record.optString("payTime"));
                ((TextView) row.findViewById(R.id.money)).setText(record.optString("payAmount"));
                // -1 stands for a missing or non-numeric value, and only 0 to 2 pick a name: 1
                // gives WAYS[1], while 3 or -1 leave the text blank.
                int way = record.optInt("repayWay", -1);
                ((TextView) row.findViewById(R.id.type)).setText(way >= 0 && way < WAYS.length ? WAYS[way] : "");
                records.addView(row);
            }
        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * Empties the list shared with the caller.
     */
    public void clear() {
        list.clear();
    }
}
