package com.daltedor.huosuda_user.view;

import android.content.Intent;
import android.view.View;

import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.utils.VersionUpdateUtils;

/**
 * The screen after login: checks for a newer version, opens the order center and the user's own page.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initView() {
        getToolbarTitle().setText("首页");
        findViewById(R.id.order_center).setOnClickListener(this);
        findViewById(R.id.my_user).setOnClickListener(this);
        // The automatic check: offers a newer version and keeps the server's answer for later screens.
        VersionUpdateUtils.getInstance(getPackageManager(), this, getPackageName()).syncServerVersionToUpdate(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.order_center) {
            startActivity(new Intent(this, MyOrderActivity.class));
        } else {
            startActivity(new Intent(this, MyUserActivity.class));
        }
    }
}
