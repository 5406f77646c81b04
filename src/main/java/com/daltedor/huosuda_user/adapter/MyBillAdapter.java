/*
 * Shows one row per year, each holding a nested list of that year's monthly bills. getView reads
 * the year, parses the row's detail JSON array into maps of string fields, and turns the status
 * codes into display labels. It then hands the maps to a fresh MyBillDetailAdapter on the nested
 * ListView. Tapping a bill opens BillDetailActivity with that bill's fields and the year as
 * extras. Finally, the nested list is given a fixed height computed from its measured rows.
 */
package com.daltedor.huosuda_user.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.view.BillDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBillAdapter extends BaseAdapter {
    private Context mContext;
    private List<HashMap<String, Object>> list;

    public MyBillAdapter(Context context, List<HashMap<String, Object>> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position); //获取在列表中位置为position的数据项
    }

    @Override
    public int getCount() {
        return list.size(); //获取列表视图中显示条目的总数
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Captured by the click listener set during this bind, so a tap reports this bind's year
        // even after the row is recycled.
        final HashMap<String, Object> hashMap = list.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.my_bill_item, null);
            viewHolder = new ViewHolder();
            viewHolder.year = convertView.findViewById(R.id.year);
            viewHolder.detailList = convertView.findViewById(R.id.detail_list);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Read outside the try: a row without a year throws out of getView instead of being
        // caught.
        viewHolder.year.setText(hashMap.get("year").toString());
        // Any failure inside, such as a missing or malformed detail, is swallowed, and the nested
        // list is emptied so a recycled row shows no bills of another year.
        try {
            // Rebuilt on every bind; the listener below captures this list, so the nested adapter
            // and the click handler use the same maps.
            final List<HashMap<String, Object>> data = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(list.get(position).get("detail").toString());
            Log.i("jsonArray010101", jsonArray.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                final HashMap<String, Object> detail = new HashMap<>();
                // Every key is put for every bill, and optString gives an empty string for a
                // missing field, so the get(...).toString() calls in the click listener always
                // find non-null values.
                JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                detail.put("month", jsonObject.optString("month"));
                detail.put("payAmount", jsonObject.optString("payAmount"));
                detail.put("price", jsonObject.optString("price"));
                detail.put("finalAccount", jsonObject.optString("finalAccount"));
                detail.put("billStartTime", jsonObject.optString("billStartTime"));
                detail.put("billEndTime", jsonObject.optString("billEndTime"));
                detail.put("paidMoney", jsonObject.optString("paidMoney"));
                detail.put("deadlineTime", jsonObject.optString("deadlineTime"));
                detail.put("isDefault", jsonObject.optString("isDefault"));
                // The codes not_settle, settled and part_settle become display labels; any other
                // value, including an empty one, is passed through unchanged.
                String billStatus = jsonObject.optString("status");
                //未结清,已结清,部分结清
                if (billStatus.equals("not_settle")) {
                    billStatus = "未结清";
                } else if (billStatus.equals("settled")) {
                    billStatus = "已结清";
                } else if (billStatus.equals("part_settle")) {
                    billStatus = "部分结清";
                }
                detail.put("billStatusnew", billStatus);
                data.add(detail);
            }
            Log.i("data------", data.toString());
            viewHolder.detailList.setAdapter(new MyBillDetailAdapter(mContext, data));
            viewHolder.detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the nested list's row and shadows the outer one, so it
                    // indexes data; e.g. tapping the second month sends data.get(1).
                    Intent intent = new Intent(mContext, BillDetailActivity.class);
                    intent.putExtra("year", hashMap.get("year").toString());
                    intent.putExtra("month", data.get(position).get("month").toString());
                    intent.putExtra("finalAccount", data.get(position).get("finalAccount").toString());
                    intent.putExtra("billStartTime", data.get(position).get("billStartTime").toString());
                    intent.putExtra("billEndTime", data.get(position).get("billEndTime").toString());
                    intent.putExtra("paidMoney", data.get(position).get("paidMoney").toString());
                    intent.putExtra("deadlineTime", data.get(position).get("deadlineTime").toString());
                    intent.putExtra("isDefault", data.get(position).get("isDefault").toString());
                    intent.putExtra("billStatus", data.get(position).get("billStatusnew").toString());
                    mContext.startActivity(intent);
                }
            });
            // Run after setAdapter, since it measures rows from the adapter just attached.
            setListViewHeightByItem(viewHolder.detailList);
        } catch (Exception e) {
            viewHolder.detailList.setAdapter(null);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView year;
        ListView detailList;
    }

    public void clear() {
        list.clear();
    }

    /**
     * Sets the list's height to the sum of its rows' natural heights plus the dividers between
     * them. Each row is built anew by the adapter and measured with unspecified size specs. E.g.
     * three rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
     */
    private void setListViewHeightByItem(ListView listView) {
        int totalHeight = 0;
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    View listItem = adapter.getView(i, null, listView);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                layoutParams.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
                listView.setLayoutParams(layoutParams);
            }
        }
    }

}
