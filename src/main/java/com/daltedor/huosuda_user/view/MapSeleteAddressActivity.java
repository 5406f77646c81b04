/*
 * Lets the user pick a sender (type 0) or receiver (type 1) address in one of two ways: by panning
 * an AMap map under a marker fixed at the screen center, or by choosing a row from a suggestion
 * list. Each time the camera stops, the center is reverse-geocoded. Unless a chosen position is
 * being shown, the result is written through the app's SharedPreferences wrapper: key "start"
 * holds one sender JSON object, and key "end" holds a JSON array of receivers addressed by the
 * intent extra "index". Suggestions for senders come from a backend depot search that falls back
 * to AMap input tips; receivers use input tips alone. Picking a depot replaces "start" with the
 * depot record, then replaces "end" with the depot's delivery points, fetched in a second request.
 */
package com.daltedor.huosuda_user.view;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.misc.App;
import com.daltedor.huosuda_user.utils.KeyBoardUtil;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for map load, camera, marker, geocode, click, text change and input-tip
 * callbacks. The flags isFirst and fouse decide which of those callbacks search or write data.
 */
public class MapSeleteAddressActivity extends AppCompatActivity implements AMap.OnMapLoadedListener,
        AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener,
        AMap.OnMarkerClickListener, TextWatcher, Inputtips.InputtipsListener {
    private static final String TAG = "MapSeleteAddressActivity";
    /**
     * Static reference assigned to the current instance in onCreate.
     */
    public static MapSeleteAddressActivity mapSeleteAddressActivity = null;
    /**
     * Map center from the last finished camera move; onRegeocodeSearched copies these into the
     * saved "location" entry.
     */
    private double latitude, longitude;
    private TextView edit, city;

    private ListView minputlist;
    private AutoCompleteTextView search;

    private ImageView clear;
    /**
     * Rows of the current suggestion list. Each map has name, address and location (a String[] of
     * latitude then longitude). Input tips also carry city, province and district. Sender rows
     * carry an id: empty for AMap tips, the server id for depots.
     */
    private List<HashMap<String, Object>> listString;
    /**
     * 0: 发货方；1：收货方
     */
    private int seleteType;
    private Button query;


    private String address,area,detailAddress;

    private MapView mMapView = null;
    private AMap aMap = null;
    private GeocodeSearch geocodeSearch = null;
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * When true, the next reverse-geocode result is ignored, so a position supplied by the caller
     * or by a tapped suggestion is not overwritten by the geocoded map center.
     */
    private boolean isFirst = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_selete);
        Intent intent=getIntent();
        String cityString=intent.getStringExtra("city");
        // A missing "type" extra defaults to 0, the sender side.
        seleteType = intent.getIntExtra("type",0);
        mapSeleteAddressActivity = this;

        initView();
        // Runs after initView because the text setup below needs the views. The camera move inside
        // it leads to the first reverse geocode.
        initMapView(savedInstanceState);

        if(seleteType==0){
            edit.setText("编辑发货方信息");
        }else if(seleteType==1){
            edit.setText("编辑收货方信息");
        }
        city.setText(cityString);
        // When the passed city differs from the App's current city, the city name is
        // forward-geocoded and the camera jumps there. getLatlon reads the city view, which is set
        // just above.
        if (!cityString.equals(App.getInstance().mCity))
            getLatlon(cityString);
    }

    /**
     * 高德地图初始化
     */

    private void initMapView(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.map);
        // MapView needs onCreate with the saved state before getMap. The lifecycle overrides below
        // forward the remaining callbacks.
        mMapView.onCreate(savedInstanceState);

        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放按钮
        aMap.setOnMapLoadedListener(this);//在载入地图完成
        aMap.setOnCameraChangeListener(this);//在地图发生改变
        aMap.setOnMarkerClickListener(this);//标记点的点击事件
        //初始化地理编码搜索
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);  //地理编码监听

        // The location extra is [latitude, longitude] as strings. A missing array or empty
        // latitude centers on the App's stored position with isFirst false, so the first geocode
        // result is saved. A given position sets isFirst true so the stored entry for it is kept.
        String [] location=getIntent().getStringArrayExtra("location");
        if(location==null){
            isFirst=false;
            movaMap(App.getInstance().mLatitude,App.getInstance().mLongitude);
        }else {
            if (TextUtils.isEmpty(location[0])){
                isFirst=false;
                movaMap(App.getInstance().mLatitude,App.getInstance().mLongitude);
            }else {
                isFirst=true;
                movaMap(Double.valueOf(location[0]),Double.valueOf(location[1]));
            }

        }

    }

    /**
     * Jumps without animation to the point at zoom 15. The camera-finish callback that follows
     * starts a reverse geocode.
     */
    private void movaMap(double mLatitude, double mLongitude) {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude,mLongitude), 15));
    }

    /**
     * 初始化控件
     */
    protected void initView() {
        edit = (TextView) findViewById(R.id.edit);
        city = (TextView) findViewById(R.id.city);
        clear = (ImageView) findViewById(R.id.clear);
        search = (AutoCompleteTextView) findViewById(R.id.search);
        minputlist = (ListView) findViewById(R.id.inputlist);
        query = (Button) findViewById(R.id.query);

        city.setOnClickListener(this);
        query.setOnClickListener(this);
        edit.setOnClickListener(this);
        clear.setOnClickListener(this);
        // Starts unfocused, leaving fouse false so no search runs until the user focuses the
        // field.
        search.clearFocus();
        search.addTextChangedListener(this);
        minputlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Marks the camera move below as chosen, so its reverse geocode does not replace
                // the picked row.
                isFirst=true;
                // The tapped row is read from the list's own adapter, which may still show older
                // suggestions after listString was replaced for a new search.
                HashMap<String, Object> hashMap = (HashMap<String, Object>) adapterView.getItemAtPosition(i);
                Log.i("hashMap111", hashMap.toString());
                // Holds [latitude, longitude] strings, as stored by searchEsServer and
                // onGetInputtips.
                String [] location = (String[]) hashMap.get("location");
                movaMap(Double.valueOf(location[0]),Double.valueOf(location[1]));
                address=hashMap.get("name").toString();
                area=hashMap.get("address").toString();
                minputlist.setVisibility(View.GONE);
                search.clearFocus();
                // Reset alongside clearFocus so later text changes do not start a search.
                fouse = false;
                KeyBoardUtil.getInstance().closeKeyBoard(MapSeleteAddressActivity.this, search);
                // The row as JSON, in the same shape stored under "start" or inside "end".
                JSONObject object=new JSONObject(hashMap);
                if(seleteType==0){
                    //发货方

                    String id = hashMap.get("id").toString();
                    // Rows with an empty id are AMap tips, since onGetInputtips puts an empty id
                    // for senders. Rows from the depot search carry the server id.
                    if (TextUtils.isEmpty(id)) {
                        //保留之前填写的联系电话和联系人

                        String pString = SharedPreferences.getInstance().getString("start");
                        // A parse failure is swallowed, and the row is then saved without contact
                        // fields.
                        if (!TextUtils.isEmpty(pString)) {
                            try {
                                JSONObject obj = new JSONObject(pString);
                                object.put("phone", obj.optString("phone"));
                                object.put("people", obj.optString("people"));
                            } catch (Exception e) {
                            }

                        }
                        SharedPreferences.getInstance().setString("start", object.toString());

                        Log.i("start00000", SharedPreferences.getInstance().getString("start"));

                    } else {
                        //查询存在的仓库信息，并且查询仓库的离散点

                        queryDepotInfo(id);
                        // queryDepotInfo writes asynchronously, so this log runs before any
                        // response and shows the earlier value.
                        Log.i("start11111", SharedPreferences.getInstance().getString("start"));

                    }
                }else{
                    //收货方    1
                    organizationToAddress(object);
                }



            }


        });
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Lets onTextChanged search only while the user is editing the field.
                fouse = b;
            }
        });

    }

    /**
     * 查询仓库信息，然后查询仓库的离散点
     *
     * @param id
     */
    private void queryDepotInfo(final String id) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", SharedPreferences.getInstance().getString("token"));
        // The id is sent as a Long, so a non-numeric id throws NumberFormatException before any
        // request is made.
        map.put("id", Long.valueOf(id));
        JSONObject object = new JSONObject(map);
        PostRequest<Object> request = OkGo.post("https://api.logistics-demo.example/customer/depotmanage/custmerdepotget");
        request.upJson(object).execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                Gson gson = new Gson();
                try {
                    // The body is re-serialised with Gson and parsed as org.json. Only errcode 0
                    // counts as success; a missing errcode reads as -1.
                    JSONObject obj = new JSONObject(gson.toJson(response.body()));
                    if (obj.optInt("errcode", -1) == 0) {
                        // "result" is read as a string and parsed again into an object.
                        JSONObject jsonObject = new JSONObject(obj.optString("result"));
                        //name  address  location  city  province  district
                        HashMap<String, Object> map = new HashMap<>();
                        // Uses the same keys as a suggestion row, plus the depot's phone and
                        // people, so "start" has one shape whatever its source. The server's
                        // "area" becomes "district".
                        map.put("id", jsonObject.optString("id"));
                        map.put("name", jsonObject.optString("depotName"));
                        map.put("address", jsonObject.optString("address"));
                        String[] location = {jsonObject.optString("latitude"), jsonObject.optString("longitude")};
                        map.put("location", location);
                        map.put("city", jsonObject.optString("city"));
                        map.put("province", jsonObject.optString("province"));
                        map.put("district", jsonObject.optString("area"));
                        map.put("phone", jsonObject.optString("phone"));
                        map.put("people", jsonObject.optString("people"));
                        JSONObject depot = new JSONObject(map);
                        SharedPreferences.getInstance().setString("start", depot.toString());

                        // Delivery points are requested only after "start" has been written. A
                        // parse failure earlier leaves both keys unchanged.
                        queryDepotAddress(id);

                    }

                } catch (Exception e) {
                }


            }
        });

    }

    /**
     * 查询仓库的离散点  //这里的离散点保存成   收货方的格式
     *
     * @param id
     */
    private void queryDepotAddress(String id) {
        final Map<String, Object> map = new HashMap<>();
        map.put("token", SharedPreferences.getInstance().getString("token"));
        map.put("depotId", id);
        JSONObject object = new JSONObject(map);
        PostRequest<Object> request = OkGo.post("https://api.logistics-demo.example/customer/depotmanage/custmerdispointlist");
        request.upJson(object).execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                Gson gson = new Gson();
                try {

                    JSONObject obj = new JSONObject(gson.toJson(response.body()));
                    if (obj.optInt("errcode", -1) == 0) {
                        JSONArray jsonArray = new JSONArray(obj.optString("result"));

                        int count = jsonArray.length();
                        // An empty list leaves "end" untouched, so the previous receivers stay.
                        if (count != 0) {

                            List<JSONObject> points = new ArrayList<>();
                            points.clear();

                            HashMap<String, Object> map = new HashMap<>();
                            for (int i = 0; i < count; i++) {

                                // Each point takes the receiver row shape: deliveryAddr fills both
                                // name and address, and "county" becomes district.
                                map.put("name", jsonArray.getJSONObject(i).optString("deliveryAddr"));
                                map.put("address", jsonArray.getJSONObject(i).optString("deliveryAddr"));

                                String[] location = {jsonArray.getJSONObject(i).optString("latitude"), jsonArray.getJSONObject(i).optString("longitude")};
                                map.put("location", location);

                                map.put("city", jsonArray.getJSONObject(i).optString("city"));
                                map.put("province", jsonArray.getJSONObject(i).optString("province"));
                                map.put("district", jsonArray.getJSONObject(i).optString("county"));
                                map.put("people", jsonArray.getJSONObject(i).optString("people"));
                                map.put("phone", jsonArray.getJSONObject(i).optString("phone"));
                                JSONObject json = new JSONObject(map);
                                points.add(json);

                            }
                            // The whole array replaces "end", so the index extra used by
                            // organizationToAddress now refers to these points.
                            JSONArray jsonArray1 = new JSONArray(points);
                            SharedPreferences.getInstance().removeKey("end");
                            SharedPreferences.getInstance().setString("end", jsonArray1.toString());

                        }
                    }

                } catch (Exception e) {
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        Log.i("enterEdit000", "enterEdit000");
        switch (i) {
            case R.id.query:
                // Forward-geocodes the typed text within the city shown and moves the camera to
                // the first match.
                getLatlon(search.getText().toString());

                break;
            case R.id.clear:
                // Clearing raises onTextChanged, which searches for the empty string if the field
                // still has focus.
                search.setText("");
                break;
            case R.id.city:
                Intent intent = new Intent(MapSeleteAddressActivity.this, SeleteCityActivity.class);
                intent.putExtra("city", city.getText().toString());
                startActivity(intent);

                break;
            case R.id.edit:
                Log.i("enterEdit","enterEdit");
                // Passes the side and the receiver index from this screen's intent, default 0. The
                // "start" value is only logged here.
                Intent intent1 = new Intent(MapSeleteAddressActivity.this, EditAddressActivity.class);
                String start =SharedPreferences.getInstance().getString("start");
                Log.i("start",start);
                intent1.putExtra("seleteType", seleteType);
                intent1.putExtra("index",getIntent().getIntExtra("index",0));
                startActivity(intent1);


                break;
            case R.id.location:
                // Animates back to the position stored on the App instance at zoom 15.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().mLatitude, App.getInstance().mLongitude), 15));
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapLoaded() {
        // Clears anything drawn before adding the center marker, so one pin remains after load.
        aMap.clear();
        addMarkerInScreenCenter();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        // target is the map point under the screen center, where the fixed marker sits.
        LatLng latLng = cameraPosition.target;
        //将新的中心点经纬度转换成地址
        LatLonPoint lp = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Searches within 500 metres in AMap coordinates; the answer arrives in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(lp, 500, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);

        // Stored right after the query starts; onRegeocodeSearched builds the location from these.
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        //逆地理编码回调
        //列表条目点击之后不需要设置
        try {
            // Skips the result while the flag is set; the reset below runs in both branches.
            if(!isFirst){
                RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                //详细地址
                String detailAddress = address.getFormatAddress();
                // Keeps the text after the first "区". For "南山区科技园路1号" this gives "科技园路1号". With no
                // "区", indexOf is -1, so substring(0) keeps the whole string.
                detailAddress = detailAddress.substring(detailAddress.indexOf("区") + 1);

                HashMap<String, Object> map = new HashMap<>();

                String  addressLetter;
                if(seleteType==0){
                    // Senders from the map get an empty id, the same marker of a non-depot address
                    // that AMap tips use.
                    map.put("id","");
                }

                // The first POI title names the place when any POI is returned. Otherwise the
                // trimmed address fills both fields.
                if (address.getPois().size() > 0) {
                    addressLetter = address.getPois().get(0).getTitle();//兴趣点名
                    map.put("name", addressLetter);
                    map.put("address", detailAddress);

                } else {
                    addressLetter = detailAddress;
                    map.put("name", addressLetter);
                    map.put("address", detailAddress);
                }


                String[] location = {String.valueOf(latitude), String.valueOf(longitude)};
                map.put("location", location);
                map.put("city", address.getCity());
                map.put("province", address.getProvince());
                map.put("district", address.getDistrict());


                JSONObject object = new JSONObject(map);
                if(seleteType==0){
                    //发货地址
                    String startString=SharedPreferences.getInstance().getString("start");
                    if(TextUtils.isEmpty(startString)){
                        //没有保存过发货地址时直接保存
                        SharedPreferences.getInstance().setString("start", object.toString());

                    }else{
                        // The stored sender's phone and people carry over to the new position. A
                        // stored value that is not valid JSON throws, and the empty catch drops
                        // the update.
                        JSONObject oldObject=new JSONObject(startString);
                        //需要将phone和 people 传递进去
                        object.put("phone",oldObject.optString("phone"));
                        object.put("people",oldObject.optString("people"));


                        SharedPreferences.getInstance().setString("start", object.toString());

                    }

                }else{
                    organizationToAddress(object);
                }

            }
            // Any result, saved or skipped, clears the flag, so later camera stops are saved
            // again.
            isFirst=false;

        } catch (Exception e) {
        }

    }

    /**
     * With no "end" stored, the receiver becomes a one-element array and the index extra is not
     * used. Otherwise the entry at the intent's index (default 0) is replaced, with its phone and
     * people copied onto the new object. An index with no entry makes get throw; the catch only
     * prints the trace, leaving "end" as it was.
     */
    private void organizationToAddress(JSONObject object) {
        try {

            String endStr = SharedPreferences.getInstance().getString("end");
            if (TextUtils.isEmpty(endStr)) {
                List<JSONObject> list = new ArrayList<>();
                list.add(object);
                jsonArray1 = new JSONArray(list);
                SharedPreferences.getInstance().setString("end", jsonArray1.toString());
            } else {
                JSONArray jsonArray = new JSONArray(SharedPreferences.getInstance().getString("end"));
                int index = getIntent().getIntExtra("index", 0);
                JSONObject obj = new JSONObject(jsonArray.get(index).toString());
                object.put("phone", obj.optString("phone"));
                object.put("people", obj.optString("people"));

                jsonArray.put(index, object);
                // The key is removed before the whole array is written back under it.
                SharedPreferences.getInstance().removeKey("end");
                SharedPreferences.getInstance().setString("end", jsonArray.toString());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        // Returning true consumes the tap, so the map's default marker handling does not run.
        return true;
    }

    private Marker screenMarker = null;

    /**
     * 在屏幕中心添加一个Marker
     */
    private void addMarkerInScreenCenter() {
        LatLng latLng = aMap.getCameraPosition().target;
        // The camera target's pixel position is the screen center, where the marker is pinned
        // below.
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);

        // Reads "type" from the intent, the same value as seleteType: a begin icon for senders, a
        // finish icon for receivers.
        if (getIntent().getIntExtra("type", 0) == 0) {
            screenMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ponit_begin)));
        } else {
            screenMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ponit_finish)));
        }
        //固定在屏幕中心，不随地图移动
        screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own state and lifecycle, so each activity callback is forwarded to it.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }


    private void getLatlon(String name) {
        // Uses a separate GeocodeSearch whose listener handles only forward results, so these
        // lookups never reach the saving code in onRegeocodeSearched.
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                // Only result code 1000 is acted on; any other code does nothing, not even a log.
                if (i == 1000) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                            geocodeResult.getGeocodeAddressList().size() > 0) {
                        // Only the first match is used. The camera move then fires
                        // onCameraChangeFinish, which reverse-geocodes and may save the new
                        // center.
                        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                        double latitude = address.getLatLonPoint().getLatitude();//纬度
                        double longititude = address.getLatLonPoint().getLongitude();//经度
                        address.getAdcode();
                        Log.e("地理编码", "" + address.getAdcode());
                        Log.e("纬度latitude", "" + latitude);
                        Log.e("经度longititude", "" + longititude);

                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longititude),
                                15));
                    } else {
                        Log.e("地址名出错", "地址名出错");
                    }
                }
            }

        });
        // The name is trimmed, and the city view limits the search area.
        GeocodeQuery query = new GeocodeQuery(name.trim(), city.getText().toString());// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        geocodeSearch.getFromLocationNameAsyn(query);// 发起异步地理编码请求
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    private boolean fouse = false;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //输入框获得焦点时才进行搜索
        if (fouse) {

            String newText = s.toString().trim();
            if(seleteType==1){
                searchGaode(newText);
            }else {
                searchEsServer(newText);
            }

        }
    }

    /**
     * 发货方：将关键字传递到后台  进行仓库名模糊匹配，无结果时走高德搜索
     */
    private void searchEsServer(final String key) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", SharedPreferences.getInstance().getString("token"));
        // The key is sent to the server as depotName.
        map.put("depotName", key);
        JSONObject object = new JSONObject(map);
        PostRequest<Object> request = OkGo.post("https://api.logistics-demo.example/customer/depotmanage/custmerdepotname");
        request.upJson(object).execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                Gson gson = new Gson();
                // Replaced even when the request falls back to AMap, which then replaces it again.
                listString = new ArrayList<HashMap<String, Object>>();
                try {


                    //根据返回的结果进行处理
                    JSONObject obj = new JSONObject(gson.toJson(response.body()));
                    if (obj.optInt("errcode", -1) == 0) {
                        // Unlike the depot calls above, "result" must already be a JSON array
                        // here. Otherwise the exception is swallowed with no fallback.
                        JSONArray array = obj.getJSONArray("result");
                        Log.i("array0990", array.toString());
                        int count = array.length();
                        if (count > 0) {
                            for (int i = 0; i < count; i++) {
                                JSONObject tip = new JSONObject(array.get(i).toString());
                                if (tip != null) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    //id  name    address   location
                                    map.put("id", tip.optString("id"));
                                    map.put("name", tip.optString("depotName"));
                                    map.put("address", tip.optString("address"));
                                    String[] location = {tip.optString("latitude"), tip.optString("longitude")};
                                    map.put("location", location);
                                    Log.i("locationToString", location.toString());
                                    listString.add(map);

                                }
                            }
                            // Binds name and address to the two text fields of each row. Item
                            // clicks read rows back from this adapter.
                            SimpleAdapter aAdapter = new SimpleAdapter(getApplicationContext(), listString, R.layout.item_layout,
                                    new String[]{"name", "address"}, new int[]{R.id.poi_field_id, R.id.poi_value_id});

                            minputlist.setVisibility(View.VISIBLE);
                            minputlist.setAdapter(aAdapter);
                            aAdapter.notifyDataSetChanged();
                        } else {
                            //走高德地图搜索
                            searchGaode(key);
                        }

                    } else {
                        //走高德地图搜索
                        searchGaode(key);
                    }
                } catch (Exception e) {
                }

            }
        });


    }

    /**
     * 高德地图输入提示搜索，限定在当前城市
     *
     * @param newText
     */
    private void searchGaode(String newText) {
        InputtipsQuery inputquery = new InputtipsQuery(newText, city.getText().toString());
        // The city limit keeps tips inside the city shown; the answer arrives in onGetInputtips on
        // this activity.
        inputquery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    private JSONArray jsonArray1;


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onGetInputtips(List<Tip> list, int i) {
        // Other codes are only logged, and the list view is left as it was.
        if (i == 1000) {
            listString = new ArrayList<HashMap<String, Object>>();

            // A null list leaves listString empty and the list view unchanged.
            if (list != null) {

                int count = list.size();
                for (int j = 0; j < count; j++) {
                    Tip tip = list.get(j);
                    // Tips without a point are dropped, so every row carries a location for the
                    // tap handler.
                    if (tip != null && tip.getPoint() != null) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        if(seleteType==0){
                            // An empty id makes the tap handler save the row directly rather than
                            // query a depot.
                            map.put("id","");
                        }

                        map.put("name", tip.getName());
                        // The tip's district text is shown as the row's address line.
                        map.put("address", tip.getDistrict());


                        String[] location = {String.valueOf(tip.getPoint().getLatitude()), String.valueOf(tip.getPoint().getLongitude())};
                        map.put("location", location);
                        String district = tip.getDistrict();
                        // Splits the district text on "省" and "市", for example "广东省深圳市南山区" becomes
                        // province "广东省", city "深圳市" and district "南山区". With no "省" the province
                        // is "" and the city starts at index 0; with no "市" the city is "" and the
                        // district follows the province.
                        map.put("city", district.substring(district.indexOf("省") + 1, Math.max(district.indexOf("省"), district.indexOf("市")) + 1));
                        map.put("province", district.substring(0, district.indexOf("省") + 1));
                        map.put("district", district.substring(Math.max(district.indexOf("省"), district.indexOf("市")) + 1, district.length()));
                        listString.add(map);
                    }

                }

                SimpleAdapter aAdapter = new SimpleAdapter(getApplicationContext(), listString, R.layout.item_layout,
                        new String[]{"name", "address"}, new int[]{R.id.poi_field_id, R.id.poi_value_id});

                minputlist.setVisibility(View.VISIBLE);
                minputlist.setAdapter(aAdapter);
                aAdapter.notifyDataSetChanged();


            }

        } else {
            Log.d("sssss", i + "");
        }
    }
}
