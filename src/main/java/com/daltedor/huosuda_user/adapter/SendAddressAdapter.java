package com.daltedor.huosuda_user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltedor.huosuda_user.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Sender rows: each item is a location JSON object (consignee, phone, address).
 */
public class SendAddressAdapter extends BaseAdapter {

    private Context mContext;
    private List<Object> list;

    public SendAddressAdapter(Context context, List<Object> list) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.address_item, null);
        }
        try {
            JSONObject jsonObject = new JSONObject(list.get(position).toString());
            ((TextView) convertView.findViewById(R.id.people)).setText(jsonObject.optString("consignee"));
            ((TextView) convertView.findViewById(R.id.phone)).setText(jsonObject.optString("phone"));
            ((TextView) convertView.findViewById(R.id.address)).setText(jsonObject.optString("address"));
        } catch (Exception e) {
        }
        return convertView;
    }
}
