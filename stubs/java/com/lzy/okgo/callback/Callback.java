// Stand-in for OkGo 3's Callback (com.lzy.okgo.callback): conversion off the main thread, results on it. Not the real library.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    /** Runs on OkHttp's thread; turns the raw answer into the body. */
    T convertResponse(okhttp3.Response response) throws Throwable;

    /** Main thread. */
    void onSuccess(Response<T> response);

    /** Main thread; response.getException() holds the cause. */
    void onError(Response<T> response);
}
