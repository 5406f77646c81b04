/*
 * Renders push messages. Each is a JSONObject with pushTime, pushTitle, pushMessageType and a
 * pushContent string that itself holds JSON. getView clears the row's texts, formats the
 * millisecond timestamp, and sets the title and time. It then parses pushContent and builds a
 * one-line summary whose fields depend on the message type. Any exception is caught and printed,
 * and the row keeps whatever was set before the failure. The list is the caller's own; it is read
 * on every call and emptied in place by clear().
 */
package com.daltedor.huosuda_user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedor.huosuda_user.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {
    private Context mContext;
    private List<JSONObject> list;
    /**
     * Used to cut the single-line message at its end with an ellipsis.
     */
    private TextUtils.TruncateAt end = TextUtils.TruncateAt.END;

    public MessageAdapter(Context context, List<JSONObject> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw JSONObject, not the rendered text.
        return list.get(position); //获取在列表中位置为position的数据项
    }

    @Override
    public int getCount() {
        return list.size(); //获取列表视图中显示条目的总数
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.message_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = convertView.findViewById(R.id.title);
            viewHolder.time = convertView.findViewById(R.id.time);
            viewHolder.message = convertView.findViewById(R.id.message);
            // The image view is looked up but never set by this adapter.
            viewHolder.image = convertView.findViewById(R.id.image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Emptied first: a value below that does not parse skips the setText calls after it, and
        // a recycled row must not keep an earlier message's texts.
        viewHolder.title.setText("");
        viewHolder.time.setText("");
        viewHolder.message.setText("");
        try {
            //将长整型日期转换成日期格式并setText在TextView中显示
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // pushTime must be a decimal string of milliseconds since the epoch. It is formatted
            // in the device's default time zone and locale. A value that does not parse throws
            // here, and the catch below then skips every setText after this point.
            String resultDate = sdf.format(new Date(Long.valueOf(list.get(position).optString("pushTime"))));
            //设置标题
            viewHolder.title.setText(list.get(position).optString("pushTitle"));
            //设置时间
            viewHolder.time.setText(resultDate);
            //设置消息详情
            viewHolder.message.setSingleLine(true);
            // These settings are made before pushContent is parsed. A pushContent that is not a
            // JSON object throws right after them, leaving the title and time shown and the
            // message empty.
            viewHolder.message.setEllipsize(end);
            //取出来的Content是一个JSON对象，将其变为JSONObject对象这样取它的成员值
            JSONObject jsonObject = new JSONObject(list.get(position).optString("pushContent"));
            //判断消息类型
            switch (list.get(position).optString("pushMessageType")) {
                // optString returns an empty string for a missing key, so a push without a type
                // matches no case and the message stays empty, as it does for any unlisted type.
                // These first three types share one format: transport order number, route name and
                // delivery date.
                case "robbingSuccess":
                    //抢单成功匹配 robbingSuccess
                    viewHolder.message.setText("运输单号:" + jsonObject.optString("trackId") + ";线路名称:" + jsonObject.optString("traceName") + ";配送日期:" + jsonObject.optString("deliveryTime"));
                    break;
                case "robbingTimeout":
                    //抢单超时 robbingTimeout
                    viewHolder.message.setText("运输单号:" + jsonObject.optString("trackId") + ";线路名称:" + jsonObject.optString("traceName") + ";配送日期:" + jsonObject.optString("deliveryTime"));
                    break;
                case "driverAgreeAddRun":
                    //司机同意了补车的叫车请求 driverAgreeAddRun
                    viewHolder.message.setText("运输单号:" + jsonObject.optString("trackId") + ";线路名称:" + jsonObject.optString("traceName") + ";配送日期:" + jsonObject.optString("deliveryTime"));
                    break;
                // This type shows the sign-in address instead of the delivery date; the three
                // depot cases below use the same fields under a dispatch-sheet label.
                case "driverDistributionFinish":
                    //司机配送已完成 driverDistributionFinish
                    viewHolder.message.setText("运输单号:" + jsonObject.optString("trackId") + ";线路名称:" + jsonObject.optString("traceName") + ";打卡地址:" + jsonObject.optString("signAddress"));
                    break;
                // Bill notice: billing cycle, latest payment date and amount; repaymentRemind
                // below uses the identical text.
                case "newAccount":
                    //账单通知 newAccount
                    viewHolder.message.setText("账单周期:" + jsonObject.optString("accountCircle") + ";最晚还款时间:" + jsonObject.optString("latestPaymentDate") + ";账单金额:" + jsonObject.optString("account"));
                    break;
                case "driverArriveDepot":
                    //司机到货提醒 driverArriveDepot
                    viewHolder.message.setText("出车单编号:" + jsonObject.optString("trackId") + ";线路名称:" + jsonObject.optString("traceName") + ";打卡地址:" + jsonObject.optString("signAddress"));
                    break;
                case "driverLeaveDepot":
                    //司机离开通知 driverLeaveDepot
                    viewHolder.message.setText("出车单编号:" + jsonObject.optString("trackId") + ";线路名称:" + jsonObject.optString("traceName") + ";打卡地址:" + jsonObject.optString("signAddress"));
                    break;
                case "driverBackDepot":
                    //司机回到始发仓 driverBackDepot
                    viewHolder.message.setText("出车单编号:" + jsonObject.optString("trackId") + ";线路名称:" + jsonObject.optString("traceName") + ";打卡地址:" + jsonObject.optString("signAddress"));
                    break;
                // These three only put a label before the content field: version upgrade, system
                // message or account frozen.
                case "versionMessage":
                    //版本更新消息 versionMessage
                    viewHolder.message.setText("版本升级:" + jsonObject.optString("content"));
                    break;
                case "systemMessage":
                    //系统通知 systemMessage
                    viewHolder.message.setText("系统消息:" + jsonObject.optString("content"));
                    break;
                case "frozenAccount":
                    //账户冻结 frozenAccount
                    viewHolder.message.setText("账户冻结:" + jsonObject.optString("content"));
                    break;
                // Same fields as the depot cases, except that the last one is the reason field
                // instead of the address.
                case "driverDistributionError":
                    //配送异常提醒
                    viewHolder.message.setText("出车单编号:" + jsonObject.optString("trackId") + ";线路名称:" + jsonObject.optString("traceName") + ";异常原因:" + jsonObject.optString("reason"));
                    break;
                case "repaymentRemind":
                    //还款提醒 repaymentRemind
                    viewHolder.message.setText("账单周期:" + jsonObject.optString("accountCircle") + ";最晚还款时间:" + jsonObject.optString("latestPaymentDate") + ";账单金额:" + jsonObject.optString("account"));
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView time;
        TextView message;
        ImageView image;
    }

    public void clear() {
        // Empties the caller's list in place; the adapter does not notify its view, so the caller
        // has to refresh it.
        list.clear();
    }

}
