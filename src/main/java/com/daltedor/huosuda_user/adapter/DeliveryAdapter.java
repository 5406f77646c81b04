/*
 * Shows delivered items in delivery rows with a fixed title, formatted arrival and creation times,
 * address, consignee, phone and up to three delivery photos loaded with Picasso. Each bind first
 * makes the image block and all three images visible and then hides what the item does not need.
 * This undoes visibility left by a recycled row's previous item.
 */
package com.daltedor.huosuda_user.adapter;

import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.utils.DateUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryAdapter extends BaseAdapter {

    private Context mContext;
    private List<JSONObject> list;

    public DeliveryAdapter(Context context, List<JSONObject> list) {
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
        // A row is inflated only when no recycled view is offered; otherwise the holder comes back
        // through getTag().
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.delivery, null);
            viewHolder = new ViewHolder();
            viewHolder.mark_img = (ImageView) convertView.findViewById(R.id.mark_img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tt_title);
            viewHolder.arriveTime = (TextView) convertView.findViewById(R.id.tt_arrivetime);
            viewHolder.leaveTime = (TextView) convertView.findViewById(R.id.tt_leavetime);
            viewHolder.address = (TextView) convertView.findViewById(R.id.tt_address);
            viewHolder.image1 = (ImageView) convertView.findViewById(R.id.image1);
            viewHolder.image2 = (ImageView) convertView.findViewById(R.id.image2);
            viewHolder.image3 = (ImageView) convertView.findViewById(R.id.image3);
            viewHolder.image_layout = (LinearLayout) convertView.findViewById(R.id.image_layout);
            viewHolder.consigneeName = (TextView) convertView.findViewById(R.id.consigneeName);
            viewHolder.consigneePhone = (TextView) convertView.findViewById(R.id.consigneePhone);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = list.get(position);
        viewHolder.image_layout.setVisibility(View.VISIBLE);
        viewHolder.image1.setVisibility(View.VISIBLE);
        viewHolder.image2.setVisibility(View.VISIBLE);
        viewHolder.image3.setVisibility(View.VISIBLE);
        // The title is the same fixed text for every row.
        viewHolder.title.setText("妥投");
        // arriveTime fills the arrival view and createTime the leave view, both formatted by the
        // DateUtils singleton.
        viewHolder.arriveTime.setText(DateUtils.getInstance().stringToDate(jsonObject.optString("arriveTime")));
        viewHolder.leaveTime.setText(DateUtils.getInstance().stringToDate(jsonObject.optString("createTime")));
        viewHolder.address.setText(jsonObject.optString("address"));
        viewHolder.consigneeName.setText(jsonObject.optString("consignee"));
        viewHolder.consigneePhone.setText(jsonObject.optString("phone"));
        JSONArray jsonArray = jsonObject.optJSONArray("deliveryImg");
        // Entry i of deliveryImg is loaded into imageViews[i].
        ImageView[] imageViews = new ImageView[3];
        imageViews[0] = viewHolder.image1;
        imageViews[1] = viewHolder.image2;
        imageViews[2] = viewHolder.image3;
        // A missing or empty deliveryImg hides the whole image block, so a recycled row shows no
        // images of an earlier item.
        if (jsonArray != null && jsonArray.length() > 0) {
            // Example: two URLs hide only image3, and the loop fills image1 and image2; one URL
            // hides image2 and image3.
            if (jsonArray.length() == 1) {
                viewHolder.image2.setVisibility(View.GONE);
                viewHolder.image3.setVisibility(View.GONE);
            } else if (jsonArray.length() == 2) {
                viewHolder.image3.setVisibility(View.GONE);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each image is scaled to fit within 800 by 800 pixels. Picasso neither reads nor
                // writes its memory cache and skips its disk cache, so every bind fetches the
                // image again.
                Picasso.get()
                        .load(jsonArray.opt(i).toString())
                        .centerInside().resize(800, 800).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE).into(imageViews[i]);
            }
        } else {
            viewHolder.image_layout.setVisibility(View.GONE);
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
        ImageView mark_img;
        TextView title;
        TextView arriveTime;
        TextView leaveTime;
        TextView address;
        TextView consigneeName;
        TextView consigneePhone;
        ImageView image1, image2, image3;
        LinearLayout image_layout;
    }
}
