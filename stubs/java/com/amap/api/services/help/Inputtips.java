// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Place;

import java.util.ArrayList;
import java.util.List;

/** Input tips from the place table; results come back on the main looper with code 1000. */
public class Inputtips {
    private final InputtipsQuery query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /** Places whose name or address contains the keyword, within the query's city if limited. */
    public void requestInputtipsAsyn() {
        String key = query.keyword == null ? "" : query.keyword.trim();
        final List<Tip> tips = new ArrayList<>();
        for (Place p : query.cityLimit ? Place.inCity(query.city) : Place.all()) {
            if (!key.isEmpty() && (p.name.contains(key) || p.address.contains(key))) {
                tips.add(new Tip(p));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, 1000);
                }
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }
}
