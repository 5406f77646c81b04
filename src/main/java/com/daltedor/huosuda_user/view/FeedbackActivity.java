/*
 * Collects a feedback report (a chosen category, free text and up to MaxPic images) and posts it
 * as one multipart request. initView wires the five category labels, the submit button, the title
 * button and the image grid to this activity. setView records the chosen label's text in type. The
 * grid click, the picker result and the delete callback all work on the shared imageArray and bind
 * a fresh ImagerGridAdapter over it. On submit, feedback runs vailte, compresses each image into a
 * file part, packs the text fields into one JSON string part, and closes the screen when the
 * server answers errcode 0.
 */
package com.daltedor.huosuda_user.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.adapter.ImagerGridAdapter;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.imageloader.GlideImageLoader;
import com.daltedor.huosuda_user.utils.KeyBoardUtil;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, the text watcher for the idea box and the adapter's
 * delete callback, so every UI event on this screen ends up in one of this class's methods.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener,TextWatcher, ImagerGridAdapter.DeleteCallback {

    private TextView type1;
    private TextView type2;
    private TextView type3;
    private TextView type4;
    private TextView type5;
    private TextView title_btn;//我的反馈按钮

    private EditText idea;

    private EditText people;//联系方式
    private EditText phone;
    private EditText email;
    private Button submit;
    private Spinner address_spinner;
    private GridView noScrollgridview;
    private ImagerGridAdapter adapter;
    /**
     * Images picked so far. The grid adapter shows this list and feedback uploads it in order.
     * onActivityResult replaces the list object itself, which is why every change is followed by
     * building a new adapter instead of only notifying the old one.
     */
    private ArrayList<ImageItem> imageArray = new ArrayList<>();

    private CustomProgressDialog dialog;

    private ImagePicker imagePicker;

    /**
     * Text of the selected category label, written only by setView. It stays null until a label is
     * tapped, and vailte rejects the submit while it is empty.
     */
    private String type;

    /**
     * Upper bound on images, passed both to each adapter and to the picker's select limit.
     */
    private int MaxPic = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getToolbarTitle().setText("意见反馈");
        // The progress dialog is created once here, shown in feedback just before the request and
        // dismissed in both the success and the error callback.
        dialog = new CustomProgressDialog(this,"",R.drawable.frame);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        type1 = (TextView) findViewById(R.id.type1);
        type2 = (TextView) findViewById(R.id.type2);
        type3 = (TextView) findViewById(R.id.type3);
        type4 = (TextView) findViewById(R.id.type4);
        type5 = (TextView) findViewById(R.id.type5);

        title_btn= (TextView) findViewById(R.id.right_title);
        title_btn.setText("我的反馈");

        idea = (EditText) findViewById(R.id.idea);

        people = (EditText) findViewById(R.id.people);
        phone = (EditText) findViewById(R.id.phone);
        email = (EditText) findViewById(R.id.email);

        submit = (Button) findViewById(R.id.submit);
        address_spinner = (Spinner) findViewById(R.id.address_spinner);

        type1.setOnClickListener(this);
        type2.setOnClickListener(this);
        type3.setOnClickListener(this);
        type4.setOnClickListener(this);
        type5.setOnClickListener(this);

        submit.setOnClickListener(this);
        title_btn.setOnClickListener(this);
        // Only the idea box gets the watcher. The three contact fields are tested inside
        // afterTextChanged, but typing in them alone does not trigger it.
        idea.addTextChangedListener(this);

        //多图添加
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        // A transparent selector removes the default highlight drawn on tapped grid cells.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));


        adapter = new ImagerGridAdapter(this, imageArray, MaxPic);

        //初始化imagePicker
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());

        noScrollgridview.setAdapter(adapter);
        // The adapter reports deletions through call. Every place that builds a new adapter
        // assigns call again, so removal keeps working after a rebind.
        adapter.call = this;

        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyBoardUtil.getInstance().closeKeyBoard(FeedbackActivity.this, address_spinner);
                // Only a tap at the position equal to the list size opens the picker, for example
                // position 2 when two images are held. Taps on existing images only close the
                // keyboard.
                if (position == imageArray.size()) {
                    selectPhoto(false, 0, imageArray);
                }
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's RESULT_CODE_ITEMS result is handled, whatever the request code. The
        // returned list under "extra_result_items" becomes the new imageArray, so a new adapter is
        // bound over that new object.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            imageArray.clear();
            imageArray = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            adapter = new ImagerGridAdapter(this, imageArray, MaxPic);
            noScrollgridview.setAdapter(adapter);
            adapter.call = this;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets every picker option on the ImagePicker instance right before launching it, and uses num
     * as the request code (0 from the grid). With isCrop false, cropping and rectangle saving are
     * off, so the circle style, focus size and 800 px output only matter when cropping is
     * requested.
     */
    private void selectPhoto(boolean isCrop, int num, ArrayList<ImageItem> imageArray) {
        imagePicker.setMultiMode(true);//多选
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setSelectLimit(MaxPic);              //最多选择MaxPic张图片
        imagePicker.setCrop(isCrop);                           //是否裁剪
        imagePicker.setSaveRectangle(isCrop);                   //是否按矩形区域保存
        imagePicker.setStyle(CropImageView.Style.CIRCLE);         //裁剪框的形状
        Integer MAX_PICTURE_WIDTH = 140;
        Integer MAX_PICTURE_HEIGHT = 140;
        // 140 dp is converted to pixels for the current screen. At a density of 3.0 that gives 420
        // px, so the focus box set below is 840 px wide and 840 px high.
        int radiusX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_PICTURE_WIDTH, getResources().getDisplayMetrics());
        int radiusY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_PICTURE_HEIGHT, getResources().getDisplayMetrics());

        imagePicker.setFocusWidth(radiusX * 2);                   //裁剪框的宽度 px
        imagePicker.setFocusHeight(radiusY * 2);                  //裁剪框的高度 px
        imagePicker.setOutPutX(800);              //保存文件的宽度 px
        imagePicker.setOutPutY(800);

        Intent intent = new Intent(FeedbackActivity.this, ImageGridActivity.class);
        // The current selection goes along under the "IMAGES" key when the picker opens.
        intent.putExtra("IMAGES", imageArray);
        startActivityForResult(intent, num);
    }


    /**
     * setView calls View.setBackground, which needs API 16, hence the annotation carried up to
     * onClick.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
//       投诉类型
            case R.id.type1:
               // Each category label maps to an index from 0 to 4 that setView uses to pick which
               // label to highlight.
               setView(0);
               break;
            case R.id.type2:
                setView(1);
                break;
            case R.id.type3:
                setView(2);
                break;
            case R.id.type4:
                setView(3);
                break;
            case R.id.type5:
                setView(4);
                break;

//          跳转我的投诉
            case R.id.right_title:
                intent=new Intent(FeedbackActivity.this,MyFeedBackActivity.class);
                startActivity(intent);
                break;

            case R.id.submit:
                feedback();
                break;
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // The button background is read as a ColorDrawable so its current color can be compared
        // with btn_click.
        Drawable background = submit.getBackground();
        ColorDrawable colorDrawable = (ColorDrawable) background;
        int color = colorDrawable.getColor();

        // If the button already has the btn_click color, nothing changes. Otherwise it is
        // highlighted as soon as any of the four fields has text. Clearing the text never restores
        // the old color, so the highlight stays once set.
        if (color!=getResources().getColor(R.color.btn_click)){
            if (!TextUtils.isEmpty(idea.getText().toString())||!TextUtils.isEmpty(people.getText().toString())||!TextUtils.isEmpty(phone.getText().toString())||!TextUtils.isEmpty(email.getText().toString())) {
                submit.setBackgroundColor(getResources().getColor(R.color.btn_click));
                submit.setTextColor(getResources().getColor(R.color.pro_btn));
            } }
    }

    //点击框改变样式
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setView(int i) {
        // Gives the chosen label the yellow outline and the other four the deposit outline, stores
        // the chosen label's text in type, and highlights submit. An index outside 0 to 4 changes
        // nothing.
        if (i==0) {
            type1.setBackground(getResources().getDrawable(R.drawable.round_line_yellow));
            type2.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type3.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type4.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type5.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type = type1.getText().toString();

            submit.setBackgroundColor(getResources().getColor(R.color.btn_click));
            submit.setTextColor(getResources().getColor(R.color.pro_btn));
        }
        else if (i==1){
            type1.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type2.setBackground(getResources().getDrawable(R.drawable.round_line_yellow));
            type3.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type4.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type5.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type = type2.getText().toString();

            submit.setBackgroundColor(getResources().getColor(R.color.btn_click));
            submit.setTextColor(getResources().getColor(R.color.pro_btn));
        }
        else if (i==2){
            type1.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type2.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type3.setBackground(getResources().getDrawable(R.drawable.round_line_yellow));
            type4.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type5.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type = type3.getText().toString();

            submit.setBackgroundColor(getResources().getColor(R.color.btn_click));
            submit.setTextColor(getResources().getColor(R.color.pro_btn));
        }
        else if (i==3){
            type1.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type2.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type3.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type4.setBackground(getResources().getDrawable(R.drawable.round_line_yellow));
            type5.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type = type4.getText().toString();

            submit.setBackgroundColor(getResources().getColor(R.color.btn_click));
            submit.setTextColor(getResources().getColor(R.color.pro_btn));
        }
        else if (i==4){
            type1.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type2.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type3.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type4.setBackground(getResources().getDrawable(R.drawable.round_line_deposit));
            type5.setBackground(getResources().getDrawable(R.drawable.round_line_yellow));
            type = type5.getText().toString();

            submit.setBackgroundColor(getResources().getColor(R.color.btn_click));
            submit.setTextColor(getResources().getColor(R.color.pro_btn));
        }
    }

	//意见反馈接口及验证
    private void feedback() {
        // Nothing is compressed or sent unless vailte passes.
        if (vailte()){
            HttpParams params = new HttpParams();
            try{
                for (int i = 0; i <imageArray.size(); i++) {
                    // Each image is compressed to a new file and added as a part named file0,
                    // file1, and so on. With two images the parts are file0 and file1. If any
                    // compression throws, a format prompt is shown and the submit stops before the
                    // dialog opens.
                    params.put("file"+i,new Compressor(this).compressToFile(new File(imageArray.get(i).path)));
                }
            }catch (Exception e){
                e.printStackTrace();
                Prompt.show("上传图片格式有误");
                return;
            }

            Map<String,Object> paramMap = new HashMap<>();
            // The token is taken from the app's SharedPreferences wrapper under the key "token".
            paramMap.put("token", SharedPreferences.getInstance().getString("token"));
            paramMap.put("content", idea.getText().toString());
            paramMap.put("feedbackSource","driverApp");
            paramMap.put("type",type);

            // Content, token, source and type travel as one JSON string in the str part beside the
            // file parts. The people, phone and email fields are not included in it.
            params.put("str",new JSONObject(paramMap).toString());

            dialog.show();

            OkGo.<Object>post("https://www.courier.example/customer/servicecenter/feedback")
                    .params(params)
            .execute(new JsonCallback<Object>() {
                @Override
                public void onSuccess(Response<Object> response) {
                    dialog.dismiss();
                    Gson gson =new Gson();
                    JSONObject jsonObject = null;
                    try {
                        // The body is re-serialized through Gson so errcode can be read with
                        // org.json. Only errcode 0 closes the screen. Any other code, or a missing
                        // errcode (which defaults to -1), leaves it open without a prompt, and a
                        // parse failure is only logged.
                        jsonObject = new JSONObject(gson.toJson(response.body()));
                        if (jsonObject.optInt("errcode",-1)==0){
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<Object> response) {
                    super.onError(response);
                    dialog.dismiss();
                    Prompt.show("网络错误！");
                }
            });
        }

    }

    /**
     * Checks run in a fixed order: the idea is not empty, then a type is chosen, then the idea
     * length is between 5 and 200 inclusive. For example, 4 characters is rejected and 200 is
     * accepted. Each failure shows exactly one prompt and returns false.
     */
    private boolean vailte() {

        if (!TextUtils.isEmpty(idea.getText().toString())){
            if (!TextUtils.isEmpty(type)){
                if (idea.getText().length()<5||idea.getText().length()>200){
                    Prompt.show("建议请输入5-200个字符");
                }else {
                    return  true;
                }
            }else {
                Prompt.show("请选择类型");
            }

        }else {
            Prompt.show("请填写建议");
        }

        return false;
    }

    //删除图片
    @Override
    public void delete(int position) {
        // Removes the image at position from the shared list and binds a fresh adapter over it,
        // re-registering this activity as its callback.
        imageArray.remove(position);
        adapter = new ImagerGridAdapter(FeedbackActivity.this,imageArray, MaxPic);
        noScrollgridview.setAdapter(adapter);
        adapter.call = this;
        adapter.notifyDataSetChanged();
    }
}
