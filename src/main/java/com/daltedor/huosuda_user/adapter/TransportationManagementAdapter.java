/*
 * Binds a list of transport orders to list rows and lets the user act on each order from its row.
 * getView fills a cached ViewHolder from the order at the given position. It chooses the status
 * label and action-button text from the order's status string, then wires row listeners that
 * capture that position. Tapping the action button opens either a confirmation sheet or a
 * push-again request. The confirmation sheet leads to a reason sheet that posts a cancel request.
 * Every server call reads errcode, and on 0 it calls the Refresh callback so the owner can reload
 * the list. The two reason sheets share the buttons, other and cancelString fields, so opening a
 * sheet takes them over from any sheet opened before it.
 */
package com.daltedor.huosuda_user.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.bean.Order;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.imageloader.CircleTransform;
import com.daltedor.huosuda_user.utils.DateUtils;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.daltedor.huosuda_user.utils.TimeUtil;
import com.daltedor.huosuda_user.view.CustomProgressDialog;
import com.daltedor.huosuda_user.view.DriverInfoActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the caller's list reference rather than a copy, so changes made here or by the owner are
 * what getCount and getView read. As with any BaseAdapter, the ListView redraws only after
 * notifyDataSetChanged.
 */
public class TransportationManagementAdapter extends BaseAdapter {
    /**
     * Overwritten with the transport id of each order as its row is bound, so after a layout pass
     * it holds the id of whichever row was bound last.
     */
    String transport;

    /**
     * Used to inflate rows and dialogs and to start activities. Dialogs built from it need a
     * context that owns a window, such as an Activity.
     */
    private Context mContext;
    private List<Order> list;
    /**
     * The six reason chips of the reason sheet opened most recently. setCancelInfoStyle walks this
     * list by index, and the index matches the order the chips were added in.
     */
    private List<Button> buttons;
    /**
     * Free-text area of the most recently opened reason sheet. It is visible only while the chip
     * at index 5 is picked.
     */
    private LinearLayout other;
    /**
     * Label of the chip tapped last. Submit compares it with "其他" to decide whether the typed
     * explanation is sent instead of the label.
     */
    private String cancelString = "";
    /**
     * Progress dialog created by cancelPublic. It is kept in a field so both the sheet's dismiss
     * listener and the success callback can close it.
     */
    private ProgressDialog mDialog;

    /**
     * Set by the owner and called after a successful push-again, cancel-publish or
     * cancel-cooperation response. A null value is allowed and skips the call.
     */
    public Refresh refresh;

    /**
     * Single-method hook through which the adapter asks its owner to reload the orders after the
     * server has changed one.
     */
    public static interface Refresh {
        void refresh();
    }

