// Stand-in for OkGo 3's AbsCallback (com.lzy.okgo.callback): a Callback whose onError only logs. Not the real library.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> implements Callback<T> {
    @Override
    public void onError(Response<T> response) {
        Log.e("OkGo", "request failed", response.getException());
    }
}
