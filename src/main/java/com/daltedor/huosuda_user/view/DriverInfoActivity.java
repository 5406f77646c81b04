/*
 * Shows one driver's profile, vehicle and document photos for the "driverId" passed in the
 * launching Intent. initView starts the request and binds the views. The success callback fills
 * the text fields, turns the score and driver type into display text, and joins the vehicle-type
 * attributes into one line. It then loads up to nine pictures through Picasso with a circle
 * transform. A non-zero errcode is only logged, and a network failure shows a prompt.
 */
package com.daltedor.huosuda_user.view;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.imageloader.CircleTransform;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverInfoActivity extends BaseActivity {
    private final static String TAG = "DriverInfoActivity";
    private TextView drive_name;
    private TextView score;
    private TextView phone;
    private TextView num;
    private TextView drive_type;
    private TextView car_type;
    private TextView car_num;
    private TextView car_brand;
    private TextView driving_type;
    private TextView experience;

    /**
     * Filled in getData in this order: ID front, ID back, handheld ID, license, permit reverse,
     * vehicle inside, vehicle side, permit front.
     */
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView image4;
    private ImageView image5;
    private ImageView image6;
    private ImageView image7;
    private ImageView image8;

    private ImageView auth_status;
    private ImageView head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_driver_info;
    }

    @Override
    protected void initView() {
        // The callback below writes to the fields assigned after this call, so it relies on these
        // lookups having finished before the response is delivered.
        getData();
        drive_name = findViewById(R.id.drive_name);
        score = findViewById(R.id.score);
        phone = findViewById(R.id.phone);
        num = findViewById(R.id.num);
        drive_type = findViewById(R.id.drive_type);
        car_type = findViewById(R.id.car_type);
        car_num = findViewById(R.id.car_num);
        car_brand = findViewById(R.id.car_brand);

        driving_type = findViewById(R.id.driving_type);
        experience = findViewById(R.id.experience);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        image4 = findViewById(R.id.image4);
        image5 = findViewById(R.id.image5);
        image6 = findViewById(R.id.image6);
        image7 = findViewById(R.id.image7);
        image8 = findViewById(R.id.image8);
        auth_status = findViewById(R.id.auth_status);
        head = findViewById(R.id.head);
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        // The driver id from the Intent is sent under the key "userId", next to the stored token.
        params.put("userId", getIntent().getStringExtra("driverId"));
        OkGo.<Object>post("https://api.freight-app.example/customer/drivermanage/custmertransportdriverget")
                .upJson(new JSONObject(params))
                .execute(new JsonCallback<Object>() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        Gson gson = new Gson();
                        try {
                            // The body arrives as a generic Object, so it is serialized with Gson
                            // and parsed again as an org.json object.
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            Log.i("jsonObject", jsonObject.toString());
                            // A missing errcode defaults to -1 and takes the else branch; only 0
                            // fills the screen.
                            if (jsonObject.optInt("errcode", -1) == 0) {
                                // "result" is read as text and parsed again; a missing key gives
                                // "" and throws JSONException, caught at the end.
                                JSONObject result = new JSONObject(jsonObject.optString("result"));
                                Log.i(TAG, "setView: " + result);
                                drive_name.setText(result.optString("name"));
                                String compositeScore = result.optString("grade");
                                // An empty or missing grade is shown as 0. A grade of "4.5"
                                // becomes "综合评分: 4.5 分".
                                if (StringUtil.isEmpty(compositeScore)) {
                                    compositeScore = "综合评分: 0 分";
                                } else {
                                    compositeScore = "综合评分: " + compositeScore + " 分";
                                }
                                score.setText(compositeScore);
                                phone.setText(result.optString("phone"));
                                // The count gets a fixed suffix, so a missing runTimes still shows
                                // " 次".
                                num.setText(result.optString("runTimes") + " 次");

                                String type = result.optString("driverType");
                                // The three known codes map to display labels. Any other code is
                                // shown raw, and a missing one shows empty.
                                if (type.equals("company")) {
                                    type = "运输公司";
                                } else if (type.equals("team")) {
                                    type = "车队司机";
                                } else if (type.equals("personal")) {
                                    type = "个体司机";
                                }
                                drive_type.setText(type);
                                // Unlike the optString reads, getString throws when vehicleType is
                                // absent. That skips every later update (plate, brand, license
                                // type, experience and all images), which keep their layout
                                // defaults.
                                JSONObject vehicleType = new JSONObject(result.getString("vehicleType"));
                                // The four attributes are joined with two spaces each, and missing
                                // ones become empty. A name "X" with length "4.2" and no other
                                // values gives "X  4.2    ".
                                car_type.setText(vehicleType.optString("name") + "  " + vehicleType.optString("length") + "  "
                                        + vehicleType.optString("isCertificate") + "  " + vehicleType.optString("isTailBoard"));
                                car_num.setText(result.optString("plateNum"));
                                car_brand.setText(result.optString("vehicleBrand"));

                                driving_type.setText(result.optString("licenseType"));
                                experience.setText(result.optString("deliveryExperience"));

                                // Empty URLs are skipped because Picasso rejects an empty path.
                                // The view then keeps its layout image, and error() swaps in
                                // icon_up_photo only when a real load fails.
                                if (!result.optString("idcardPositivePic").equals(""))
                                    Picasso.get().load(result.optString("idcardPositivePic")).error(R.mipmap.icon_up_photo)
                                            .transform(new CircleTransform()).into(image1);

                                if (!result.optString("idcardReversePic").equals(""))
                                    Picasso.get().load(result.optString("idcardReversePic")).error(R.mipmap.icon_up_photo)
                                            .transform(new CircleTransform()).into(image2);

                                if (!result.optString("handingIdcardPic").equals(""))
                                    Picasso.get().load(result.optString("handingIdcardPic")).error(R.mipmap.icon_up_photo)
                                            .transform(new CircleTransform()).into(image3);

                                if (!result.optString("licensePic").equals(""))
                                    Picasso.get().load(result.optString("licensePic")).error(R.mipmap.icon_up_photo)
                                            .transform(new CircleTransform()).into(image4);

                                if (!result.optString("permitReversePic").equals(""))
                                    Picasso.get().load(result.optString("permitReversePic")).error(R.mipmap.icon_up_photo)
                                            .transform(new CircleTransform()).into(image5);

                                if (!result.optString("vehicleInsidePic").equals(""))
                                    Picasso.get().load(result.optString("vehicleInsidePic")).error(R.mipmap.icon_up_photo)
                                            .transform(new CircleTransform()).into(image6);

                                if (!result.optString("vehicleSidePic").equals(""))
                                    Picasso.get().load(result.optString("vehicleSidePic")).error(R.mipmap.icon_up_photo)
                                            .transform(new CircleTransform()).into(image7);

                                if (!result.optString("permitPositivePic").equals(""))
                                    Picasso.get().load(result.optString("permitPositivePic")).error(R.mipmap.icon_up_photo)
                                            .transform(new CircleTransform()).into(image8);

                                // The head picture uses the same rule and also gets the circular
                                // crop.
                                if (!result.optString("headPic").equals(""))
                                    Picasso.get().load(result.optString("headPic")).error(R.mipmap.icon_up_photo)
                                            .transform(new CircleTransform()).into(head);
                            } else {
                                // A rejected request only writes a log line; nothing is shown to
                                // the user.
                                Log.i("else", "enter else");
                            }
                        } catch (JSONException e) {
                            // Only JSONException is caught here; a parse failure leaves whatever
                            // fields were already set.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<Object> response) {
                        // The parent's error handling runs first, then the user sees a
                        // network-error prompt.
                        super.onError(response);
                        Prompt.show("网络错误！");
                    }
                });
    }
}
