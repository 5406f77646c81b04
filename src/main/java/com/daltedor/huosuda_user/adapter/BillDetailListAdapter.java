/*
 * Lists bill entries held as JSONObjects in bill_list_item rows: deliveryLine as title,
 * arrivalTime reformatted by DateUtils to year, month and day, and schedulePrice as price. Each
 * row's views are cached in a ViewHolder kept as its tag.
 */
package com.daltedor.huosuda_user.adapter;

import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.utils.DateUtils;

import java.util.List;

import org.json.JSONObject;

public class BillDetailListAdapter extends BaseAdapter {

    private Context mContext;
    private List<JSONObject> list;
    private String cancelString = "";
    private int status;
    private List<Button> buttons;
     public BillDetailListAdapter(Context context, List<JSONObject> list){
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

    ViewHolder viewHolder = null;
              // A row is inflated only when no recycled view is offered; otherwise the holder
              // comes back through getTag().
              if(convertView == null){
                  LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
                  convertView = inflater.inflate(R.layout.bill_list_item, null);
                  viewHolder = new ViewHolder();
                  viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                  viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                  viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                  viewHolder.price = (TextView) convertView.findViewById(R.id.price);
                  convertView.setTag(viewHolder);
              } else {
                  viewHolder = (ViewHolder) convertView.getTag();
              }

        // optString gives an empty string for a missing deliveryLine or schedulePrice, so a
        // recycled row's old text is overwritten rather than kept.
        viewHolder.title.setText(list.get(position).optString("deliveryLine"));
        // A new DateUtils is created for every row that is bound.
        DateUtils dateUtils = new DateUtils();
        // With an empty or missing arrivalTime the time view is emptied, so a recycled row does
        // not keep its earlier text.
        if(!StringUtil.isEmpty(list.get(position).optString("arrivalTime"))){
            viewHolder.time.setText(dateUtils.stringToDateYearMonthDay(list.get(position).optString("arrivalTime")));
        }else {
            viewHolder.time.setText("");
        }
        viewHolder.price.setText(list.get(position).optString("schedulePrice"));
        return convertView;
    }

    /**
     * Empties the caller's list without notifying observers, so notifyDataSetChanged has to
     * follow.
     */
    public void clear(){
    this.list.clear();
}

    static class ViewHolder {
        TextView title;
        TextView time;
        TextView status;
        TextView price;
    }
}
