/*
 * Fetches the detail of one transport, identified by trackId, from a server and caches the
 * returned "result" object. Typed values are then read out of its "transportTemp" section.
 * remoteSync must finish, with its callback fired, before any getter is used. Until then
 * getDetailStr throws RuntimeException, and the other getters fail on the null detailObj. After a
 * successful sync, later calls to remoteSync send nothing and never call the callback again.
 */
package com.daltedor.huosuda_user.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail {
    private static final String TAG = "OrderDetail";
    /**
     * Sent as the request key, so it is fixed at construction.
     */
    private long trackId;
    private String detailStr;
    /**
     * Null until a successful response, and set together with detailStr in the same callback.
     */
    private JSONObject detailObj;
    public OrderDetail(long trackId) {
        this.trackId = trackId;
    }

    /**
     * Does nothing while a detail is cached, so callers that need the callback must not rely on a
     * second call to fire it.
     */
    public void remoteSync(IOrderDetail callback) {
        if (detailStr == null || detailStr.isEmpty()) {
            Map<String, Object> params = new HashMap<>();
            // The token comes from shared preferences at call time, so it must already be stored
            // before syncing.
            params.put("token", SharedPreferences.getInstance().getString("token"));
            params.put("trackId", trackId);
            Log.i("paramsJson", "trackId=" + trackId);
            PostRequest<Object> post = OkGo.post("https://app-server.example/driver/trunkcenter/get_transportdetail")
                    .upJson(new JSONObject(params));
            post.execute(new JsonCallback<Object>() {
                @Override
                public void onSuccess(Response<Object> response) {
                    try {
                        Gson gson = new Gson();
                        // The body is serialized back to JSON text with Gson so that org.json can
                        // read errcode and result from it.
                        JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                        Log.i("SSSSSS", jsonObject.toString());
                        System.out.println(jsonObject + "=============");
                        // A missing errcode counts as -1, so only an explicit 0 caches the result
                        // and calls back. Every other case only shows the server message.
                        if (jsonObject.optInt("errcode", -1) == 0) {
                            detailObj = jsonObject.getJSONObject("result");
                            detailStr = detailObj.toString();
                            callback.onSuccess(detailStr);
                            Log.i(TAG, "od:onSuccess: detail=" + detailStr);

                        } else {
                            Prompt.show(jsonObject.get("message").toString());
                        }
                    } catch (Exception e) {
                        Log.i("Order异常", "Order异常");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<Object> response) {
                    Log.i("OrderErrro", "OrderErrro");
                    super.onError(response);
                }
            });
        }
    }

    /**
     * Guards against reading before a sync, because the cache is filled only asynchronously by
     * remoteSync.
     */
    public String getDetailStr() {
        if (detailStr == null || detailStr.isEmpty()) {
            throw new RuntimeException("please first to sync order order detail");
        }
        return detailStr;
    }

    /**
     * optString gives an empty string for a missing id, and Long.parseLong then throws
     * NumberFormatException rather than returning 0.
     */
    public long getTransportId() throws JSONException {
        return Long.parseLong(detailObj.optJSONObject("transportTemp").optString("id"));
    }

    public long getTrackId() throws JSONException {
        return Long.parseLong(detailObj.optJSONObject("transportTemp").optString("trackId"));
    }

    /**
     * Builds one MapPoint per array entry, in array order, with longitude passed before latitude.
     * An entry without either key throws JSONException.
     */
    public List<MapPoint> getDepotTransportPoints() throws JSONException {
        JSONArray location = detailObj.optJSONObject("transportTemp").optJSONArray("location");
        List<MapPoint> retPoints = new ArrayList<>(location.length());
        for (int i = 0; i < location.length(); i++) {
            JSONObject jsonObject = location.getJSONObject(i);
            retPoints.add(new MapPoint(
                    jsonObject.getDouble("longitude"),
                    jsonObject.getDouble("latitude")
            ));
        }
        return retPoints;
    }

    /**
     * A missing isBackDepot counts as 0, so the result is false. For example, 1 gives true and 0
     * gives false.
     */
    public boolean isBackDepot() throws JSONException {
        return detailObj.getJSONObject("transportTemp").optInt("isBackDepot", 0) > 0;
    }

    /**
     * Joins the deliveryEndTime date and the lastArrTime time with a space and parses them as
     * "yyyy-MM-dd HH:mm" in the default time zone, returning epoch milliseconds.
     */
    public long getFinishedTransportTime() throws JSONException {
        long time = 0L;
        String endDate = detailObj.getJSONObject("transportTemp").optString("deliveryEndTime", "");
        String endTime = detailObj.getJSONObject("transportTemp").optString("lastArrTime", "");
        // If either part is empty, or parsing fails, the result stays 0, so callers must treat 0
        // as no time.
        if (!endDate.isEmpty() && !endTime.isEmpty()) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = formatter.parse(endDate + " " + endTime);
                time = date.getTime();
            } catch (Throwable e) {
                Log.i(TAG, "getFinishedTransportTime: e=", e);
            }
        }
        return time;
    }

    /**
     * Called once on the response thread with the cached detail JSON text.
     */
    public interface IOrderDetail {
        void onSuccess(String detailStr);
    }
}
