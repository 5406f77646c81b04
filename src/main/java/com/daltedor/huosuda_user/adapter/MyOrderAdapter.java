/*
 * Binds each Order of a shared list to a row of an order list and turns taps on that row into
 * bottom dialogs, network posts and activity launches. getView fills a ViewHolder and picks which
 * controls show from the order's status string. It then attaches fresh listeners that capture the
 * row position and holder. Those listeners open dialogs built by the private helpers (phone,
 * rating, no-delivery confirmation); the helpers post JSON carrying the stored token through OkGo
 * and read back an errcode field. Several fields are shared across rows and dialogs: addRunStatus
 * is rewritten on each bind, mDialog holds the latest progress dialog, and the reason lists are
 * replaced whenever a rating or cancel-reason dialog opens, so the shared click listeners act on
 * the dialog opened last.
 */
package com.daltedor.huosuda_user.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.bean.Order;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.imageloader.CircleTransform;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.daltedor.huosuda_user.utils.TimeUtil;
import com.daltedor.huosuda_user.view.AddRun;
import com.daltedor.huosuda_user.view.CustomProgressDialog;
import com.daltedor.huosuda_user.view.DriverInfoActivity;
import com.daltedor.huosuda_user.view.MapActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list passed to the constructor is held by reference, so getCount, getItem and clear all act
 * on the caller's own list.
 */
public class MyOrderAdapter extends BaseAdapter {
    private List<Order> list;
    private Context mContext;
    /**
     * Cancel-reason buttons of the sheet opened last by showCancelInfo, stored in the order view1
     * to view6; onClickListener indexes into it, and it stays null until that sheet has been shown
     * once.
     */
    private List<Button> buttons;
    /**
     * Status of the row bound most recently by getView; clickAddress reads it, so it reflects the
     * last bound row rather than a tapped one.
     */
    private String status;
    /**
     * Replaced by a new Gson inside getData's success handler on each response.
     */
    private Gson gson;
    /**
     * Last value of the status flag that getData read from the first insurance result; it is
     * passed on to AddRun.
     */
    private boolean isContractInsurance;
    /**
     * Progress dialog of the request started most recently; a new request replaces it, and the
     * callbacks dismiss whichever dialog it holds when they run.
     */
    private ProgressDialog mDialog;
    /**
     * Text of the cancel-reason button tapped last; onClickListener writes it and showCancelInfo's
     * submit accepts it in place of a typed explanation.
     */
    private String cancelString = "";
    private String reason = "";
    /**
     * Per-row scratch value: cleared at the start of each getView, set from the order when that
     * value is non-empty, and compared with "1" to decide whether add_run is hidden.
     */
    private String addRunStatus = "";

    /**
     * CheckBoxes of the rating sheet opened last: seven positive and six negative. showScore
     * rebuilds both lists, and the reason listeners and the submit handler read them.
     */
    private List<CheckBox> goodButtons;
    private List<CheckBox> badButtons;

    /**
     * Caches a row's child views, found once per inflated row and stored as the view's tag so
     * recycled rows skip the lookups; it holds only views, and getView writes the order data into
     * them on each bind.
     */
    static
    class ViewHolder {
        private LinearLayout bar;
        private LinearLayout drive_info;
        TextView lineName;
        TextView date;
        TextView price;
        TextView distribution_time;

        TextView status_text;
        TextView status;
        ImageView phone;
        ImageView status_image;
        TextView score,score_text;
        private RelativeLayout distribution_bottom_Layout;
        TextView add_run;//加任务
        TextView distribution;//设置配送
        ImageView driver_head_img;//司机头像
        ImageView insurance_img;//保险图片
        TextView car_num;//车牌号

        TextView drive_name;//司机名字
        TextView transport_num;//批次号

        ImageView right_bottom;//右下角图标

        TextView textByScore;
        private LinearLayout good_layout1;
        private LinearLayout good_layout2;
        private LinearLayout good_layout3;
        private LinearLayout bad_layout1;
        private LinearLayout bad_layout2;
        Button good_button1;
        Button good_button2;
        Button good_button3;
        Button good_button4;
        Button good_button5;
        Button good_button6;
        Button good_button7;
        Button bad_button1;
        Button bad_button2;
        Button bad_button3;
        Button bad_button4;
        Button bad_button5;
        Button bad_button6;
    }

    /**
     * Stores the given list instance itself, not a copy, so changes the caller makes show up after
     * notifyDataSetChanged.
     */
    public MyOrderAdapter(Context context, List<Order> obList) {
        this.mContext = context;
        this.list = obList;

    }

