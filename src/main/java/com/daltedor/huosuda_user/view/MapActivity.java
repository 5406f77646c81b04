/*
 * Shows a delivery track on an AMap map, with a bottom sheet of driver details and order
 * milestones. The intent's usage extra picks the mode. VIEW_TRACK posts for the whole recorded
 * track, draws it as a textured line and animates a car marker along it. DRIVER_TRACK_STATUS loads
 * the order detail and, for a running transport, subscribes a TraceBroadcaster: its location
 * batches are queued in locationQueue and drained by startup into further segments and car
 * animations, and its state and delivery events add labelled markers until finishedTransport
 * closes it. initView separately posts for the order status to fill the bottom sheet, and the
 * activity also feeds the map's own-position layer.
 */
package com.daltedor.huosuda_user.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.daltedor.huosuda_user.BroadcastReceiver.IDeliveryStateListener;
import com.daltedor.huosuda_user.BroadcastReceiver.ITransportLocationListener;
import com.daltedor.huosuda_user.BroadcastReceiver.ITransportStateListener;
import com.daltedor.huosuda_user.BroadcastReceiver.TraceBroadcaster;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.adapter.DeliveryAdapter;
import com.daltedor.huosuda_user.bean.Delivery;
import com.daltedor.huosuda_user.bean.MapPoint;
import com.daltedor.huosuda_user.bean.OrderDetail;
import com.daltedor.huosuda_user.bean.TransportLocation;
import com.daltedor.huosuda_user.bean.TransportState;
import com.daltedor.huosuda_user.callback.IDeliveryStateCallback;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.imageloader.CircleTransform;
import com.daltedor.huosuda_user.misc.App;
import com.daltedor.huosuda_user.utils.BitmapUtils;
import com.daltedor.huosuda_user.utils.DateUtils;
import com.daltedor.huosuda_user.utils.LogToFile;
import com.daltedor.huosuda_user.utils.MapUsage;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.squareup.picasso.Picasso;
import com.unionpay.sdk.ab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationSource so the map's my-location layer takes fixes from the AMapLocationClient
 * built in activate, and AMapLocationListener so that client reports back through
 * onLocationChanged.
 */
public class MapActivity extends BaseActivity implements LocationSource, AMapLocationListener {
    private static final String TAG = "MapActivity";
    private MapView mMapView = null;
    private AMap aMap = null;
    private LatLonPoint mStartPoint = new LatLonPoint(34.219411, 108.964580);
    private LatLonPoint mEndPoint = new LatLonPoint(34.237654, 108.848668);
    private BottomSheetBehavior behavior;
    private TextView carNum, carType, score, complaint, contactDriver, driverName;
    private TextView title1, time1, address1, title2, time2, address2, title4, time4, address4;
    private ImageView driver_head_img;
    private ListView ttListView;
    private LinearLayout arrived_layout, leave_layout, finished_layout;
    private ProgressDialog progressDialog = null;
    /**
     * Status labels already drawn as markers by the state listener, used to keep depot and finish
     * markers from repeating.
     */
    private List<String> list = new ArrayList<String>();
    private Boolean flag = false;
    /**
     * True when locationQueue was empty just before the listener added a batch; only then does the
     * listener call startup to drain it.
     */
    private boolean isData = false;
    /**
     * Lets the first update that has no locations center the camera on the position stored in App,
     * once per activity.
     */
    private boolean isFirstData = true;
    /**
     * The location listener adds batches here and startup's drain polls them, both on the UI
     * thread.
     */
    private ConcurrentLinkedQueue<TransportLocation> locationQueue = new ConcurrentLinkedQueue<>();
    /** The last point a drain run drew, so the next run joins its batch to the line already drawn. */
    private MapPoint lastDrawnPoint;
    /**
     * Set when a finishedTransport state arrives; startup's drain loop does not run while it is
     * true.
     */
    private boolean isFinishedTrack = false;
    private boolean showCar = true;
    /**
     * Static car icon placed on arrivalDepot while no smooth marker exists; startMove removes it
     * before adding the moving car.
     */
    private Marker mMarker;
    private String currentMapUsage;
    /**
     * Latest line added by startLine; startMove refuses to run while it is null.
     */
    private Polyline mPolyline;
    //小车运动的线
    private List<LatLng> latPoints;
    private SmoothMoveMarker smoothMarker;
    /**
     * Built lazily by getInfoWindowView; the move listener writes the remaining distance into
     * title once it exists.
     */
    LinearLayout infoWindowLayout;
    TextView title;
    TextView snippet;
    private Gson stateGson;
    /**
     * The result object of the order-status response, parsed in initView's callback.
     */
    private JSONObject orderState;