    public TransportationManagementAdapter(Context mContext, List<Order> list) {
        super();
        this.mContext = mContext;
        this.list = list;
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        // Reads the live list size, so after clear the next layout pass finds zero rows.
        return list.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        transport = list.get(i).getTransportId();
        String storedStatus = SharedPreferences.getInstance().getString(transport);
        final ViewHolder holder;
        // A new row is inflated and its views are looked up once, then stored as the row's tag. A
        // recycled row takes the holder back from the tag and skips the lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.transmanage_item, null);
            holder = new ViewHolder();
            holder.drive_info = convertView.findViewById(R.id.drive_info);
            holder.score_text = convertView.findViewById(R.id.score_text);
            holder.lineName = convertView.findViewById(R.id.lineName);
            holder.date = convertView.findViewById(R.id.date);
            holder.price = convertView.findViewById(R.id.price);
            holder.distribution_time = convertView.findViewById(R.id.distribution_time);
            holder.status_text = convertView.findViewById(R.id.status_text);
            holder.view = convertView.findViewById(R.id.view);
            holder.status = convertView.findViewById(R.id.status);
            holder.phone = convertView.findViewById(R.id.phone);
            holder.status_image = convertView.findViewById(R.id.status_image);
            holder.driver_head_img = convertView.findViewById(R.id.driver_head_img);
            holder.transport_num = convertView.findViewById(R.id.transport_num);
            holder.score = convertView.findViewById(R.id.score);
            holder.drive_name = convertView.findViewById(R.id.drive_name);
            holder.add_run = convertView.findViewById(R.id.add_run);
            holder.car_num = convertView.findViewById(R.id.car_num);
            holder.distribution = convertView.findViewById(R.id.distribution);
            holder.score_text = convertView.findViewById(R.id.score_text);
            holder.cancel_public_cooperation = convertView.findViewById(R.id.cancel_public_cooperation);
            holder.driverInfo = convertView.findViewById(R.id.driverInfo);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // These text fields are written on every bind, so a recycled row shows the current order's
        // values for them.
        holder.transport_num.setText(list.get(i).getTransportId().toString());
        holder.lineName.setText(list.get(i).getTraceName());
        // The date line joins start and end around "到". For example, "08:00" and "18:00" display
        // as "08:00到18:00".
        holder.date.setText(list.get(i).getDeliveryStartTime() + "到" + list.get(i).getDeliveryEndTime());
        holder.price.setText(list.get(i).getPrice());
        holder.distribution_time.setText(list.get(i).getArrDepotTime());

        // The name is written only when both the driver info and its name are present.
        if (list.get(i).getDriverinfo() != null && list.get(i).getDriverinfo().getName() != null) {
            holder.drive_name.setText(list.get(i).getDriverinfo().getName());
        }
        // Both branches load into the same image view through CircleTransform. When a remote
        // picture fails to load, the default head icon from the error call takes its place.
        if (list.get(i).getDriverinfo() != null && !StringUtil.isEmpty(list.get(i).getDriverinfo().getHeadPic())) {
            Picasso.get().load(list.get(i).getDriverinfo().getHeadPic())
                    .error(R.mipmap.icon_userinfo_head)
                    .transform(new CircleTransform())
                    .into(holder.driver_head_img);
        } else {
            Picasso.get().load(R.mipmap.icon_userinfo_head)
                    .transform(new CircleTransform())
                    .into(holder.driver_head_img);
        }

        String driverScore = (list.get(i).getDriverScore() == null ? "" : list.get(i).getDriverScore()) + "";
        String status = list.get(i).getStatus();


        // Rows are recycled through the ViewHolder. A view changed here keeps that state for the
        // next order shown in this row unless the branch for that order's status sets it again.
        // Only the matched branch disables the button, so it is enabled again first.
        holder.score.setEnabled(true);
        // Each branch sets its own mix of status label, action-button text and colour, and
        // visibility of the driver block and cancel area. A status matching no branch, null
        // included, leaves those views as the recycled row had them, apart from the re-enabled
        // button. The button text itself decides nothing: the click handler below reads the status
        // again when tapped.
        if ("waiting".equals(status)) {
            holder.driverInfo.setVisibility(View.VISIBLE);
            holder.score.setVisibility(View.VISIBLE);
            holder.cancel_public_cooperation.setVisibility(View.VISIBLE);
            holder.status_text.setText("任务在跑");
            holder.status_text.setVisibility(View.VISIBLE);
            holder.score.setText("取消合作");
            holder.score.setTextColor(Color.BLACK);
        } else if ("robbing".equals(status)) {
            holder.score.setVisibility(View.VISIBLE);
            holder.status_text.setText("抢单中");
            holder.status_text.setVisibility(View.VISIBLE);
            holder.cancel_public_cooperation.setVisibility(View.VISIBLE);
            holder.score.setText("取消发布");
            holder.driverInfo.setVisibility(View.GONE);
            holder.score.setTextColor(Color.BLACK);

        } else if ("expired".equals(status)) {
            holder.status_text.setText("抢单超时");
            holder.status_text.setVisibility(View.VISIBLE);
            holder.cancel_public_cooperation.setVisibility(View.GONE);
            holder.driverInfo.setVisibility(View.GONE);
        } else if ("finished".equals(status)) {
            holder.status_text.setText("已完成");
            holder.status_text.setVisibility(View.VISIBLE);
            holder.cancel_public_cooperation.setVisibility(View.GONE);
            holder.driverInfo.setVisibility(View.VISIBLE);

        } else if ("canceled".equals(status)) {
            holder.status_text.setText("已取消");
            holder.status_text.setVisibility(View.VISIBLE);
            holder.cancel_public_cooperation.setVisibility(View.GONE);
            holder.driverInfo.setVisibility(View.GONE);
        } else if ("matched".equals(status)) {
            // Once pushed again, the button is disabled, drawn in the light grey rgb(237, 238,
            // 238), and the status label is hidden.
            holder.score.setVisibility(View.VISIBLE);
            holder.score.setText("已重新推送");
            holder.score.setEnabled(false);
            holder.score.setFocusable(false);
            holder.score.setTextColor(Color.rgb(237, 238, 238));
            holder.status_text.setVisibility(View.GONE);
            holder.driverInfo.setVisibility(View.GONE);
            holder.cancel_public_cooperation.setVisibility(View.VISIBLE);
        } else if ("matching".equals(status)) {
            // The click handler sends this status to againPush without a confirmation step.
            holder.score.setVisibility(View.VISIBLE);
            holder.score.setText("重新推送");
            holder.score.setTextColor(Color.BLACK);
            holder.driverInfo.setVisibility(View.GONE);
            holder.cancel_public_cooperation.setVisibility(View.VISIBLE);
            holder.status_text.setVisibility(View.VISIBLE);
            holder.status_text.setText("无匹配司机");
        }
        // A fresh listener is set on every bind so it captures this bind's position and holder. At
        // click time, robbing opens the confirmation with type 0 (cancel publish), waiting opens
        // it with type 1 (cancel cooperation), and matching calls againPush. Any other status does
        // nothing.
        holder.score.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("statuslistgeti", list.get(i).toString());
                if (list.get(i).getStatus().equals("robbing")) {
                    // The row's driver, status and cancel-area views are passed along so cancel
                    // can forward them to the reason sheet it opens.
                    cancel(0, i, holder.driverInfo, holder.status_text, holder.cancel_public_cooperation);
                } else if (list.get(i).getStatus().equals("waiting")) {
                    cancel(1, i, holder.driverInfo, holder.status_text, holder.cancel_public_cooperation);
                } else if (list.get(i).getStatus().equals("matching")) {
                    againPush(list.get(i).getTransportId(), holder.score, holder.status_text);
                }

            }
        });
        // Opens DriverInfoActivity, passing the order's user id under the extra key "driverId".
        holder.drive_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DriverInfoActivity.class);
                intent.putExtra("driverId", list.get(i).getUserId());
                mContext.startActivity(intent);
            }
        });
        holder.drive_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DriverInfoActivity.class);
                intent.putExtra("driverId", list.get(i).getUserId());
                mContext.startActivity(intent);
            }
        });
        // Opens the bottom call sheet with this order's phone number and driver name.
        holder.phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhone(list.get(i).getPhone(), list.get(i).getDriverName());
            }
        });

        // The listener is attached only when the canceled branch above has set this label, and
        // taken off a recycled row that showed a canceled order before.
        if ("已取消".equals(holder.status_text.getText().toString())) {
            holder.status_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message puts the cancel reason after the "已取消:" prefix, then a newline,
                    // then the cancel time turned into a string and passed through
                    // DateUtils.stringToDate.
                    showExitDialog("已取消:  " + list.get(i).getCancelReason() + "\n" + DateUtils.getInstance().stringToDate(String.valueOf(list.get(i).getCancelTIme())));
                }
            });
        } else {
            holder.status_text.setOnClickListener(null);
            // Setting a click listener makes a view clickable, and passing null does not undo
            // that. Turning clickable off here stops the label reacting to presses.
            holder.status_text.setClickable(false);
        }
        return convertView;
    }

    /**
     * Shows the cancel reason and time in a message-only AlertDialog with no buttons.
     */
    private void showExitDialog(String reasonAndTime) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(reasonAndTime).show();

    }

    /**
     * Posts the login token from SharedPreferences and the transport id as a JSON body. It has no
     * confirmation sheet and no progress dialog.
     */
    private void againPush(String transport, final TextView score, final TextView status_text) {
        Map<String, String> mapValue = new HashMap<>();
        mapValue.put("token", SharedPreferences.getInstance().getString("token"));
        mapValue.put("transportId", transport);
        Log.i("jsonValus-----againPush", "transportId=" + transport);

        PostRequest<Object> objectPostRequest = OkGo.<Object>post("https://www.freight-app.example/customer/trunkcenter/push/again")
                .upJson(new JSONObject(mapValue));
        objectPostRequest.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                try {
                    Gson gson = new Gson();
                    // The body is serialised back to JSON with Gson and parsed into a JSONObject,
                    // so errcode and message can be read whatever object type the JsonCallback
                    // produced.
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    Log.i("resultJsonObject---", jsonObject.toString());
                    // optInt falls back to -1, so a missing or non-numeric errcode counts as
                    // failure. For example, {"errcode":0,"message":"ok"} triggers refresh and then
                    // shows "ok". Any other errcode only shows the server's message.
                    if (jsonObject.optInt("errcode", -1) == 0) {
                        if (refresh != null) {
                            refresh.refresh();
                        }
                        Prompt.show(jsonObject.get("message").toString());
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
                // Runs after the base callback's own error handling and shows a fixed
                // network-error toast.
                Prompt.show("网络错误");

            }
        });

    }

    /**
     * Compares a "yyyy-MM-dd HH:mm:ss" time with the current stamp from TimeUtil. A gap above 60 *
     * 60 = 3600 returns false. A gap of 3600 or less, including a time in the future, returns
     * true.
     */
    private boolean isOneHour(String time) {
        long arrve = TimeUtil.getInstance().date2TimeStamp(time, "yyyy-MM-dd HH:mm:ss");
        long now = TimeUtil.getInstance().timeStamp();
        if (now - arrve > 60 * 60) {
            return false;
        } else {
            return true;
        }
    }

    public void clear() {
        // Empties the caller's list itself, because the adapter holds that same reference.
        list.clear();
    }

    @SuppressLint("SetTextI18n")
    private void showPhone(String phone, String seller) {
        final Dialog bottomDialog;
        // Builds a bottom sheet from contact_seller that shows the number and the driver's name.
        // Tapping the number places the call, and the cancel button closes the sheet.
        Log.i("PHONE123","showPhone: "+phone +"seller:"+seller);
        bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.contact_seller, null);
        bottomDialog.setContentView(contentView);
        // Read after setContentView has attached the view, which is what gives it layout params.
        // Setting the width to the screen width makes the sheet span the full display.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        // Bottom gravity plus the BottomDialog animation makes the dialog slide up from the screen
        // edge. A touch outside closes it.
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
        TextView phoneText = contentView.findViewById(R.id.phone);
        phoneText.setText(phone);
        TextView sellerText = contentView.findViewById(R.id.seller);
        sellerText.setText("联系司机:" + seller);
        Button cancel = contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        // Tapping the number starts the call straight away and leaves the sheet open.
        phoneText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(phone);
            }
        });

    }

    private void initBottomDialog() {

    }

    /**
     * 取消发布
     */
    @SuppressLint("SetTextI18n")
    private void cancelPublic(int i, final RelativeLayout driverInfo, final TextView status_text, final RelativeLayout cancel_public_cooperation) {
        // This progress dialog stays up while the reason sheet is open. It is dismissed with the
        // sheet, however the sheet closes.
        mDialog = new CustomProgressDialog(mContext, "小闪正在为您加载...", R.drawable.frame);
        mDialog.show();
        // Builds the cancel-publish reason sheet from cancel_prompt_info. The user picks one of
        // six chips, or picks the sixth and types an explanation, then submit posts the reason
        // with the order's transport id.
        Log.i("取消发布", "进入取消发布");
        final Dialog bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.cancel_prompt_info, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog.dismiss();
            }
        });
        bottomDialog.show();
        final Button view1 = contentView.findViewById(R.id.view1);
        final Button view2 = contentView.findViewById(R.id.view2);
        final Button view3 = contentView.findViewById(R.id.view3);
        final Button view4 = contentView.findViewById(R.id.view4);
        final Button view5 = contentView.findViewById(R.id.view5);
        final Button view6 = contentView.findViewById(R.id.view6);
        // buttons, other and cancelString are adapter fields shared by both reason sheets. Opening
        // either sheet points buttons and other at its own views and starts with no chip picked.
        cancelString = "";
        other = contentView.findViewById(R.id.other);
        TextView title = contentView.findViewById(R.id.title);
        title.setText("取消发布原因");
        buttons = new ArrayList<>();
        buttons.add(view1);
        buttons.add(view2);
        buttons.add(view3);
        buttons.add(view4);
        buttons.add(view5);
        buttons.add(view6);
        // All six chips share one listener, which works out which chip was tapped from its view
        // id.
        view1.setOnClickListener(onClickListener);
        view2.setOnClickListener(onClickListener);
        view3.setOnClickListener(onClickListener);
        view4.setOnClickListener(onClickListener);
        view5.setOnClickListener(onClickListener);
        view6.setOnClickListener(onClickListener);
        ImageView cancel = contentView.findViewById(R.id.cancel);
        Button giveUp = contentView.findViewById(R.id.giveUp);
        Button submit = contentView.findViewById(R.id.submit);
        final EditText explain = contentView.findViewById(R.id.explain);
        // The close icon and the give-up button both just dismiss the sheet, and the dismiss
        // listener then closes the progress dialog.
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();

            }
        });
        giveUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();

            }
        });

        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This prompt fires only when all three hold: the text area is showing, the typed
                // text is empty before trimming, and no chip label is recorded. Text of spaces
                // alone passes this check.
                if (other.getVisibility() == View.VISIBLE && TextUtils.isEmpty(explain.getText().toString()) && TextUtils.isEmpty(cancelString)) {
                    Prompt.show("请输入取消发布原因");
                    return;
                }
                String reason = "";
                // When the picked chip is labelled "其他", the trimmed typed text is sent, and empty
                // text stops with a prompt. Otherwise the chip label is sent. If no chip was
                // picked, that label is the empty string set when the sheet opened.
                if (cancelString.equals("其他")) {
                    reason = explain.getText().toString().trim();
                    if (StringUtil.isEmpty(reason)) {
                        Prompt.show("请输入取消原因");
                        return;
                    }

                } else {
                    reason = cancelString;
                }
                Map<String, String> mapPostValue = new HashMap<>();
                mapPostValue.put("token", SharedPreferences.getInstance().getString("token"));
                mapPostValue.put("cancelReason", reason);
                // The order is looked up by the position captured when the row was bound, at the
                // moment of submit. If the list changed in between, the order now at that position
                // is used.
                mapPostValue.put("transportId", list.get(i).getTransportId());
                Log.i("cancelTransportParams", "cancelReason=" + reason + ", transportId=" + list.get(i).getTransportId());
                PostRequest<Object> objectPostRequest = OkGo.<Object>post("https://www.freight-app.example/customer/trunkcenter/custmercelcar")
                        .upJson(new JSONObject(mapPostValue));
                objectPostRequest.execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            Log.i("resultJsonobject", jsonObject.toString());
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                Prompt.show("取消发布成功");
                                // Closes the progress dialog directly as well as through the
                                // sheet's dismiss listener. Dismissing an already closed dialog
                                // has no further effect.
                                mDialog.dismiss();
                                bottomDialog.dismiss();
                                if (refresh != null) {
                                    Log.i("refresh098", refresh.toString());
                                    refresh.refresh();
                                }
                            } else {
                                // A non-zero errcode shows the server's message and leaves the
                                // sheet open, so the user can change the reason and submit again.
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
     * 取消合作
     */
    @SuppressLint("SetTextI18n")
    private void showCancelCooperation(int i, final RelativeLayout driverInfo, final TextView status_text, final RelativeLayout cancel_public_cooperation) {
        // Builds the cancel-cooperation reason sheet from the same layout and with the same chip
        // handling as cancelPublic. It differs in title, prompts and endpoint, and shows no
        // progress dialog.
        Log.i("取消合作", "进入取消合作");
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
        final Button view1 = contentView.findViewById(R.id.view1);
        final Button view2 = contentView.findViewById(R.id.view2);
        final Button view3 = contentView.findViewById(R.id.view3);
        final Button view4 = contentView.findViewById(R.id.view4);
        final Button view5 = contentView.findViewById(R.id.view5);
        final Button view6 = contentView.findViewById(R.id.view6);
        TextView title = contentView.findViewById(R.id.title);
        cancelString = "";
        other = contentView.findViewById(R.id.other);
        title.setText("取消合作原因");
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
        ImageView cancel = contentView.findViewById(R.id.cancel);
        Button giveUp = contentView.findViewById(R.id.giveUp);
        Button submit = contentView.findViewById(R.id.submit);
        final EditText explain = contentView.findViewById(R.id.explain);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();

            }
        });
        giveUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();

            }
        });

        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the cancel-publish sheet, the typed text is trimmed here, so text of
                // spaces alone counts as empty.
                if (other.getVisibility() == View.VISIBLE && TextUtils.isEmpty(explain.getText().toString().trim()) && TextUtils.isEmpty(cancelString)) {
                    Prompt.show("请填写取消合作原因");
                    return;
                }
                String reason = "";
                if (cancelString.equals("其他")) {
                    reason = explain.getText().toString().trim();
                    if (StringUtil.isEmpty(reason)) {
                        Prompt.show("请输入取消原因");
                        return;
                    }

                } else {
                    reason = cancelString;
                }
                Map<String, String> mapPostValue = new HashMap<>();
                mapPostValue.put("token", SharedPreferences.getInstance().getString("token"));
                mapPostValue.put("cancelReason", reason);
                mapPostValue.put("transportId", list.get(i).getTransportId());
                Log.i("cancelTransportParams", "cancelReason=" + reason + ", transportId=" + list.get(i).getTransportId());
                // Cancelling cooperation posts the same three fields as cancel publish, but to its
                // own endpoint.
                PostRequest<Object> objectPostRequest = OkGo.<Object>post("https://www.freight-app.example/customer/trunkcenter/custmercancel")
                        .upJson(new JSONObject(mapPostValue));
                objectPostRequest.execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            Log.i("resultJsonobject", jsonObject.toString());
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                Prompt.show("取消合作成功");
                                // On success the sheet closes before the owner is asked to
                                // refresh. On failure it stays open.
                                bottomDialog.dismiss();
                                if (refresh != null) {
                                    refresh.refresh();
                                }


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
     * Gives the chip at index its picked background and every other chip the bordered one. For
     * example, index 2 highlights the third chip and hides the text area, while index 5 highlights
     * the sixth chip and shows it.
     */
    private void setCancelInfoStyle(int index) {
        for (int i = 0; i < buttons.size(); i++) {
            if (index == i) {
                buttons.get(i).setBackgroundResource(R.color.cancel_btn);
            } else {
                buttons.get(i).setBackgroundResource(R.drawable.textview_border2dp);
            }
            // The visibility of other depends only on index, so every pass of the loop sets the
            // same value.
            if (index == 5) {
                other.setVisibility(View.VISIBLE);
            } else {
                other.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by the chips of both reason sheets. It records the tapped chip's label, then restyles
     * the chips of whichever sheet last filled buttons.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // findViewById on a view whose own id matches returns that view, so btn is the tapped
            // chip.
            Button btn = v.findViewById(id);
            cancelString = btn.getText().toString();
            // The ids view1 to view6 map to indexes 0 to 5, the same order in which the chips were
            // added to buttons.
            switch (id) {
                case R.id.view1:
                    setCancelInfoStyle(0);
                    break;
                case R.id.view2:
                    setCancelInfoStyle(1);
                    break;
                case R.id.view3:
                    setCancelInfoStyle(2);
                    break;
                case R.id.view4:
                    setCancelInfoStyle(3);
                    break;
                case R.id.view5:
                    setCancelInfoStyle(4);
                    break;
                case R.id.view6:
                    setCancelInfoStyle(5);
                    break;
            }
        }
    };

    /**
     * 拨打电话
     */
    public void callPhone(String phoneNum) {
        // ACTION_CALL dials at once rather than opening the dialer, and the platform requires the
        // CALL_PHONE permission for it.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        mContext.startActivity(intent);
    }

    /**
     * Caches one row's views after the first lookup, so getView can refill a recycled row without
     * searching its layout again.
     */
    public static class ViewHolder {
        TextView transport_num, lineName, date,
                holder, price, distribution_time, view,
                transportId, status_text, status,
                score, drive_name, add_run, car_num,
                distribution, score_text;
        ImageView phone, status_image, driver_head_img;
        private LinearLayout drive_info;
        private RelativeLayout driverInfo;//司机信息
        private RelativeLayout cancel_public_cooperation;//取消发布取消合作布局
        private RelativeLayout transport_cancel_cooperation;

    }

    /**
     * Shows a yes/no confirmation sheet from cancel_layout. Type 0 asks about cancelling the
     * publication and leads to cancelPublic. Any other type asks about cancelling cooperation and
     * leads to showCancelCooperation.
     */
    private void cancel(final int type, final int i, final RelativeLayout driverInfo, final TextView status_text, final RelativeLayout cancel_public_cooperation) {
        final Dialog bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.cancel_layout, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The sheet is 150 px narrower than the screen. For example, a 1080 px wide display gives
        // a 930 px sheet.
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels - 150;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
        TextView title = contentView.findViewById(R.id.title);
        if (type == 0) {
            title.setText("请确认是否要取消发布运输单?");
        } else {
            title.setText("请确认是否要取消合作");
        }
        Button commit = contentView.findViewById(R.id.commit);
        commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation sheet is dismissed before the reason sheet is built, so the two
                // never show at once.
                if (type == 0) {
                    bottomDialog.dismiss();
                    cancelPublic(i, driverInfo, status_text, cancel_public_cooperation);
                } else {
                    bottomDialog.dismiss();
                    showCancelCooperation(i, driverInfo, status_text, cancel_public_cooperation);
                }

            }
        });
        Button giveUp = contentView.findViewById(R.id.giveUp);
        giveUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
    }

}
