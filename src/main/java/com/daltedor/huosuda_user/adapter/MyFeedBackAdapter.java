/*
 * Feeds a list view from a list of JSON objects held by reference: getCount and getItem read the
 * caller's list directly, and getView fills three text views of my_feedback_item from each
 * object's type, content and createTime.
 */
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
 * My feedback rows: the feedback's type, text (content) and time (createTime, shown as sent).
 */
public class MyFeedBackAdapter extends BaseAdapter {
    private Context mContext;
    private List<JSONObject> list;

    public MyFeedBackAdapter(Context context, List<JSONObject> list) {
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
        // A recycled row already has the layout, so only new rows are inflated; all three texts
        // are then rewritten, so nothing from an earlier position survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_feedback_item, null);
        }
        // optString gives "" for a missing key, so an absent field shows as a blank text view
        // rather than failing.
        JSONObject item = list.get(position);
        ((TextView) convertView.findViewById(R.id.type)).setText(item.optString("type"));
        ((TextView) convertView.findViewById(R.id.content)).setText(item.optString("content"));
        ((TextView) convertView.findViewById(R.id.time)).setText(item.optString("createTime"));
        return convertView;
    }

    /**
     * Empties the list shared with the caller.
     */
    public void clear() {
        // notifyDataSetChanged is not called here; the caller has to call it before the list view
        // reflects the empty list.
        list.clear();
    }
}