    /**
     * trackId comes from the intent; transportId from the order detail's transportTemp.id, and
     * both are needed to subscribe the broadcaster.
     */
    private Long transportId, trackId;
    /**
     * Either a new broadcaster or the one App already runs for trackId; closed on back, on destroy
     * and on finishedTransport.
     */
    private TraceBroadcaster broadcaster;
    private OrderDetail orderDetail;
    private View bottomSheet;
    private TextView driverText;
    private TextView view;
    private TextView view1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // callPhone starts the dial intent through ab.mContext, so the activity is stored there
        // first.
        ab.mContext = this;
        // Long.valueOf throws NumberFormatException when the trackId extra is missing or not a
        // number, which ends onCreate.
        trackId = Long.valueOf(getIntent().getStringExtra("trackId"));
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("查看轨迹");
        bottomSheet = findViewById(R.id.bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
        /**
         * 设置Callback,在这个回调里面处理关心的事情
         */
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                String stateString = "null";
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        stateString = "STATE_COLLAPSED";
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        stateString = "STATE_DRAGGING";
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        stateString = "STATE_EXPANDED";
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        stateString = "STATE_SETTLING";
                        break;
                }

                Log.d("MapActivityState", "newState:" + stateString);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        currentMapUsage = getIntent().getStringExtra(MapUsage.USAGE_KEY);
        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // Starting zoom level 15, the same level the later camera moves use.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // The map shows the shipper's own position from activate() below.
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);

        // 保持屏幕长亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //根据不同的使用场景，使用不同的轨迹获取方式
        if (MapUsage.VIEW_TRACK.equals(currentMapUsage)) {
            // true makes setLine fetch the whole track from the server instead of drawing a given
            // list.
            setLine(true, null);
        } else if (MapUsage.DRIVER_TRACK_STATUS.equals(currentMapUsage)) {
            orderDetail = new OrderDetail(trackId);
            // The detail arrives asynchronously; the broadcaster is only set up once transportId
            // is known.
            orderDetail.remoteSync(new OrderDetail.IOrderDetail() {
                @Override
                public void onSuccess(String detail) {
                    try {
                        JSONObject json = new JSONObject(detail);
                        // A missing transportTemp throws here; the Throwable catch below logs it
                        // and shows a retry prompt, and nothing is subscribed.
                        transportId = Long.valueOf(json.optJSONObject("transportTemp").optString("id"));
                        // Only a running transport is subscribed; any other status leaves the map
                        // with just the user's position.
                        if (json.optJSONObject("transportTemp").optString("status").equals("running")) {
                            Log.i(TAG, "onSuccess: register broadcastor on trackId=" + String.valueOf(trackId));
                            // Must come before subTrack, since prepareBroadcast is what assigns
                            // broadcaster and attaches its listeners.
                            prepareBroadcast(aMap);
                            broadcaster.subTrack(transportId, trackId);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();

                        LogToFile.e(TAG, "onSuccess: e=" + e.getMessage());
                        Prompt.show("亲， 系统忙, 请再尝试一次");
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // broadcaster is null when the track was never subscribed or has already finished.
        if (broadcaster != null) {
            broadcaster.close();
        }
    }

    /**
     * Every call comes from the location listener's Runnable on the UI thread, so runOnUiThread
     * runs this at once and the queue is drained before startup returns. Example: lastDrawnPoint
     * is P0, no cached track exists and a batch [P1, P2] arrives; the list becomes [P0, P1, P2],
     * that segment is drawn, lastDrawnPoint becomes P2 and the list is reset to [P2].
     */
    private void startup() {
        // Runs on the UI thread, as it draws on the map. It first draws the cached history, then
        // takes batches from locationQueue until the queue is empty or the track has finished.
        runOnUiThread(new Runnable() {
            private MapPoint lastPoint;
            private List<LatLng> lantlngList = new ArrayList<LatLng>();
            // Shadows the activity's flag; cleared once a batch leaves the queue empty, which ends
            // the loop.
            private boolean flag = true;

            @Override
            public void run() {
                // When App holds a running track for trackId, its cached last point takes
                // precedence over lastDrawnPoint as the join point.
                lastPoint = drawHistory();
                if (lastPoint == null) {
                    lastPoint = lastDrawnPoint;
                }

                // Seeding the list with the last known point makes the new segment start where the
                // previous one ended.
                if (lastPoint != null) {
                    lantlngList.add(new LatLng(lastPoint.getLatitude(), lastPoint.getLongitude()));
                }


                while (!isFinishedTrack) {
                    try {
                        TransportLocation location = locationQueue.poll();
                        if (location == null || location.getLocations() == null) {
                            // An empty queue ends this run. The next batch that arrives on an
                            // empty queue submits a new one, which starts from lastDrawnPoint.
                            return;
                        }
                        // lastPoint follows the batch, ending on its final point.
                        for (MapPoint point : location.getLocations()) {
                            lantlngList.add(new LatLng(point.getLatitude(), point.getLongitude()));
                            lastPoint = point;
                        }

                        Log.i("lantlngList789789", lantlngList.toString());
                        // latPoints now aliases the working list, so startLine and startMove see
                        // this segment.
                        latPoints = lantlngList;
                        // lantlngList集合不能为空，否则报错
                        if (lantlngList == null || lantlngList.size() == 0) {
                            return;
                        } else {
                            // Draws the segment, which also restarts the car animation along it
                            // through startLine and startMove.
                            setLine(false, lantlngList);
                            lastDrawnPoint = lastPoint;
                            // Keep only the last point so the next batch's segment joins this one.
                            lantlngList.clear();
                            lantlngList.add(new LatLng(lastPoint.getLatitude(), lastPoint.getLongitude()));
                        }
                        LogToFile.i("locationQueue------->", locationQueue.size() + "");
                        if (locationQueue.size() == 0) {
                            flag = false;
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    if (!flag) {
                        break;
                    }
                }
            }
        });
    }

    /**
     * Draws nothing and returns null unless App holds a running track for trackId. Any error is
     * logged and null is returned, so the line then starts from the last point drawn, if any.
     */
    private MapPoint drawHistory() {
        MapPoint point = null;
        try {
            if (App.getInstance().hasRunningTrack(trackId)) {
                List<TransportState> states = App.getInstance().getRunningTrack(trackId).getCacheStates();
                drawHistoryState(states);
                List<MapPoint> locations = App.getInstance().getRunningTrack(trackId).getCacheLocation();
                point = drawHistoryLine(locations);
            }
        } catch (Throwable e) {
            Log.i(TAG, "drawHistory: e=", e);
        }
        return point;
    }


    /**
     * 返回客户端缓存轨迹中的最后一个点
     */
    public MapPoint drawHistoryLine(List<MapPoint> points) {
        List<LatLng> lantlngList = new ArrayList<LatLng>();
        MapPoint lastPoint = null;
        for (MapPoint point : points) {
            lantlngList.add(new LatLng(point.getLatitude(), point.getLongitude()));
            lastPoint = point;
        }

        return lastPoint;
    }

    /**
     * 打印客户端缓存的状态记录
     */
    public void drawHistoryState(List<TransportState> states) {
        JSONArray driverDepotInfoList = new JSONArray(states);
        Log.i("driverDepotInfo:=====", driverDepotInfoList.toString());
    }

    /**
     * Reusing App's broadcaster keeps an already running subscription and its caches; otherwise a
     * new one is started for this transport and track. The map parameter is not read.
     */
    private void prepareBroadcast(final AMap map) {

        if (!App.getInstance().hasRunningTrack(trackId)) {
            Log.i("trackIdTransportId", trackId + "=====" + transportId);
            broadcaster = new TraceBroadcaster(transportId, trackId);
            broadcaster.startup();
        } else {
            broadcaster = App.getInstance().getRunningTrack(trackId);
        }

        broadcaster.attachLocationListener(new ITransportLocationListener() {
            @Override
            public void done(final TransportLocation location) {
                // The socket calls back on OkHttp's thread; the dialog and the map need the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // Everything below runs on the UI thread because the socket thread posts it here.
                Log.i(TAG, "done: 位置变化 ....................................................." + location);
                if (location != null) {
                    // Shown and dismissed inside the same Runnable, so after the first update the
                    // spinner stays dismissed.
                    showProgressDialog();
                    LogToFile.i(TAG, "done: locations=" + location.toString());
                    // A first update with no points still moves the camera to the position App
                    // holds, zoom 15.
                    if (location.getLocations() == null && isFirstData) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().mLatitude, App.getInstance().mLongitude), 15));
                        isFirstData = false;
                    }
                    // Batches for another track, or with no points, are not queued.
                    if (location.getTrackId() == trackId && location.getLocations() != null) {
                        // Checked before the add: a non-empty queue means a drain is already meant
                        // to pick the batch up, so startup is not called again.
                        if (locationQueue.size() == 0) {
                            isData = true;
                        } else {
                            isData = false;
                        }

                        locationQueue.add(location);
                        if (isData) {
                            startup();
                        }
                    }
                    // The update is handled and any batch in it drawn, so the spinner is dismissed.
                    dissmissProgressDialog();
                }
                    }
                });
            }
        });

        broadcaster.attachStateListener(new ITransportStateListener() {
            @Override
            public void done(final TransportState state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // States without a status are ignored; every other branch below runs on the UI
                // thread.
                if (state != null && state.getStatus() != null) {

                    Log.i(TAG, "done: state=" + new Gson().toJson(state));
                    try {
                        String textValue = null;
                        String stateStr = null;
                        // createTime is turned to text with DateUtils and shown under the status
                        // label.
                        String time = DateUtils.getInstance().stringToDate(String.valueOf(state.getCreateTime()));
                        if ("arrivalDepot".equals(state.getStatus())) {
                            // The static car marker only appears while no animation exists; once
                            // startMove has built a smooth marker, arrivals don't add a second
                            // car.
                            if (smoothMarker == null) {
                                Log.i(TAG, "done: car marker ..." + System.currentTimeMillis());
                                mMarker = aMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(state.getLatitude(), state.getLongitude()))
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(R.drawable.car)));
                            }

                            stateStr = "到达仓库";
                        } else if ("leavedDepot".equals(state.getStatus())) {
                            stateStr = "离开仓库";
                        } else if ("finishedTransport".equals(state.getStatus())) {
                            stateStr = "配送完成";
                        } else if ("arrivalTransport".equals(state.getStatus())) {
                            stateStr = "到达配送点";
                        } else if ("leavedTransport".equals(state.getStatus())) {
                            stateStr = "离开配送点";
                        }
                        // Unknown statuses leave stateStr null here, but the status check below
                        // keeps them from getting a marker.
                        textValue = stateStr + " \n " + time;
                        if ((!textValue.trim().equals("") || textValue.trim() != null) &&
                                (state.getStatus().equals("arrivalDepot") || state.getStatus().equals("leavedDepot") ||
                                        state.getStatus().equals("finishedTransport") ||
                                        state.getStatus().equals("arrivalTransport") ||
                                        state.getStatus().equals("leavedTransport"))) {
                            // Depot and finish labels are drawn once per activity; arrival and
                            // departure at delivery points repeat, one marker per stop. Returning
                            // here also skips the finish handling below.
                            if (list.contains(stateStr) && !stateStr.equals("到达配送点") && !stateStr.equals("离开配送点")) {
                                return;
                            }
                            LatLng latLng = new LatLng(state.getLatitude(), state.getLongitude());
                            customMarkerClick(textValue, latLng);
                            list.add(stateStr);
                        }

                        // Finish ends the subscription: App forgets the track, the broadcaster is
                        // closed and nulled, and isFinishedTrack stops any further drain.
                        if (state.getStatus().equals("finishedTransport")) {
                            App.getInstance().delRunningTrack(trackId);
                            broadcaster.close();
                            broadcaster = null;
                            isFinishedTrack = true;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    }
                });
            }
        });

        broadcaster.attachDeliveryListener(new IDeliveryStateListener() {
            @Override
            public void done(final Delivery[] deliveries) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                Log.i("JSONArray000", deliveries.length + "");
                for (Delivery delivery : deliveries) {
                    System.out.println(delivery.toString());
                }
                List<Delivery> deliveryList = Arrays.asList(deliveries);

                for (int i = 0; i < deliveryList.size(); i++) {
                    Delivery delivery = deliveryList.get(i);
                    Log.i("delivery000", delivery.toString());
                    try {
                        String textValue = null;
                        String stateStr = null;
                        // Same label layout as the state markers: the status text, a line break
                        // and the formatted createTime.
                        String time = DateUtils.getInstance().stringToDate(String.valueOf(delivery.getCreateTime()));
                        if ("properDelivery".equals(delivery.getStatus())) {
                            Log.i("000", "000");
                            stateStr = "妥投";
                        }
                        textValue = stateStr + " \n " + time;
                        if ((!textValue.trim().equals("") || textValue.trim() != null) && delivery.getStatus().equals("properDelivery")) {
                            Log.i("111", "111");
                            LatLng latLng = new LatLng(delivery.getLatitude(), delivery.getLongitude());
                            Log.i("00000", textValue + " ====== " + latLng);
                            customMarkerClick(textValue, latLng);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    }
                });
            }
        });

    }


    /**
     * Renders the view_marker layout with the given text into a bitmap and adds it as a marker
     * icon at mLatlng; no click handling is attached here.
     */
    private void customMarkerClick(String numValue, LatLng mLatlng) {
        View view = View.inflate(this, R.layout.view_marker, null);
        TextView num = (TextView) view.findViewById(R.id.markerNum);
        num.setText(numValue);
        Bitmap bitmap = BitmapUtils.convertViewToBitmap(view);
        aMap.addMarker(new MarkerOptions()
                .position(mLatlng)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }


    private void showProgressDialog() {
        // The dialog is created and shown only once. dissmissProgressDialog keeps the reference,
        // so after a dismiss this method does not show it again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(MapActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("正在搜索");
            progressDialog.show();
        }
    }

    /**
     * Keeps the reference, so showProgressDialog never creates a second dialog.
     */
    private void dissmissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map;
    }


    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * Asks the server for the order status and, on reply, fills the bottom sheet; driver details
     * always come from the intent extras, whatever the reply holds.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {

        getOrderState(new IDeliveryStateCallback() {
            @Override
            public void onRequestSuccess(JSONObject json) {
                Log.i(TAG, "onRequestSuccess: " + json.toString());
                driverName = (TextView) findViewById(R.id.driverName);

                contactDriver = (TextView) findViewById(R.id.contactDriver);
                complaint = (TextView) findViewById(R.id.complaint);
                driver_head_img = (ImageView) findViewById(R.id.driver_head_img);
                score = (TextView) findViewById(R.id.score);
                carNum = (TextView) findViewById(R.id.carNum);
                carType = (TextView) findViewById(R.id.carType);

                title1 = (TextView) findViewById(R.id.title1);
                time1 = (TextView) findViewById(R.id.time1);
                address1 = (TextView) findViewById(R.id.address1);

                title2 = (TextView) findViewById(R.id.title2);
                time2 = (TextView) findViewById(R.id.time2);
                address2 = (TextView) findViewById(R.id.address2);

                title4 = (TextView) findViewById(R.id.title4);
                time4 = (TextView) findViewById(R.id.time4);
                address4 = (TextView) findViewById(R.id.address4);
                ttListView = (ListView) findViewById(R.id.ttListView);
                arrived_layout = (LinearLayout) findViewById(R.id.arrived_layout);
                leave_layout = (LinearLayout) findViewById(R.id.leave_layout);
                finished_layout = (LinearLayout) findViewById(R.id.finished_layout);
                try {
                    // Only errcode 0 fills the milestone sections; otherwise they stay as the
                    // layout declares them, and the driver details below are still set.
                    if (json.optInt("errcode", -1) == 0) {
                        orderState = new JSONObject(json.get("result").toString());
                        Log.i("object111222", orderState.toString());
                        if (orderState != null) {
                            Log.i("enterOrderState", "enterOrderState");
                            // A missing driverstatus throws JSONException, caught below, so the
                            // sections are skipped but the driver details still fill in.
                            JSONObject driverstatusJSONObject = (JSONObject) orderState.get("driverstatus");
                            JSONObject arrivalDepotJSONObject = driverstatusJSONObject.optJSONObject("arrivalDepot");
                            JSONObject leavedDepotJSONObject = driverstatusJSONObject.optJSONObject("leavedDepot");
                            JSONObject finishedTransportJSONObject = driverstatusJSONObject.optJSONObject("finishedTransport");


                            JSONArray leaveStatusJSONArray = driverstatusJSONObject.optJSONArray("leaveStatus");
                            Log.i("leaveStatusJSONArray000", String.valueOf(leaveStatusJSONArray));


                            // Each milestone section is made visible only when its object is
                            // present in driverstatus.
                            if (arrivalDepotJSONObject != null) {
                                arrived_layout.setVisibility(View.VISIBLE);
                                Log.i("arrivalDepotJSONObject", "arrivalDepotJSONObject");
                                String time = arrivalDepotJSONObject.optString("createTime");
                                String address = arrivalDepotJSONObject.optString("address");
                                Log.i("timeAndAddress11111", time + "===" + address);
                                title1.setText("到仓签到");
                                time1.setText(DateUtils.getInstance().stringToDate(time));

                                address1.setText(address);
                            }
                            if (leavedDepotJSONObject != null) {
                                leave_layout.setVisibility(View.VISIBLE);
                                Log.i("leavedDepotJSONObject", "leavedDepotJSONObject");
                                String time = leavedDepotJSONObject.optString("createTime");
                                String address = leavedDepotJSONObject.optString("address");
                                Log.i("timeAndAddress22222", time + "===" + address);
                                title2.setText("离仓签到");
                                time2.setText(DateUtils.getInstance().stringToDate(time));
                                address2.setText(address);
                            }

                            if (finishedTransportJSONObject != null) {
                                finished_layout.setVisibility(View.VISIBLE);
                                Log.i("finishedTranspObject", "finishedTransportJSONObject");
                                String time = finishedTransportJSONObject.optString("createTime");
                                String address = finishedTransportJSONObject.optString("address");

                                Log.i("timeAndAddress44444", time + "===" + address);
                                title4.setText("配送完成");
                                time4.setText(DateUtils.getInstance().stringToDate(time));
                                address4.setText(address);
                            }

                            // Each leaveStatus entry must be a JSON object; the list feeds
                            // DeliveryAdapter for the per-stop rows.
                            if (leaveStatusJSONArray != null) {
                                ttListView.setVisibility(View.VISIBLE);
                                Log.i("enterLeaveStatus", "leaveStatusJSONArray");
                                // Local list, separate from the field that tracks drawn status
                                // markers.
                                List<JSONObject> list = new ArrayList<>();
                                for (int i = 0; i < leaveStatusJSONArray.length(); i++) {
                                    list.add((JSONObject) leaveStatusJSONArray.get(i));
                                }
                                ttListView.setAdapter(new DeliveryAdapter(MapActivity.this, list));

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Missing grade falls back to 0, which shows as "0.0分"; a grade of 4.5 shows as
                // "4.5分".
                Double driverscore = getIntent().getDoubleExtra("grade", 0);
                String drivercarNum = getIntent().getStringExtra("plateNum");
                String drivercarType = getIntent().getStringExtra("carType");
                String driverPic = getIntent().getStringExtra("driverPic");
                String name = getIntent().getStringExtra("driverName");
                String phone = getIntent().getStringExtra("driverPhone");
                score.setText(driverscore + "分");
                carNum.setText(drivercarNum);
                carType.setText(drivercarType);
                driverName.setText(name);
                // An empty picture URL loads the default head; a failing URL falls back to the
                // same image.
                if (StringUtil.isEmpty(driverPic)) {
                    Picasso.get().load(R.mipmap.icon_userinfo_head).transform(new CircleTransform()).into(driver_head_img);
                } else {
                    Picasso.get().load(driverPic).error(R.mipmap.icon_userinfo_head).transform(new CircleTransform()).into(driver_head_img);
                }
                contactDriver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.i("phone12321", phone);
                        // Type 1 labels the sheet with the driver's name.
                        showPhone(phone, name, 1);
                    }

                });
                complaint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = "4000000000"; //投诉电话号码
                        // Type 2 labels the sheet as the complaint line with no name.
                        showPhone(phone, "", 2);
                    }
                });

            }
        });


    }

    /**
     * 获取运单信息
     *
     * @param callback
     */
    private void getOrderState(final IDeliveryStateCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        params.put("trackId", trackId);
        PostRequest request = OkGo.post("https://www.app.example/cms/roadtrace/roadtrace_list");
        request.upJson(new JSONObject(params));
        request.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                stateGson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(stateGson.toJson(response.body()));
                    if (callback != null) {
                        callback.onRequestSuccess(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                Prompt.show("网络错误！");
            }
        });
    }


    /*
打电话
 */
    private void showPhone(final String phone, String seller, int type) {
        Log.i("phone---", phone);
        final Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.contact_seller, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();

        TextView phoneText = (TextView) contentView.findViewById(R.id.phone);
        phoneText.setText(phone);
        TextView sellerText = (TextView) contentView.findViewById(R.id.seller);
        if (type == 1) {
            sellerText.setText("联系司机:" + seller);
        } else {
            sellerText.setText("投诉电话");
        }

        Button cancel = (Button) contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(phone);
            }
        });

    }

    /*
        打电话
         */
    public void callPhone(String phoneNum) {
        // ACTION_CALL dials straight away and needs the CALL_PHONE permission; it is started from
        // ab.mContext, which onCreate set to this activity.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        ab.mContext.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Closes the subscription when the activity goes away; after finishedTransport broadcaster
        // is already null.
        if (broadcaster != null) {
            broadcaster.close();
        }
    }

    /**
     * 打点
     *
     * @param isLine   根据参数获取后台返回路线数据
     * @param lantlngs
     */
    public void setLine(boolean isLine, List<LatLng> lantlngs) {
        try {
            addPolylineInPlayGroundLine(isLine, lantlngs);

        } catch (Exception e) {
            e.printStackTrace();
            Prompt.show("线路有误");
        }


    }

    //开始移动
    public void startMove() {
        if (mPolyline == null) {
            Prompt.show("请先设置路线");
            return;
        }

        Log.i("latPoints", latPoints.toString());
        LatLng ll1 = latPoints.get(0);
        LatLng ll2 = latPoints.get(latPoints.size() - 1);
        LatLngBounds bounds;
        // Passes the point with the lower latitude first as the south-west corner.
        if (ll1.latitude < ll2.latitude) {
            bounds = new LatLngBounds(ll1, ll2);
        } else {
            bounds = new LatLngBounds(ll2, ll1);
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 15));
        // A single point gives the camera move but no animation.
        if (latPoints.size() > 1) {
            if (smoothMarker != null) {
                Log.i("marker对象置为透明色", "marker对象置为透明色");
                smoothMarker.setVisible(false);
                smoothMarker.destroy();
            }

            if (mMarker != null) {
                Log.i(TAG, "done: car marker remove ..." + System.currentTimeMillis());
                mMarker.remove();
                mMarker = null;
            }
            smoothMarker = new SmoothMoveMarker(aMap);
            // 设置滑动的图标
            smoothMarker.setDescriptor(BitmapDescriptorFactory
                    .fromResource(R.drawable.car));
            Log.i(TAG, "done: car marker again ..." + System.currentTimeMillis());
            // The car starts from the track's first point: the nearest track point to it is found,
            // that entry is set to the start and the animation covers the list from that index to
            // the end.
            LatLng drivePoint = latPoints.get(0);
            Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(latPoints, drivePoint);
            latPoints.set(pair.first, drivePoint);
            List<LatLng> subList = latPoints.subList(pair.first, latPoints.size());


            // 设置滑动的轨迹左边点
            smoothMarker.setPoints(subList);
            // 设置滑动的总时间
            smoothMarker.setTotalDuration(40);

            // In driver-status mode the line is invisible and no info window or start and end
            // markers are added, so the moving car alone marks the route.
            if (!MapUsage.DRIVER_TRACK_STATUS.equals(currentMapUsage)) {
                // infoWindow显示Marker截短距离
                aMap.setInfoWindowAdapter(infoWindowAdapter);
                smoothMarker.getMarker().showInfoWindow();
                // 设置移动的监听事件
                smoothMarker
                        .setMoveListener(new SmoothMoveMarker.MoveListener() {
                            @Override
                            public void move(final double distance) {
                                // The listener's distance is posted to the UI thread before
                                // touching the info window's text.
                                MapActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // title exists only after getInfoWindowView has built the
                                        // info window.
                                        if (infoWindowLayout != null && title != null) {

                                            title.setText("距离终点还有： " + (int) distance + "米");
                                        }
                                    }
                                });
                            }
                        });

                aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latPoints.get(0).latitude, latPoints.get(0).longitude))
                        .title("起点")
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.ponit_begin)));
                aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latPoints.get(latPoints.size() - 1).latitude, latPoints.get(latPoints.size() - 1).longitude))
                        .title("终点")
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.ponit_finish)));

            }
            // Centers on the first point at zoom 15 just before the animation starts.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latPoints.get(0).latitude, latPoints.get(0).longitude), 15));
            smoothMarker.startSmoothMove();
        }
    }

    /**
     * Both callbacks return the same reused view, so the info window always shows title and
     * snippet on the custom background.
     */
    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

        @Override
        public View getInfoWindow(Marker marker) {
            return getInfoWindowView(marker);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return getInfoWindowView(marker);
        }
    };

    private View getInfoWindowView(Marker marker) {
        // Built once and reused for every marker; snippet is never given text here.
        if (infoWindowLayout == null) {
            infoWindowLayout = new LinearLayout(this);
            infoWindowLayout.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(this);
            snippet = new TextView(this);
            title.setTextColor(Color.BLACK);
            snippet.setTextColor(Color.BLACK);
            infoWindowLayout.setBackgroundResource(R.mipmap.infowindow_bg);

            infoWindowLayout.addView(title);
            infoWindowLayout.addView(snippet);

        }
        return infoWindowLayout;
    }

    /**
     * 定位
     */
    MyLocationStyle myLocationStyle;
    LocationSource.OnLocationChangedListener mListener;
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mlocationClient.startLocation();
        }
    }


    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only fixes with error code 0 reach the map's position layer; failed fixes are not
        // forwarded.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点

            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();

            }
        }
    }

    /**
     * 在此处添加绘制地图线路的接口
     */

    private void addPolylineInPlayGroundLine(boolean isStartTrack, List<LatLng> lantlngs) {
        if (isStartTrack) {
            readLatLngs(new LngCallback() {
                @Override
                public void onSuccess(List<LatLng> lantlngList) {
                    startLine(lantlngList);
                }
            });
        } else {
            startLine(lantlngs);
        }
    }

    /**
     * An empty list shows the no-data prompt and still adds an empty line; a null list throws at
     * the loop below.
     */
    private void startLine(List<LatLng> lantlngList) {
        if (lantlngList == null || lantlngList.size() == 0) {
            Prompt.show("暂无轨迹数据！");
        }
        List<Integer> colorList = new ArrayList<Integer>();
        List<BitmapDescriptor> bitmapDescriptors = new ArrayList<BitmapDescriptor>();
        int[] colors = {Color.argb(255, 0, 255, 0), Color.argb(255, 255, 255, 0), Color.argb(255, 255, 0, 0)};
        List<BitmapDescriptor> texture = new ArrayList<BitmapDescriptor>();
        texture.add(BitmapDescriptorFactory.fromResource(R.mipmap.custtexture));
        List<Integer> texIndexList = new ArrayList<Integer>();
        texIndexList.add(0);//对应上面的第0个
        texIndexList.add(1);//对应上面的第1个
        texIndexList.add(2);
        Random random = new Random();
        for (int i = 0; i < lantlngList.size(); i++) {
            int colorIndex = random.nextInt(3);
            colorList.add(colors[colorIndex]);
            bitmapDescriptors.add(texture.get(0));
        }

        // Driver-status mode adds a width-0, fully transparent line; it still sets mPolyline,
        // which startMove needs before it will animate.
        if (MapUsage.DRIVER_TRACK_STATUS.equals(currentMapUsage)) {
            mPolyline = aMap.addPolyline(new PolylineOptions().addAll(lantlngList).width(0).color(Color.argb(0, 0, 0, 0)));
        } else {
            // Each call adds another line; earlier segments stay on the map and only the newest is
            // kept in mPolyline.
            mPolyline = aMap.addPolyline(new PolylineOptions().setCustomTexture((BitmapDescriptorFactory.fromResource(R.mipmap.custtexture))).addAll(lantlngList).useGradient(true).width(18));
        }
        // latPoints is set by the caller before this runs; with points, the camera fits first and
        // last point with padding 50 and the car animation starts.
        if (latPoints != null && latPoints.size() != 0) {
            LatLng ll1 = latPoints.get(0);
            LatLng ll2 = latPoints.get(latPoints.size() - 1);
            LatLngBounds bounds;
            if (ll1.latitude < ll2.latitude) {
                bounds = new LatLngBounds(ll1, ll2);
            } else {
                bounds = new LatLngBounds(ll2, ll1);
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            //开始移动
            startMove();
        }
    }

    /**
     * Posts the token and trackId, the latter as the raw intent string, and turns the reply's
     * locations array into LatLngs for the callback. Non-zero errcode shows the server's message;
     * a reply without locations calls nothing.
     */
    private void readLatLngs(final LngCallback lcallback) {

        Map<String, String> valueParamMap = new HashMap<>();
        valueParamMap.put("token", SharedPreferences.getInstance().getString("token"));
        valueParamMap.put("trackId", getIntent().getStringExtra("trackId"));
        PostRequest request = OkGo.post("https://www.app.example/customer/roadtrace/roadtrace_list");
        request.upJson(new JSONObject(valueParamMap));
        request.execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(final Response<Object> response) {
                MapActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        try {
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            if (jsonObject.optInt("errcode", -1) == 0) {

                                JSONObject result = jsonObject.getJSONObject("result");
                                if (result.has("locations")) {
                                    JSONArray ja = result.getJSONArray("locations");
                                    List<Double> list = new ArrayList<Double>();
                                    // Points are packed as longitude then latitude pairs; for
                                    // example {latitude 34.2, longitude 108.9} becomes [108.9,
                                    // 34.2] and is unpacked below into LatLng(34.2, 108.9).
                                    for (int i = 0; i < ja.length(); i++) {
                                        Double latitude = ja.getJSONObject(i).getDouble("latitude");
                                        Double longitude = ja.getJSONObject(i).getDouble("longitude");
                                        list.add(longitude);
                                        list.add(latitude);
                                    }
                                    List<LatLng> points = new ArrayList<LatLng>();
                                    for (int i = 0; i < list.size(); i += 2) {
                                        points.add(new LatLng(list.get(i + 1), list.get(i)));
                                    }
                                    // Set before the callback because startLine and startMove read
                                    // latPoints, not the list passed to them.
                                    latPoints = points;
                                    lcallback.onSuccess(points);
                                }
                            } else {
                                Prompt.show(jsonObject.get("message").toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


            @Override
            public void onError(Response<Object> response) {
                super.onError(response);
                Prompt.show("网络错误！");
            }
        });
    }

    public interface LatCallback {
        public void onSuccess(List<LatLng> lantlngList);
    }

    /**
     * Receives the track parsed by readLatLngs, on the UI thread.
     */
    public interface LngCallback {
        public void onSuccess(List<LatLng> lantlngList);
    }


}
