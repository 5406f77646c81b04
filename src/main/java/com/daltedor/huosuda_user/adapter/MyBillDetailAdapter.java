/*
 * Renders one bill per row as month, amount and status, reading the month, finalAccount and
 * billStatusnew entries of maps like those MyBillAdapter builds. Each value is read with toString,
 * so the map for every row must hold all three keys.
 */
package com.daltedor.huosuda_user.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltedor.huosuda_user.R;

import java.util.HashMap;
import java.util.List;

public class MyBillDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<HashMap<String, Object>> list;

    public MyBillDetailAdapter(Context context, List<HashMap<String, Object>> list) {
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
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.my_bill_detail_item, null);
            viewHolder = new ViewHolder();
            viewHolder.month = convertView.findViewById(R.id.month);
            viewHolder.money = convertView.findViewById(R.id.money);
            viewHolder.type = convertView.findViewById(R.id.type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> hashMap = list.get(position);
        Log.i("list.get", "hashMap");
        String month = hashMap.get("month").toString();
        // 去掉月份前导的0
        if (month.startsWith("0")) {
            // Only one leading zero is removed: "03" becomes "3" and shows as 3月, "10" is
            // unchanged, and "00" becomes "0".
            month = month.substring(1);
            Log.i("money", month);
        }
        viewHolder.month.setText(month + "月");
        // The amount is shown as received, with only the yuan sign in front; no number formatting
        // is applied.
        viewHolder.money.setText("¥" + hashMap.get("finalAccount").toString());
        viewHolder.type.setText(hashMap.get("billStatusnew").toString());
        return convertView;
    }

    static class ViewHolder {
        TextView month;
        TextView money;
        TextView type;
    }

    public void clear() {
        // Empties the caller's list in place without notifying the view.
        list.clear();
    }

}
