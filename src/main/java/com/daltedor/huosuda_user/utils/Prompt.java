package com.daltedor.huosuda_user.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.daltedor.huosuda_user.misc.App;

/**
 * A short toast with the app's context. Callable from any thread: off the main thread it is
 * posted to the main looper.
 */
public class Prompt {

    public static void show(final String msg) {
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
