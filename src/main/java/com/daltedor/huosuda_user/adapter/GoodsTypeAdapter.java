/*
 * Shows every label in the full array as a row with a check box, and ticks each row whose label
 * equals one of the selected labels. The constructor copies the selected array into the mutable
 * list. For each bound label, getView checks that list, records the answer in the position-keyed
 * map, and then sets the box from the map. Because the map entry is rewritten from the list on
 * every bind, changing the public list and refreshing the view is what moves a tick.
 */
package com.daltedor.huosuda_user.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daltedor.huosuda_user.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsTypeAdapter extends BaseAdapter {
    private String[] allList;
    private String[] selectedList;
    private Context mContext;
    public List list;
    public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

    public GoodsTypeAdapter(Context context, String[] all, String[] selected) {
        super();
        mContext = context;
        allList = all;
        selectedList = selected;
        // A new ArrayList is built over the array, so entries can be added or removed without
        // touching the caller's array; a null selected array throws here.
        list = new ArrayList(Arrays.asList(selectedList));

    }

    @Override
    public int getCount() {
        return allList.length;
    }

    @Override
    public Object getItem(int position) {
        return allList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.goods_type_item, null);
            holder = new ViewHolder();
            holder.goodsType = (TextView) convertView.findViewById(R.id.goods_text);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.goodsType.setText(allList[position]);
        // Compared with equals, so every position whose label matches a selected string is ticked,
        // duplicates included; e.g. all ["A","B","C"] with selected ["B"] leaves only position 1
        // in the map.
        if (list.contains(allList[position])) {
            Log.i("contains", "contains" + position);
            holder.checkBox.setChecked(true);
            map.put(position, true);
        } else {
            map.remove(position);
        }
        if (map != null && map.containsKey(position)) {
            // 根据position获取分类的选中状态
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView goodsType;
        CheckBox checkBox;

    }

    @Nullable
    @Override
    public CharSequence[] getAutofillOptions() {
        return new CharSequence[0];
    }
}
