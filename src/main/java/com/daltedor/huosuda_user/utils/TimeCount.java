package com.daltedor.huosuda_user.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Countdown on the "get code" button: shows the seconds left and keeps the button disabled.
 */
public class TimeCount extends CountDownTimer {

    private final Button btn;
    private final CharSequence text;

    public TimeCount(long millisInFuture, long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        this.text = btn.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        btn.setEnabled(false);
        btn.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        btn.setText("重新获取");
        btn.setEnabled(true);
    }

    // Cancels the countdown and gives the button back its first text.
    public void stopCountDownTimer(TimeCount timeCount) {
        timeCount.cancel();
        btn.setText(text);
        btn.setEnabled(true);
    }
}
