/*
 * Screen for changing a backup phone number, built from activity_change_back_up_phone with one
 * phone input and one submit button. onCreate sets the toolbar title and calls initView, which
 * finds both views and attaches the button's click listener.
 */
package com.daltedor.huosuda_user.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daltedor.huosuda_user.R;

public class ChangeBackUpPhoneActivity extends BaseActivity {
    private EditText phone;
    private Button sumbit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("更改备用号码");
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_back_up_phone;
    }

    @Override
    protected void initView() {
        phone = (EditText) findViewById(R.id.phone);
        // The field is spelled sumbit, but it is bound to the view whose id is submit.
        sumbit = (Button) findViewById(R.id.submit);
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
