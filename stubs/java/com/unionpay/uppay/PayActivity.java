// Stand-in for UnionPay's PayActivity (com.unionpay.uppay): no payment service here, so it answers "cancel". Not the real library.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub always answers pay_result "cancel", whereas UnionPay's screen takes the
        // payment and can also answer "success" or "fail".
        setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
        TextView text = new TextView(this);
        text.setText("银联支付不可用");
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(text);
        root.addView(back);
        setContentView(root);
    }
}
