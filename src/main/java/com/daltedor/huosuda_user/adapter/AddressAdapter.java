/*
 * Shows address entries in a list: each item's toString() is parsed as JSON, and its consignee,
 * phone and address fill the three text views of an address_item row, which are cached in a
 * ViewHolder kept as the row's tag.
 */
package com.daltedor.huosuda_user.adapter;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltedor.huosuda_user.R;

import java.util.List;

import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {

    private Context mContext;
    private List<Object> list;
    private int status;

    public AddressAdapter(Context context, List<Object> list) {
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

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // A row is inflated only when no recycled view is offered; a recycled view brings its
        // holder back through getTag().
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.address_item, null);
            viewHolder = new ViewHolder();
            viewHolder.people = (TextView) convertView.findViewById(R.id.people);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
            viewHolder.address = (TextView) convertView.findViewById(R.id.address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // optString yields an empty string for a missing key, so that view is blanked; text
            // that does not parse throws, and the row keeps its previous text.
            JSONObject jsonObject = new JSONObject(list.get(position).toString());
            viewHolder.people.setText(jsonObject.optString("consignee"));
            viewHolder.phone.setText(jsonObject.optString("phone"));
            viewHolder.address.setText(jsonObject.optString("address"));
        } catch (Exception e) {

        }

        return convertView;
    }

    /**
     * Empties the list shared with the caller without notifying observers, so the caller calls
     * notifyDataSetChanged afterwards.
     */
    public void clear() {
        this.list.clear();
    }

    static class ViewHolder {
        TextView people;
        TextView phone;
        TextView address;
    }
}
