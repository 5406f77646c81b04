package com.daltedor.huosuda_user.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.daltedor.huosuda_user.R;

/**
 * Base of the toolbar screens: sets the layout, wires the toolbar's back control and calls
 * initView(), so subclasses can use their views right after super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        initView();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    public TextView getToolbarTitle() {
        return (TextView) findViewById(R.id.toolbar_title);
    }
}