    /**
     * The position doubles as the id, so ids change whenever items are inserted or removed before
     * a row.
     */
    @Override
    public long getItemId(int position) {
        return  position;
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public int getCount() {

        return list.size();
    }



    /**
     * Rebinds row i: it reuses the holder from a recycled view's tag or builds one from a newly
     * inflated myorder_item, then sets texts, status-dependent visibility and new listeners. Every
     * listener captures i and holder, so each bind replaces the old handlers with ones for the
     * order now at i.
     */
    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // addRunStatus is shared by all rows, so it is cleared here to stop the previous row's
        // value from deciding this row; for example, a row with "1" followed by a row with no
        // value would otherwise hide add_run on both.
        addRunStatus = "";

        if (convertView == null) {

            LayoutInflater mLayoutInflater = (LayoutInflater)mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With a null root, the layout params declared on myorder_item's root element are not
            // applied from a parent.
            convertView = mLayoutInflater.inflate(R.layout.myorder_item,null);
            holder = new ViewHolder();
            holder.bar = (LinearLayout)convertView.findViewById(R.id.bar);
            holder.drive_info = (LinearLayout)convertView.findViewById(R.id.drive_info);
            holder.score_text = (TextView) convertView.findViewById(R.id.score_text);
            //线路名
            holder.lineName = (TextView) convertView.findViewById(R.id.lineName);
            //date
            holder.date = (TextView) convertView.findViewById(R.id.date);
            //heji
            holder.price = (TextView) convertView.findViewById(R.id.price);
            //配送时间
            holder.distribution_time = (TextView)convertView.findViewById(R.id.distribution_time);

            //status
            holder.status_text = (TextView) convertView.findViewById(R.id.status_text);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.phone = (ImageView) convertView.findViewById(R.id.phone);
            holder.status_image = (ImageView) convertView.findViewById(R.id.status_image);
            //司机头像
            holder.driver_head_img = (ImageView)convertView.findViewById(R.id.driver_head_img);
            //批次号
            holder.transport_num = (TextView) convertView.findViewById(R.id.transport_num);
            //评分
            holder.score = (TextView) convertView.findViewById(R.id.score);
            //司机名字
            holder.drive_name = (TextView) convertView.findViewById(R.id.drive_name);
            //加任务
            holder.add_run = (TextView) convertView.findViewById(R.id.add_run);
            //车牌号
            holder.car_num = (TextView) convertView.findViewById(R.id.car_num);

            //设置配送
            holder.distribution = (TextView) convertView.findViewById(R.id.distribution);

            //右下角图标
            holder.right_bottom = (ImageView) convertView.findViewById(R.id.right_bottom);
            //配送底部的布局
            holder.distribution_bottom_Layout = (RelativeLayout) convertView.findViewById(R.id.distribution_bottom_Layout);
            //保险图片
            holder.insurance_img = (ImageView) convertView.findViewById(R.id.insurance_img);

            // The tag is how the else branch recovers this holder when the view comes back
            // recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.lineName.setText(list.get(i).getTraceName());
        holder.date.setText(list.get(i).getDeliveryTime());
        holder.price.setText(list.get(i).getOrderPrice());
        //设置批次号
        holder.transport_num.setText(list.get(i).getTrackId());
        //设置配送时间
        holder.distribution_time.setText(list.get(i).getArrDepotTime());



        //判断是否有保险，显示保险
        if("".equals(list.get(i).getIsHighInsurance()) || list.get(i).getIsHighInsurance() == null) {
            // Any non-empty isHighInsurance value shows the badge, whatever it says; only an empty
            // string or null hides it.
            holder.insurance_img.setVisibility(View.GONE);
        }else {
            holder.insurance_img.setVisibility(View.VISIBLE);
        }
        //设置司机头像
        if(list.get(i).getDriverinfo() != null && !StringUtil.isEmpty(list.get(i).getDriverinfo().getHeadPic())) {
            // With a head picture URL, Picasso loads it cropped round and falls back to the
            // default icon on error. Otherwise the default icon is loaded directly, so a recycled
            // row never keeps the previous driver's picture.
            Picasso.get()
                    .load(list.get(i).getDriverinfo().getHeadPic())
                    .error(R.mipmap.icon_userinfo_head)
                    .transform(new CircleTransform())
                    .into(holder.driver_head_img);
        }else {
            Picasso.get().load(R.mipmap.icon_userinfo_head)
                    .transform(new CircleTransform())
                    .into(holder.driver_head_img);
        }
        //设置车牌号
        holder.car_num.setText(list.get(i).getDriverinfo() == null ? "" : list.get(i).getDriverinfo().getPlateNum());
        // Plate and name both fall back to empty text when driver info is missing, which clears
        // values left by a recycled row.
        holder.drive_name.setText(list.get(i).getDriverinfo() == null ? "" : list.get(i).getDriverinfo().getName());

        // Copies the status into the shared field that the branches below and clickAddress read.
        status = list.get(i).getStatus();
        Log.i("listStr78", list.toString());
        // Only a non-empty value replaces the cleared one, so null and "" both count as not "1".
        if(!StringUtil.isEmpty(list.get(i).getAddRunStatus())) {
            addRunStatus = list.get(i).getAddRunStatus();
        }
        // Known statuses are running, waiting, finished, canceled, expired and nonDelivered. A
        // recycled view whose order has any other status keeps the visibilities left by the row it
        // last showed, but for the bar, shown here and hidden again below where needed.
        holder.bar.setVisibility(View.VISIBLE);
        // Running orders show the track link and the in-delivery image, and hide rating and add
        // task; the grade text is filled but stays hidden.
        if ("running".equals(status)) {
            holder.driver_head_img.setVisibility(View.VISIBLE);
            holder.score_text.setVisibility(View.GONE);
            holder.drive_name.setVisibility(View.VISIBLE);
            holder.car_num.setVisibility(View.VISIBLE);
            holder.phone.setVisibility(View.VISIBLE);
            holder.score.setVisibility(View.GONE);
            holder.add_run.setVisibility(View.GONE);
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText("查看轨迹");
            holder.status_image.setVisibility(View.VISIBLE);//配送中。。。。
            holder.status_text.setText("配送中");
            holder.status_text.setVisibility(View.VISIBLE);
            holder.distribution.setVisibility(View.GONE);
            holder.right_bottom.setVisibility(View.GONE);
            holder.distribution_bottom_Layout.setVisibility(View.GONE);
            holder.score_text.setText(list.get(i).getGrade()+"/");
            addRunStatus = "";
        } else if ("waiting".equals(status)) { //待配送
            // Waiting orders show the bottom bar with the distribution control set back to "设置配送",
            // which also undoes a "不配送" label left on a recycled view.
            holder.score_text.setVisibility(View.GONE);
            holder.drive_name.setVisibility(View.VISIBLE);
            holder.car_num.setVisibility(View.VISIBLE);
            holder.phone.setVisibility(View.VISIBLE);
            holder.score.setVisibility(View.GONE);
            holder.add_run.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
            holder.status_text.setVisibility(View.GONE);
            holder.status_image.setVisibility(View.GONE);//待配送
            holder.right_bottom.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.GONE);
            holder.status_text.setText("待配送");
            holder.distribution_bottom_Layout.setVisibility(View.VISIBLE);
            holder.distribution.setVisibility(View.VISIBLE);
            holder.distribution.setText("设置配送");
            addRunStatus = "";
        } else if ("finished".equals(status)) {//成功
            // Finished orders offer add task unless addRunStatus is "1". They show either the
            // rating button when no grade exists or the grade text; for example, grade "4.5" is
            // shown as "4.5/".
            holder.drive_name.setVisibility(View.VISIBLE);
            holder.car_num.setVisibility(View.VISIBLE);
            holder.phone.setVisibility(View.VISIBLE);
            if(addRunStatus.equals("1")) {
                Log.i("enter不显示", "不显示+" + addRunStatus);
                holder.add_run.setVisibility(View.GONE);
            }else {
                Log.i("enter显示", "显示");
                holder.add_run.setVisibility(View.VISIBLE);
                holder.add_run.setText("加任务");
            }
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText("查看轨迹");
            holder.status_image.setVisibility(View.GONE);
            holder.status_text.setVisibility(View.VISIBLE);//已成功
            holder.status_text.setText("配送完成");
            holder.distribution_bottom_Layout.setVisibility(View.GONE);
            holder.distribution.setVisibility(View.GONE);
            holder.right_bottom.setVisibility(View.GONE);
            // A null grade means the order is not rated yet, so the tappable score view shows
            // instead of the text.
            if(list.get(i).getGrade() == null) {
                holder.score.setVisibility(View.VISIBLE);
                holder.score_text.setVisibility(View.GONE);
            }else {
                holder.score_text.setText(list.get(i).getGrade()+"/");
                holder.score_text.setVisibility(View.VISIBLE);
                holder.score.setVisibility(View.GONE);
            }
            addRunStatus = "";

        } else if("canceled".equals(status)) {//失败
            Log.i("status000", status);
            // Canceled orders hide the bar, the track link, rating and add task, and show only a
            // status label next to the driver details.
            holder.score_text.setVisibility(View.GONE);
            holder.drive_name.setVisibility(View.VISIBLE);
            holder.car_num.setVisibility(View.VISIBLE);
            holder.phone.setVisibility(View.VISIBLE);
            holder.score.setVisibility(View.GONE);
            holder.add_run.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
            holder.status_text.setVisibility(View.VISIBLE);//已取消
            holder.status_image.setVisibility(View.GONE);
            holder.right_bottom.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
            holder.status_text.setText("已取消");
            holder.distribution.setVisibility(View.GONE);
            holder.bar.setVisibility(View.GONE);
            addRunStatus = "";
        }else if("expired".equals(status)) {//司机未签到
            // Expired orders show the track link and, unless addRunStatus is "1", the add task
            // control.
            holder.score_text.setVisibility(View.GONE);
            holder.drive_name.setVisibility(View.VISIBLE);
            holder.car_num.setVisibility(View.VISIBLE);
            holder.phone.setVisibility(View.VISIBLE);
            holder.add_run.setVisibility(View.GONE);

                holder.status_text.setVisibility(View.VISIBLE);
                holder.status_image.setVisibility(View.GONE);
                holder.right_bottom.setVisibility(View.GONE);
                holder.status.setVisibility(View.VISIBLE);
                holder.status_text.setText("司机未签到");
                holder.status.setText("查看轨迹");
                holder.distribution.setVisibility(View.GONE);
                holder.score.setVisibility(View.GONE);
                if (addRunStatus.equals("1")) {
                    // The cast requires the score view's parent to be a RelativeLayout; otherwise
                    // getLayoutParams returns another type and the cast throws ClassCastException.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.score.getLayoutParams();
                    // 设置控件居右
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // 在控件左边
                    layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.score);
                    Log.i("enter不显示", "不显示+" + addRunStatus);
                    holder.add_run.setVisibility(View.GONE);
                } else {
                    Log.i("enter显示", "显示");
                    holder.add_run.setVisibility(View.VISIBLE);
                    holder.add_run.setText("加任务");
                }
            addRunStatus = "";
        } else if("nonDelivered".equals(status)) {//司机未配送
            // Undelivered orders hide the bar, the track link and rating. This branch leaves
            // addRunStatus as set, but the next getView call clears it before use.
            holder.drive_name.setVisibility(View.VISIBLE);
            holder.car_num.setVisibility(View.VISIBLE);
            holder.phone.setVisibility(View.VISIBLE);
            holder.add_run.setVisibility(View.GONE);
                holder.status_text.setVisibility(View.VISIBLE);
                holder.status_image.setVisibility(View.GONE);
                holder.right_bottom.setVisibility(View.GONE);
                holder.status.setVisibility(View.GONE);
                holder.status_text.setText("司机未配送");
                holder.distribution.setVisibility(View.GONE);
                holder.score.setVisibility(View.GONE);
                holder.bar.setVisibility(View.GONE);
        }
        //司机信息
        holder.drive_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order's userId is sent as driverId, the same key the track screen and AddRun
                // receive.
                Intent intent = new Intent(mContext, DriverInfoActivity.class);
                Log.i("driverList", list.toString());
                intent.putExtra("driverId",list.get(i).getUserId());
                mContext.startActivity(intent);
            }
        });
        //打电话
        holder.phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An order without driver info has no driver to call.
                if (list.get(i).getDriverinfo() != null) {
                    showPhone(list.get(i).getDriverinfo().getPhone(), list.get(i).getDriverinfo().getName());
                }
            }
        });
        //评分
        holder.score.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the holder's own views so a successful rating can swap the score button
                // for the grade text in place, without rebinding the list.
                showScore(list.get(i), holder.score, holder.score_text, holder);
            }
        });
        //配送，不配送
        holder.distribution.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "不配送" label is set only after the server accepts the no-delivery request, so
                // this check stops the same bound row from sending it twice.
                if(holder.distribution.getText().toString().equals("不配送")) {
                    Prompt.show("订单已取消,无法再次进行设置");
                }else {
                    // setContentView gives the root layout params, which are then widened to the
                    // screen width, and the window is anchored at the bottom; every dialog in this
                    // class uses this setup to appear as a full-width bottom sheet.
                    final Dialog bottomDialog = new Dialog(mContext, R.style.BottomDialog);
                    View contentView = LayoutInflater.from(mContext).inflate(R.layout.select_distribution, null);
                    bottomDialog.setContentView(contentView);
                    ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                    layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
                    contentView.setLayoutParams(layoutParams);
                    bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
                    bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                    bottomDialog.setCanceledOnTouchOutside(true);
                    bottomDialog.show();
                    TextView title = (TextView) contentView.findViewById(R.id.title); //取消结果
                    Button submit = (Button) contentView.findViewById(R.id.submit);//再次配送
                    Button cancel = (Button) contentView.findViewById(R.id.cancel);//不配送
                    //不配送
                    cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing not to deliver closes the first sheet and opens
                            // confirm_distribution, whose submit button sends the request.
                            bottomDialog.dismiss();
                            final Dialog bottomDialog = new Dialog(mContext, R.style.BottomDialog);
                            View contentView = LayoutInflater.from(mContext).inflate(R.layout.confirm_distribution, null);
                            bottomDialog.setContentView(contentView);
                            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                            layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
                            contentView.setLayoutParams(layoutParams);
                            bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
                            bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                            //通过在用户触摸对话框外圈之后就起作用，这导致了一个可取消的对话框条件被触发。默认情况下（为true）会将对话框取消。例如这种对话框会消失如果动作（back或者卸载）发生
                            bottomDialog.setCanceledOnTouchOutside(true);
                            bottomDialog.show();
                            TextView title = (TextView) contentView.findViewById(R.id.title); //取消结果
                            Button submit = (Button) contentView.findViewById(R.id.submit);//再次配送
                            Button cancel = (Button) contentView.findViewById(R.id.cancel);//不配送
                            cancel.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bottomDialog.dismiss();
                                }
                            });
                            submit.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The order is read from position i when the confirm button is
                                    // tapped, not when the sheet opened.
                                    String trackId = list.get(i).getTrackId();
                                    Log.i("trackId===", trackId);
                                    // The request goes out only when isOneHour returns false; a
                                    // true result closes the sheet and shows a timeout prompt
                                    // instead.
                                    boolean oneHour = isOneHour(list.get(i).getCreateTime());
                                    if (!oneHour) {
                                        mDialog = new CustomProgressDialog(mContext, ("小闪正在为您加载..."), R.drawable.frame);
                                        mDialog.show();
                                        // The body is a JSON object with two string members: the
                                        // stored token and the order's trackId.
                                        Map<String, String> mapPostValue = new HashMap<>();
                                        mapPostValue.put("token", SharedPreferences.getInstance().getString("token"));
                                        mapPostValue.put("trackId", trackId);

                                        Log.i("jsonObject123Param", "trackId=" + trackId);
                                        PostRequest<Object> request = OkGo.<Object>post("https://www.delivery-app.example/customer/trunkcenter/custmercancelcar")
                                                .upJson(new JSONObject(mapPostValue));
                                        request.execute(new JsonCallback<Object>() {
                                            @Override
                                            public void onSuccess(Response<Object> response) {
                                                // The progress dialog closes before parsing, so it
                                                // is gone even when parsing fails and the catch only
                                                // logs.
                                                mDialog.dismiss();
                                                try {
                                                    Gson g = new Gson();

                                                    // The body arrives as whatever object JsonCallback's
                                                    // Gson produced, so it is serialized back to JSON
                                                    // text for org.json to read errcode and message by
                                                    // key. optInt with -1 makes a missing errcode match
                                                    // neither handled code.
                                                    JSONObject jsonObject = new JSONObject(g.toJson(response.body()));
                                                    Log.i("jsonObject123", jsonObject.toString());
                                                    String message = jsonObject.optString("message");
                                                    if (jsonObject.optInt("errcode", -1) == 0) {
                                                        // Only the row's label records the result; the Order
                                                        // object is unchanged, so rebinding a waiting row
                                                        // puts "设置配送" back.
                                                        holder.distribution.setText("不配送");
                                                        Prompt.show("已设置为不配送，请及时联系司机");
                                                    } else if (jsonObject.optInt("errcode", -1) == 1) {
                                                        // errcode 1 shows the server message; any other code
                                                        // shows nothing.
                                                        Prompt.show(message);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();

                                                }
                                            }

                                            @Override
                                            public void onError(Response<Object> response) {
                                                super.onError(response);
                                                // Dismissed on the error path as well, so the
                                                // progress dialog does not stay on screen after a
                                                // failed request.
                                                mDialog.dismiss();
                                                Prompt.show("网络错误");
                                            }
                                        });
                                    } else {
                                        bottomDialog.dismiss();
                                        Prompt.show("已经超时,无法进行设置");
                                    }
                                }

                            });
                        }
                    });
                }
            }
        });
        //加任务
        holder.add_run.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断当前订单的状态
                if(list.get(i) != null && list.get(i).getStatus() != null) {
                    if("waiting".equals(list.get(i).getStatus())) {//待配送
                        isOneHour(list.get(i).getCreateTime());
                    }else if("running".equals(list.get(i).getStatus())) {//配送中
                        isOneHour(list.get(i).getCreateTime());
                    }else if("finished".equals(list.get(i).getStatus())) {//配送完成
                        getData(i);
                    }
                }
            }
        });
        //查看轨迹
        holder.status.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Both branches call getDriverinfo() and getVehicleTypeReq() without checks,
                    // so tapping the track link requires both to be non-null; otherwise a
                    // NullPointerException is thrown on the click.
                    Intent intent = new Intent(mContext, MapActivity.class);
                    Log.i("errorIndex", "" + i);
                     // The two branches differ only in usageKey (driverTrackStatus or viewTrack).
                     if ("running".equals(list.get(i).getStatus())) {
                         intent.putExtra("trackId", list.get(i).getTrackId());
                         intent.putExtra("driverId", list.get(i).getUserId());
                         intent.putExtra("driverName", list.get(i).getDriverinfo().getName());
                         intent.putExtra("plateNum", list.get(i).getDriverinfo().getPlateNum());
                         intent.putExtra("driverPhone", list.get(i).getDriverinfo().getPhone());
                         // driverScore carries the driver's grade, the same value as grade, not
                         // the order grade shown in the row.
                         intent.putExtra("driverScore", list.get(i).getDriverinfo().getGrade());
                         intent.putExtra("receiptNum", list.get(i).getReceiptNum());
                         //此处使用的是driverinfo的grade
                         intent.putExtra("grade", list.get(i).getDriverinfo().getGrade());
                         intent.putExtra("usageKey", "driverTrackStatus");
                         intent.putExtra("carType", list.get(i).getVehicleTypeReq().getName());
                         intent.putExtra("driverPic", list.get(i).getDriverinfo().getHeadPic());
                         mContext.startActivity(intent);
                     } else {
                         intent.putExtra("trackId", list.get(i).getTrackId());
                         intent.putExtra("driverId", list.get(i).getUserId());
                         intent.putExtra("driverName", list.get(i).getDriverinfo().getName());
                         intent.putExtra("plateNum", list.get(i).getDriverinfo().getPlateNum());
                         intent.putExtra("driverPhone", list.get(i).getDriverinfo().getPhone());
                         intent.putExtra("driverScore", list.get(i).getDriverinfo().getGrade());
                         intent.putExtra("receiptNum", list.get(i).getReceiptNum());
                         intent.putExtra("grade", list.get(i).getDriverinfo().getGrade());
                         intent.putExtra("usageKey", "viewTrack");
                         intent.putExtra("carType", list.get(i).getVehicleTypeReq().getName());
                         intent.putExtra("driverPic", list.get(i).getDriverinfo().getHeadPic());
                         mContext.startActivity(intent);
                     }
            }
        });
        return convertView;
    }

    /**
     * Posts the token to the insurance list endpoint; on success it opens AddRun for the order at
     * position i, passing the status of the first result. Position i is read when the response
     * arrives, so the list must still hold that order then.
     */
    private void getData(final int i) {
        Map<String, Object> mapValue = new HashMap<>();
        mapValue.put("token", SharedPreferences.getInstance().getString("token"));

        PostRequest<Object> request = OkGo.<Object>post("https://www.delivery-app.example/customer/insurance/insuranceList")
                .upJson(new JSONObject(mapValue));
        request.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                try {
                    gson = new Gson();
                    // Same round trip through JSON text as the other response handlers, so errcode
                    // can be read with a default of -1.
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    Log.i("flagJsonObject", jsonObject.toString());
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        // result is read as a JSON array and only its first element is used. A
                        // missing key or an empty array throws here, the catch swallows it, and
                        // AddRun does not open.
                        JSONArray jsonValue = new JSONArray(jsonObject.get("result").toString());
                        JSONObject resultJsonObject = (JSONObject) jsonValue.get(0);
                        if(resultJsonObject != null) {
                            Log.i("enterResultJsonObject", "enterResultJsonObject");
                             // optBoolean gives false when status is absent or cannot be read as a
                             // boolean; for example, {"status":true} gives true.
                             isContractInsurance = resultJsonObject.optBoolean("status");
                            Log.i( "driverName", list.get(i).toString());
                            Intent intent = new Intent(mContext, AddRun.class);
                            intent.putExtra("transportId",list.get(i).getTransportId());
                            // driverPhone and plateNum come from the order's own fields, while
                            // driverName and phone come from driver info; a null driver info
                            // throws inside the try and is only logged.
                            intent.putExtra("driverPhone", list.get(i).getPhone());
                            intent.putExtra("driverId", list.get(i).getUserId());
                            intent.putExtra("plateNum", list.get(i).getPlateNum());
                            intent.putExtra("depotId", list.get(i).getDepotId());
                            intent.putExtra("driverName", list.get(i).getDriverinfo().getName());
                            intent.putExtra("phone", list.get(i).getDriverinfo().getPhone());
                            intent.putExtra("trackId", list.get(i).getTrackId());
                            intent.putExtra("isContractInsurance", isContractInsurance);
                            Log.i("last", "lastResult======" + isContractInsurance);
                            mContext.startActivity(intent);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                Prompt.show("网络错误！");
            }
        });


    }


    /**
     * Parses createTime with the pattern yyyy-MM-dd HH:mm:ss and returns true when now minus
     * created is at most 3600 in the units TimeUtil returns. For example, created 10000 and now
     * 13600 give 3600, so true; now 13601 gives false. A created value later than now gives a
     * negative difference and also true.
     */
    private boolean isOneHour(String createTime) {
        long created = TimeUtil.getInstance().date2TimeStamp(createTime, "yyyy-MM-dd HH:mm:ss");
        long now = TimeUtil.getInstance().timeStamp();
        if(now - created <= 3600) {//创建时间在一个小时之内
            return true;
        }else {
            return false;
        }
    }

    private void clickAddress() {
        // Opens MapActivity with only the status field, which holds the status of the row bound
        // last, not necessarily the row tapped.
        Intent intent = new Intent(mContext, MapActivity.class);
        intent.putExtra("status", status);
        mContext.startActivity(intent);
    }

    public void clear() {
        // Empties the caller's own list; callers must then call notifyDataSetChanged for the
        // ListView to redraw.
        list.clear();
    }

    //联系卖家
    @SuppressLint("SetTextI18n")
    private void showPhone(final String phone, String seller) {
        // Shows contact_seller as a bottom sheet with the number and the driver name after the
        // "联系司机:" prefix. Tapping the number dials it through callPhone; cancel only closes the
        // sheet.
        final Dialog bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.contact_seller, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
        TextView phoneText = (TextView) contentView.findViewById(R.id.phone);
        phoneText.setText(phone);
        TextView sellerText = (TextView) contentView.findViewById(R.id.seller);
        sellerText.setText("联系司机:" + seller);
        Button cancel = (Button) contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        phoneText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //拨打电话
                callPhone(phone);
            }
        });
    }

    //评分
    private void showScore(final Order order, final TextView scoreButton, final TextView score_text, final ViewHolder holder) {
        // Opens score_layout, where the RatingBar value picks a verdict text and which reason set
        // is visible: negative for scores above 0 up to 3, positive otherwise. Submit builds a
        // remark from the checked reasons and the typed text and posts it with the grade. On
        // errcode 0 it hides scoreButton and shows the grade in score_text.
        Log.i("order", order.toString());
        final Dialog bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.score_layout, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
        // Holds the rating followed by one character, e.g. "3.5分"; submit strips that last
        // character to recover the grade.
        final TextView score_value = (TextView) contentView.findViewById(R.id.score_value);//积分值
        final LinearLayout good_layout1, good_layout2, good_layout3, bad_layout1, bad_layout2;
         good_layout1 = (LinearLayout) contentView.findViewById(R.id.good_layout1);//默认显示
         good_layout2 = (LinearLayout) contentView.findViewById(R.id.good_layout2);
         good_layout3 = (LinearLayout) contentView.findViewById(R.id.good_layout3);
         bad_layout1 = (LinearLayout) contentView.findViewById(R.id.bad_layout1);
         bad_layout2 = (LinearLayout) contentView.findViewById(R.id.bad_layout2);

         final CheckBox good_button1, good_button2, good_button3, good_button4, good_button5, good_button6, good_button7;
         good_button1 = (CheckBox) contentView.findViewById(R.id.good_button1);//默认显示
         good_button2 = (CheckBox) contentView.findViewById(R.id.good_button2);
         good_button3 = (CheckBox) contentView.findViewById(R.id.good_button3);
         good_button4 = (CheckBox) contentView.findViewById(R.id.good_button4);
         good_button5 = (CheckBox) contentView.findViewById(R.id.good_button5);
         good_button6 = (CheckBox) contentView.findViewById(R.id.good_button6);
         good_button7 = (CheckBox) contentView.findViewById(R.id.good_button7);

         CheckBox bad_button1, bad_button2, bad_button3, bad_button4, bad_button5, bad_button6;
         bad_button1 = (CheckBox) contentView.findViewById(R.id.bad_button1);
         bad_button2 = (CheckBox) contentView.findViewById(R.id.bad_button2);
         bad_button3 = (CheckBox) contentView.findViewById(R.id.bad_button3);
         bad_button4 = (CheckBox) contentView.findViewById(R.id.bad_button4);
         bad_button5 = (CheckBox) contentView.findViewById(R.id.bad_button5);
         bad_button6 = (CheckBox) contentView.findViewById(R.id.bad_button6);

        final TextView textByScore = (TextView) contentView.findViewById(R.id.textByScore);
        final EditText other_reason = (EditText) contentView.findViewById(R.id.other_reason);
        RatingBar score = (RatingBar) contentView.findViewById(R.id.score);//积分
        //设置button选中状态监听，分为满意和不满意
        goodButtons = new ArrayList<>();
        goodButtons.add(good_button1);
        goodButtons.add(good_button2);
        goodButtons.add(good_button3);
        goodButtons.add(good_button4);
        goodButtons.add(good_button5);
        goodButtons.add(good_button6);
        goodButtons.add(good_button7);
        good_button1.setOnClickListener(onClickListenerGoodReason);
        good_button2.setOnClickListener(onClickListenerGoodReason);
        good_button3.setOnClickListener(onClickListenerGoodReason);
        good_button4.setOnClickListener(onClickListenerGoodReason);
        good_button5.setOnClickListener(onClickListenerGoodReason);
        good_button6.setOnClickListener(onClickListenerGoodReason);
        good_button7.setOnClickListener(onClickListenerGoodReason);
        // Same rule for the negative boxes: bad_button1 at 0 through bad_button6 at 5, as in
        // onClickListenerBadReason.
        badButtons = new ArrayList<>();
        badButtons.add(bad_button1);
        badButtons.add(bad_button2);
        badButtons.add(bad_button3);
        badButtons.add(bad_button4);
        badButtons.add(bad_button5);
        badButtons.add(bad_button6);


        bad_button1.setOnClickListener(onClickListenerBadReason);
        bad_button2.setOnClickListener(onClickListenerBadReason);
        bad_button3.setOnClickListener(onClickListenerBadReason);
        bad_button4.setOnClickListener(onClickListenerBadReason);
        bad_button5.setOnClickListener(onClickListenerBadReason);
        bad_button6.setOnClickListener(onClickListenerBadReason);

        score.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // v is the rating; for example, 3.5 gives "3.5分" and the fourth verdict. The bands
                // are closed on the right, so exactly 3.0 takes the third verdict and also shows
                // the negative reasons.
                score_value.setText(v + "分");
                if(v > 0 && v <= 1) {
                    textByScore.setText("服务非常差");
                } else if(v > 1 && v <= 2) {
                    textByScore.setText("服务差");
                } else if(v > 2 && v <= 3) {
                    textByScore.setText("一般，需要改进");
                }else if(v > 3 && v <= 4) {
                    textByScore.setText("比较好，仍需改进");
                }else if(v > 4 && v <= 5) {
                    textByScore.setText("非常好，无可挑剔");
                }
                // A rating of 0 falls to the else branch and shows the positive sets, which
                // matches submit, where only 0 < score <= 3 reads badButtons.
                if (v > 0.0 && v <= 3.0) {
                    good_layout1.setVisibility(View.GONE);
                    good_layout2.setVisibility(View.GONE);
                    good_layout3.setVisibility(View.GONE);
                    bad_layout1.setVisibility(View.VISIBLE);
                    bad_layout2.setVisibility(View.VISIBLE);
                } else {
                    good_layout1.setVisibility(View.VISIBLE);
                    good_layout2.setVisibility(View.VISIBLE);
                    good_layout3.setVisibility(View.VISIBLE);
                    bad_layout1.setVisibility(View.GONE);
                    bad_layout2.setVisibility(View.GONE);
                }
            }
        });

        TextView submit = (TextView) contentView.findViewById(R.id.submit);//提交
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String otherReason = other_reason.getText().toString();
                StringBuffer sb = new StringBuffer();
                // Drops the last character of the label, e.g. "4.0分" becomes "4.0"; that string is
                // both parsed here and sent as the grade.
                String scoreValue = score_value.getText().toString().substring(0, score_value.getText().toString().length() - 1);
                float scoreValueFloat = Float.valueOf(scoreValue);
                List<CheckBox> checkBoxes;
                // Picks the same set the rating listener made visible, so boxes checked in the
                // hidden set are ignored.
                if(scoreValueFloat > 0.0 && scoreValueFloat <= 3) {
                    checkBoxes =  badButtons;
                }else {
                    checkBoxes = goodButtons;
                }
                // Each checked box adds its text and a space, so boxes "A" and "B" give "A B ".
                for(CheckBox checkbox : checkBoxes) {
                    if(checkbox.isChecked()) {
                        sb.append(checkbox.getText().toString() + " ");
                    }
                }
                // Joins both parts with "; ", then narrows the result: both empty gives "", only
                // reasons gives the reason text, only typed text gives that text. For example, box
                // "A" and typed "late" give "A ; late".
                String reasonAll = sb + "; " + otherReason;
                if(StringUtil.isEmpty(String.valueOf(sb)) && StringUtil.isEmpty(otherReason)) {
                    reasonAll = "";
                }else {
                    if(StringUtil.isEmpty(String.valueOf(sb))) {
                        reasonAll = otherReason;
                    }
                    if(StringUtil.isEmpty(otherReason)) {
                        reasonAll = String.valueOf(sb);
                    }
                }

                // A zero rating stops before any request is made; "0.0" is how the RatingBar float
                // prints zero, and "0" covers the bare form.
                if(scoreValue.equals("0.0") || scoreValue.equals("0")) {
                    Prompt.show("评分不能为空");
                    return;
                }
                    // Every body member is a string: trackId, token, grade such as "3.5", and the
                    // remark built above.
                    Map<String, String> valueMap = new HashMap<>();
                    valueMap.put("trackId" , order.getTrackId());
                    valueMap.put("token", SharedPreferences.getInstance().getString("token"));
                    valueMap.put("grade", scoreValue);
                    valueMap.put("remark", reasonAll);
                Log.i("valueMap", "trackId=" + order.getTrackId() + ", grade=" + scoreValue + ", remark=" + reasonAll);

                    mDialog = new CustomProgressDialog(mContext, ("小闪正在为您提交信息..."), R.drawable.frame);
                    mDialog.show();
                    PostRequest<Object> request = OkGo.<Object>post("https://www.delivery-app.example/customer/account/custmergrade")
                            .upJson(new JSONObject(valueMap));
                    request.execute(new JsonCallback<Object>() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onSuccess(Response<Object> response) {
                            mDialog.dismiss();
                            try {
                                Gson g = new Gson();
                                JSONObject jsonObject = new JSONObject(g.toJson(response.body()));
                                Log.i("jsonObject555", jsonObject.toString());
                                // errcode 0 closes the sheet and swaps the row's score button for
                                // "grade/", e.g. "3.5/". The Order keeps its old null grade, so a
                                // later rebind shows the rating button again until the list is
                                // reloaded.
                                if(jsonObject.optInt("errcode", -1) == 0) {
                                    bottomDialog.dismiss();
                                    Prompt.show("评价成功");
                                    scoreButton.setVisibility(View.GONE);
                                    Log.i("scoreValue", scoreValue);
                                    score_text.setVisibility(View.VISIBLE);
                                    score_text.setText(scoreValue +"/");
                                }else {
                                   // Other codes show the server message; a response without
                                   // message throws here and is only logged.
                                   Prompt.show(jsonObject.get("message").toString());
                                }
                                } catch (Exception e) {
                                    e.printStackTrace();
                            }

                        }
                        @Override
                        public void onError(Response<Object> response) {
                            super.onError(response);
                            mDialog.dismiss();
                            Prompt.show("网络错误");
                        }
                    });
            }
        });


    }


    //取消
    private void showCancel(boolean oneHour, final String id) {
        // Shows cancel_prompt with one of two texts. When oneHour is true, the sheet only tells
        // the user to call customer service, hides the keep button, and submit merely closes it.
        // When oneHour is false, submit opens showCancelInfo for id before closing.
        final Dialog bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.cancel_prompt, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
        TextView title = (TextView) contentView.findViewById(R.id.title); //取消结果
        Button cancel = (Button) contentView.findViewById(R.id.cancel);//暂不取消
        Button submit = (Button) contentView.findViewById(R.id.submit);//立即取消
        if (oneHour) {
            title.setText("司机即将到达仓库，请您及时联系司机，拨打客服电话取消订单");
            cancel.setVisibility(View.GONE);
        } else {
            title.setText("取消订单可能影响您的信誉，是否还要取消订单?");
            cancel.setVisibility(View.VISIBLE);
        }
        //暂不取消
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        //立即取消
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason sheet is opened first and this sheet closed afterwards, so the two
                // never leave the screen empty between them.
                if (!oneHour) {
                    showCancelInfo(id);
                }
                bottomDialog.dismiss();
            }
        });
    }

    //公共取消页面
    private void cancelPublic() {
        // Shows cancel_public as a bottom sheet; both buttons close it, commit also shows a
        // confirmation prompt, and no request is sent.
        final Dialog bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.cancel_public, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
        TextView title = (TextView) contentView.findViewById(R.id.title); //取消结果
        Button giveUp = (Button) contentView.findViewById(R.id.giveUp);//放弃
        Button commit = (Button) contentView.findViewById(R.id.commit);//确定
        giveUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                Prompt.show("确定取消");
            }
        });

    }

    /**
     * Handles the six cancel-reason buttons from showCancelInfo: it records the tapped button's
     * text in cancelString and highlights that button through the buttons field.
     * v.findViewById(id) returns v itself, since a view matches its own id first.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Button button = (Button) v.findViewById(id);
            //记录点中的取消原因按钮的文字
            cancelString = button.getText().toString();
            // Maps view1 to view6 onto indexes 0 to 5 of buttons; any other id keeps the recorded
            // text but changes no style.
            switch (id) {
                case R.id.view1:
                    setCancelInfoStyleForButton(0, buttons);
                    break;
                case R.id.view2:
                    setCancelInfoStyleForButton(1, buttons);
                    break;
                case R.id.view3:
                    setCancelInfoStyleForButton(2, buttons);
                    break;
                case R.id.view4:
                    setCancelInfoStyleForButton(3, buttons);
                    break;
                case R.id.view5:
                    setCancelInfoStyleForButton(4, buttons);
                    break;
                case R.id.view6:
                    setCancelInfoStyleForButton(5, buttons);
                    break;
                default:
                    break;
            }

        }
    };
    //评分时满意，checkbox选中监听
    private View.OnClickListener onClickListenerGoodReason = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.good_button1:
                    setCancelInfoStyleForCheckBox(0, goodButtons);
                    break;
                case R.id.good_button2:
                    setCancelInfoStyleForCheckBox(1, goodButtons);
                    break;
                case R.id.good_button3:
                    setCancelInfoStyleForCheckBox(2, goodButtons);
                    break;
                case R.id.good_button4:
                    setCancelInfoStyleForCheckBox(3, goodButtons);
                    break;
                case R.id.good_button5:
                    setCancelInfoStyleForCheckBox(4, goodButtons);
                    break;
                case R.id.good_button6:
                    setCancelInfoStyleForCheckBox(5, goodButtons);
                    break;
                case R.id.good_button7:
                    setCancelInfoStyleForCheckBox(6, goodButtons);
                    break;
                default:
                    break;
            }

        }
    };

    //评分时未满意，checkbox选中监听
    private View.OnClickListener onClickListenerBadReason = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.bad_button1:
                    setCancelInfoStyleForCheckBox(0, badButtons);
                    break;
                case R.id.bad_button2:
                    setCancelInfoStyleForCheckBox(1, badButtons);
                    break;
                case R.id.bad_button3:
                    setCancelInfoStyleForCheckBox(2, badButtons);
                    break;
                case R.id.bad_button4:
                    setCancelInfoStyleForCheckBox(3, badButtons);
                    break;
                case R.id.bad_button5:
                    setCancelInfoStyleForCheckBox(4, badButtons);
                    break;
                case R.id.bad_button6:
                    setCancelInfoStyleForCheckBox(5, badButtons);
                    break;

                default:
                    break;
            }

        }
    };

    //取消原因页面
    private void showCancelInfo(final String id) {
        // Shows cancel_prompt_info with six reason buttons, an explanation field and two close
        // icons. buttons is replaced before the listeners are attached, so onClickListener styles
        // this sheet's buttons. Submit posts the token, the typed explanation as cancelReason, and
        // id.
        Log.i("取消", "进入");
        final Dialog bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.cancel_prompt_info, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();

        Button view1, view2, view3, view4, view5, view6;
        view1 = (Button) contentView.findViewById(R.id.view1);
        view2 = (Button) contentView.findViewById(R.id.view2);
        view3 = (Button) contentView.findViewById(R.id.view3);
        view4 = (Button) contentView.findViewById(R.id.view4);
        view5 = (Button) contentView.findViewById(R.id.view5);
        view6 = (Button) contentView.findViewById(R.id.view6);
        buttons = new ArrayList<>();
        buttons.add(view1);
        buttons.add(view2);
        buttons.add(view3);
        buttons.add(view4);
        buttons.add(view5);
        buttons.add(view6);
        view1.setOnClickListener(onClickListener);
        view2.setOnClickListener(onClickListener);
        view3.setOnClickListener(onClickListener);
        view4.setOnClickListener(onClickListener);
        view5.setOnClickListener(onClickListener);
        view6.setOnClickListener(onClickListener);
        ImageView cancel = (ImageView) contentView.findViewById(R.id.cancel);//暂不取消
        ImageView giveUp = (ImageView) contentView.findViewById(R.id.giveUp);//放弃取消
        Button submit = (Button) contentView.findViewById(R.id.submit);//提交
        EditText explain = (EditText) contentView.findViewById(R.id.explain);//说明

        //暂不取消
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        //放弃取消
        giveUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        //提交
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                 // The check runs only while the explanation field is visible and passes with
                 // either typed text or a non-empty cancelString from a reason button tapped
                 // earlier.
                 if(explain.getVisibility() == View.VISIBLE) {
                     if (TextUtils.isEmpty(explain.getText().toString()) && (TextUtils.isEmpty(cancelString))) {
                         Prompt.show("请填写取消原因");
                         return;
                     }
                }
                Map<String, String> mapPostValue = new HashMap<>();
                mapPostValue.put("token", SharedPreferences.getInstance().getString("token"));
                // cancelReason carries only the typed text; a tapped reason button satisfies the
                // check above but its text is not part of the body.
                mapPostValue.put("cancelReason", explain.getText().toString());
                mapPostValue.put("id", id);
                // Same endpoint as the no-delivery request, but keyed by id instead of trackId.
                PostRequest<Object> request = OkGo.<Object>post("https://www.delivery-app.example/customer/trunkcenter/custmercancelcar")
                        .upJson(new JSONObject(mapPostValue));
                request.execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        try {
                            Gson g = new Gson();
                            JSONObject jsonObject = new JSONObject(g.toJson(response.body()));
                            // errcode 0 closes the sheet without a prompt; any other code shows
                            // the server message.
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                bottomDialog.dismiss();
                            } else {
                                Prompt.show(jsonObject.get("message").toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        Prompt.show("网络错误");
                    }
                });
            }
        });


    }


    /**
     * @param buttons button的集合
     */
    private void setCancelInfoStyleForButton(int index, List<Button> buttons) {
        // Gives the button at index the cancel_btn color and every other button the bordered
        // drawable; for example, index 2 of 6 colors the third button and borders five. An index
        // outside 0..size-1 borders them all.
        for (int i = 0; i < buttons.size(); i++) {
            if (index == i) {
                buttons.get(i).setBackgroundResource(R.color.cancel_btn);
            } else {
                buttons.get(i).setBackgroundResource(R.drawable.textview_border2dp);
            }
        }
    }

    /**
     * 选择评分点击样式
     * @param checkBoxes checkbox的集合
     */
    private void setCancelInfoStyleForCheckBox(int index, List<CheckBox> checkBoxes) {

        // Same rule for checkboxes; the background only marks the last tap and never changes
        // isChecked, which is what submit reads.
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (index == i) {
                checkBoxes.get(i).setBackgroundResource(R.color.cancel_btn);
            } else {
                checkBoxes.get(i).setBackgroundResource(R.drawable.textview_border2dp);
            }
        }
    }

    /**
     * 拨打电话
     */
    public void callPhone(String phoneNum) {
        // ACTION_CALL dials at once instead of opening the dialer, so the app needs the CALL_PHONE
        // permission, which recent Android releases grant at runtime; without it, startActivity
        // throws SecurityException.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        mContext.startActivity(intent);
    }
}
