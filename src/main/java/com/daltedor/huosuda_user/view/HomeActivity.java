package com.daltedor.huosuda_user.view;

import android.content.Intent;
import android.view.View;

import com.daltedor.huosuda_user.R;

/**
 * The screen after login: opens the order center and the user's own page.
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
