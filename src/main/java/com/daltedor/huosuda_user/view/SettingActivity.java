/*
 * Settings screen that wires each row to its action: opening the password and phone screens,
 * clearing the cache, checking for an update, logging out and toggling the sound preference.
 * initView restores the stored sound flag and the cache size and shows the local version name. It
 * then starts initVersionDisplay, whose callback may later append a new-version marker to that
 * same text.
 */
package com.daltedor.huosuda_user.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.misc.UserAction;
import com.daltedor.huosuda_user.utils.AppVersionUtil;
import com.daltedor.huosuda_user.utils.CallBack;
import com.daltedor.huosuda_user.utils.CleanMessageUtil;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.daltedor.huosuda_user.utils.VersionUpdateUtils;
import com.suke.widget.SwitchButton;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView modification_password;
    private TextView modification_phone;
    private TextView cache_size;
    private TextView login_out;
    private RelativeLayout clear;
    private SwitchButton sound;
    private TextView about;
    private TextView version;
    private RelativeLayout version_layout;
    private static final String TAG = SettingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("设置");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        modification_password = (TextView) findViewById(R.id.modification_password);
        modification_phone = (TextView) findViewById(R.id.modification_phone);
        cache_size = (TextView) findViewById(R.id.cache_size);
        login_out = (TextView) findViewById(R.id.login_out);
        sound = (SwitchButton) findViewById(R.id.sound);
        // The switch is set before its listener is attached, so restoring the saved value does not
        // write it back.
        Boolean isCheck = SharedPreferences.getInstance().getBoolean("sound");
        Log.d("sound", isCheck + "");
        sound.setChecked(isCheck);
        // If measuring the cache throws, 0 KB is shown rather than leaving the row empty.
        try {
            cache_size.setText(CleanMessageUtil.getTotalCacheSize(getApplicationContext()));
        } catch (Exception e) {
            cache_size.setText("0 KB");
        }
        about = (TextView) findViewById(R.id.about);
        version = (TextView) findViewById(R.id.version);
        clear = (RelativeLayout) findViewById(R.id.clear);
        version_layout = (RelativeLayout) findViewById(R.id.version_layout);
        modification_password.setOnClickListener(this);
        modification_phone.setOnClickListener(this);
        about.setOnClickListener(this);
        version_layout.setOnClickListener(this);
        login_out.setOnClickListener(this);
        clear.setOnClickListener(this);
        // Local version name first; initVersionDisplay may replace it once the server answers.
        version.setText(AppVersionUtil.getInstance().getVersionName(this));
        sound.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Log.d("sound", String.valueOf(sound));
                // Each toggle is stored at once under the same sound key that is read above.
                SharedPreferences.getInstance()
                        .setBoolean("sound", isChecked);
            }
        });
        initVersionDisplay();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modification_password:
                startActivity(new Intent(this, ModificationPassWordActivity.class));
                break;
            case R.id.modification_phone:
                startActivity(new Intent(this, ModificatiopnPhoneActivity.class));
                break;
            case R.id.clear:
                CleanMessageUtil.clearAllCache(getApplicationContext());
                // The label is reset to 0 KB directly instead of measuring the cache again.
                cache_size.setText("0 KB");
                break;
            case R.id.version_layout:
                // Checking and any update prompt are left to VersionUpdateUtils.
                VersionUpdateUtils.getInstance(getPackageManager(), this, getPackageName())
                        .syncServerVersionToUpdate(true);
                break;
            case R.id.login_out:
                UserAction.getInstance().loginOut(this);
                break;
        }
    }

    /**
     * Compares the server's versionCode with the installed one. Server code 12 with versionName
     * "1.2" against local 11 shows "1.2  有新版本", while an equal or lower code leaves the text
     * unchanged.
     */
    private void initVersionDisplay() {
        VersionUpdateUtils.getInstanceWithoutParam().getVersionJSON(new CallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    Integer versionCode = json.getInt("versionCode");
                    String versionName = json.getString("versionName");
                    Integer localVersionCode = VersionUpdateUtils.getInstanceWithoutParam().getVersionCode();
                    if (versionCode > localVersionCode) {
                        version.setText(versionName + "  有新版本");
                    }
                } catch (Exception e) {
                    // A missing key or bad value is only logged, and the local version name stays.
                    Log.i(TAG, "onSuccess: " + e.getMessage());
                }
            }
        });
    }
}
