/*
 * Implements the login screen: it binds the form views and listeners, checks the username and
 * password locally, and passes valid input to UserAction.submit. Each submit result is stored in
 * error_Frequency. On the next login attempt, verify calls showImageCode with that count to show
 * or hide the image-code row. When the row is shown, the typed text must match
 * codeUtils.getCode(), ignoring case, before submit is called. The remaining clicks open the
 * forgot-password screen, open the protocol page in WebViewActivity, dial a number or refresh the
 * code image.
 */
package com.daltedor.huosuda_user.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.misc.UserAction;
import com.daltedor.huosuda_user.utils.CodeUtils;
import com.daltedor.huosuda_user.utils.PassWordUtils;
import com.daltedor.huosuda_user.utils.Prompt;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    private TextView forget_passWord;
    private Button login;
    private EditText et_username;
    private EditText et_password;
    private ToggleButton eye;
    private TextView deal_phone;
    private TextView protocol;

    private ImageView image;
    private RelativeLayout image_code;
    private EditText image_text;
    private CodeUtils codeUtils;
    private String codeStr;
    /**
     * Only written from UserAction.submit's return value. showImageCode compares it with 3: a
     * value of 2 hides the code row and a value of 3 shows it.
     */
    private int error_Frequency = 0; //监测登录失败的次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
    }

    /**
     * Must run after setContentView, or findViewById finds nothing to bind. It also draws the
     * first code image, so the row has an image when it first becomes visible.
     */
    private void initView() {
        //图像加载
        image = (ImageView) findViewById(R.id.image);
        image.setOnClickListener(this);
        image_code = (RelativeLayout) findViewById(R.id.image_code);
        deal_phone = (TextView) findViewById(R.id.deal_phone);
        protocol = (TextView) findViewById(R.id.protocol);
        et_password = (EditText) findViewById(R.id.et_password);
        et_username = (EditText) findViewById(R.id.et_username);

        image_text = (EditText) findViewById(R.id.image_text);
        forget_passWord = (TextView) findViewById(R.id.forget_password);
        login = (Button) findViewById(R.id.login);
        eye = (ToggleButton) findViewById(R.id.eye);
        login.setOnClickListener(this);
        deal_phone.setOnClickListener(this);
        forget_passWord.setOnClickListener(this);
        protocol.setOnClickListener(this);
        // Checked shows the password as plain text, and unchecked masks it again. Only the display
        // changes, not the text.
        eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                if (check) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // 获取验证图片
        codeUtils = CodeUtils.getInstance();
        // verify later reads the expected answer from codeUtils.getCode(), so this field must be
        // reassigned whenever a new image is drawn.
        image.setImageBitmap(codeUtils.createBitmap());
    }
    @Override
    public void onClick(View v) {
        // Both fields are read and trimmed on every click, even clicks that don't log in. Trimming
        // means input of only spaces counts as empty in verify.
        String user = et_username.getText().toString().trim();
        String pswStr = et_password.getText().toString().trim();
        switch (v.getId()) {
            case R.id.login:

                if (verify(user, pswStr)) {
                    // Only reached when verify returns true. The returned count replaces the old
                    // one and decides whether the code row is needed on the next attempt.
                    error_Frequency = UserAction.getInstance().submit(user, pswStr, this);
                }

                break;
            case R.id.forget_password:
                startActivity(new Intent(this, ForgetPassWordActivity.class));
                break;
            case R.id.deal_phone:
                // Dials whatever text the deal_phone view currently displays.
                callPhone(deal_phone.getText().toString());
                break;
            case R.id.image:
                // 更换验证图片
                codeUtils = CodeUtils.getInstance();
                image.setImageBitmap(codeUtils.createBitmap());
                break;
            case R.id.protocol:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "https://www.app-host.example:450/#/customerServiceProtocol");
                intent.putExtra("title", "闪电狗用户协议");
                startActivity(intent);
                break;

        }
    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialer, and Android requires the
     * CALL_PHONE permission for it.
     */
    public void callPhone(String phoneNum) {

        Intent intent = new Intent(Intent.ACTION_CALL);

        intent.setData(Uri.parse("tel:" + phoneNum));

        startActivity(intent);

    }

    /**
     * Runs the checks in a fixed order, and the first failure shows one prompt and returns false.
     * For example, user "ab" with password "12345" passes the empty checks, the 2–25 length check
     * and isUserName, then fails the 6–16 length check.
     */
    private boolean verify(String userName, String pswStr ) {

        boolean valid = false;
        if (TextUtils.isEmpty(userName)) {
            Prompt.show("用户名不能为空");
        } else if (TextUtils.isEmpty(pswStr)) {
            Prompt.show("密码不能为空");
        } else if (userName.length() < 2 || userName.length() > 25) {
            Prompt.show("用户名长度由2-25位数字、字母组成");
        }  else {
            boolean userNameFlag = PassWordUtils.getInstance().isUserName(userName);
            if (!userNameFlag) {
                Prompt.show("用户名格式不正确,请重新输入");
            } else {
                if (!(pswStr.length() >= 6 && pswStr.length() <= 16)) {
                    Prompt.show("密码由6~16位数字、字母或符号组成");
                } else{
                    boolean pswFlag = PassWordUtils.getInstance().ispwd(pswStr);
                    if (!pswFlag) {
                        Prompt.show("密码格式不正确,请重新输入");
                    }else {
                        // Visibility is only updated here, after the format checks pass. The check
                        // below then depends on it.
                        showImageCode(error_Frequency);

                        if (image_code.getVisibility() == View.VISIBLE) {
                            codeStr = image_text.getText().toString().trim();
                            Log.e("codeStr", codeStr);
                            if (codeStr == null || TextUtils.isEmpty(codeStr)) {
                                Prompt.show("请输入验证码");
                                return valid;
                            }
                            String code = codeUtils.getCode();
                            Log.e("code", code);
                            // The comparison ignores case, so "aB3x" matches "AB3X". On a mismatch
                            // a new image is drawn, so the next attempt must answer a new code.
                            if (!code.equalsIgnoreCase(codeStr)) {
                                // 更换验证图片
                                codeUtils = CodeUtils.getInstance();
                                image.setImageBitmap(codeUtils.createBitmap());
                                Prompt.show("验证码错误");
                                return valid;
                            }
                        }
                        valid = true;

                    }
                }

            }
        }
        return valid;
    }

    /**
     * The threshold is inclusive: a count of 3 or more shows the row, and anything lower hides it
     * with GONE so it takes up no space.
     */
    private void showImageCode(int errorFrequency) {
        if (errorFrequency >= 3) {
            image_code.setVisibility(View.VISIBLE);
        } else {
            image_code.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
