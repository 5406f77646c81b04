/*
 * Lists vehicle types in car_type_item rows. The first line joins the name with the length when
 * one is present. The second line gathers the type's feature tags and is hidden when there are
 * none.
 */
package com.daltedor.huosuda_user.adapter;

import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.bean.VechileType;

import java.util.List;

public class CarTypeAdapter extends BaseAdapter {

    private Context mContext;
    private List<VechileType> list;

    public CarTypeAdapter(Context context, List<VechileType> list) {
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
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.car_type_item, null);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Any exception while filling is swallowed, and the row keeps whatever was set before it.
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(list.get(position).getName());
            // Only a non-empty length adds a space and the length; an empty one leaves just the
            // name.
            if (!list.get(position).getLength().isEmpty()) {
                stringBuffer.append(" ").append(list.get(position).getLength());
            }


            viewHolder.text.setText(stringBuffer.toString());
            StringBuffer tagBuffer = new StringBuffer();
            // Any non-empty value counts as a set flag, whatever it contains. Only the certificate
            // tag has no leading space, so tail board and cold alone give " 带尾板 冷藏", starting with
            // a space.
            if (!list.get(position).getIsCertificate().isEmpty()){
                tagBuffer.append("有证");
            }
            if (!list.get(position).getIsTailBoard().isEmpty()){
                tagBuffer.append(" ").append("带尾板");
            }
            if (!list.get(position).getIsElectric().isEmpty()){
                tagBuffer.append(" ").append("电动");
            }
            if (!list.get(position).getIsCold().isEmpty()){
                tagBuffer.append(" ").append("冷藏");
            }
            // Visibility is set in both branches, so a recycled row that had text2 hidden shows it
            // again when this type has tags.
            if (!tagBuffer.toString().isEmpty()){
                viewHolder.text2.setText(tagBuffer.toString());
                viewHolder.text2.setVisibility(View.VISIBLE);
            }else {
                viewHolder.text2.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        return convertView;
    }

    /**
     * Empties the caller's list without notifying observers, so notifyDataSetChanged has to
     * follow.
     */
    public void clear() {
        this.list.clear();
    }

    static class ViewHolder {
        TextView text;
        TextView text2;
    }
}
