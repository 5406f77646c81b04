/*
 * Routes road-trace messages by their type string to a JSON decoder held in a map. The decoded
 * body then goes to the single listener attached for that kind. receive looks up the decoder, and
 * each decoder parses the text with Gson into a RoadTraceMessage holding a TransportState, a
 * TransportLocation or a Delivery array, then hands the body to its do method. Those methods
 * notify the listener and, only while one is attached, append the body to a lazily created list:
 * states, delivery arrays, or location points flattened into cacheLocation.
 */
package com.daltedor.huosuda_user.BroadcastReceiver;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltedor.huosuda_user.bean.Delivery;
import com.daltedor.huosuda_user.bean.MapPoint;
import com.daltedor.huosuda_user.bean.RoadTraceMessage;
import com.daltedor.huosuda_user.bean.TransportLocation;
import com.daltedor.huosuda_user.bean.TransportState;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageReceiver {
    private static final String TAG = "ws:MessageReceiver";
    private TraceBroadcaster broadcaster;
    private List<MapPoint> cacheLocation;
    private List<TransportState> states;
    private List<Delivery[]> deliveryStates;
    private ITransportStateListener stateListener;
    private ITransportLocationListener locationListener;
    private IDeliveryStateListener deliveryListener;
    public MessageReceiver(TraceBroadcaster broadcaster) {
        this.broadcaster = broadcaster;
        init();
    }

    /**
     * 新的监听替换原来的监听，原来的监听被去掉
     */
    public void attachStateListener(ITransportStateListener listener) {
        stateListener = listener;
    }
    /**
     * 新的监听替换原来的监听，原来的监听被去掉
     */
    public void attachDeliveryListener(IDeliveryStateListener listener) {
        deliveryListener = listener;
    }
    /**
     * 新的监听替换原来的监听，原来的监听被去掉
     */
    public void attachLocationListener(ITransportLocationListener listener) {
        locationListener = listener;
    }

    /**
     * Returns the live list, which stays null until the first point is cached. Later appends show
     * up in the returned list.
     */
    public List<MapPoint> getCacheLocation() {
        return cacheLocation;
    }

    public void setCacheLocation(List<MapPoint> cacheLocation) {
        this.cacheLocation = cacheLocation;
    }

    public List<TransportState> getStates() {
        return states;
    }

    public void setStates(List<TransportState> states) {
        this.states = states;
    }

    /**
     * Field initializers run before the constructor body, so this map already exists when init
     * fills it from the constructor.
     */
    private Map<String,IMessageReceiver> messageReceiverMap = new HashMap<>();
    private void init() {
        messageReceiverMap.put(RoadTraceMessage.ROADTRACE_STATE, new IMessageReceiver() {
            @Override
            public void onMessage(String text) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the full generic type, which Gson needs
                // to build a TransportState body rather than a generic map. The other two decoders
                // use the same pattern.
                RoadTraceMessage<TransportState> roadTraceMessage = gson.fromJson(text, new TypeToken<RoadTraceMessage<TransportState>>() {
                }.getType());
                doTransportState(roadTraceMessage.getBody());
            }
        });
        messageReceiverMap.put(RoadTraceMessage.ROADTRACE_TRANSPORT, new IMessageReceiver() {
            @Override
            public void onMessage(String text) {
                Gson gson = new Gson();
                RoadTraceMessage<TransportLocation> roadTraceMessage=gson.fromJson(text,new TypeToken<RoadTraceMessage<TransportLocation>>(){}.getType());
                doTransportLocation(roadTraceMessage.getBody());
            }
        });
        messageReceiverMap.put(RoadTraceMessage.ROADTRACE_PROPER_DELIVERY, new IMessageReceiver() {
            @Override
            public void onMessage(String text) {
                Gson gson = new Gson();
                Type type = new TypeToken<RoadTraceMessage<Delivery[]>>() {}.getType();
                RoadTraceMessage<Delivery[]> roadTraceMessage = gson.fromJson(text, type);
                Log.i(TAG, "onMessage: roadtrace_properDelivery "+roadTraceMessage.toString());
                doDeliveryState(roadTraceMessage.getBody());
            }
        });
    }

    private void doDeliveryState(Delivery[] deliveries) {
        Log.i(TAG, "doDeliveryState: ");
        // Nothing is cached while no listener is attached. A null body still reaches the listener
        // but is not stored.
        if (deliveryListener != null){
            deliveryListener.done(deliveries);
            if (deliveries != null){
                if (deliveryStates == null)
                    deliveryStates = new ArrayList<>();
                deliveryStates.add(deliveries);
            }
        }
    }

    private void doTransportState(TransportState state) {
        Log.i(TAG, "doTransportState: ");
        if (stateListener != null){
            stateListener.done(state);
            if (state != null){
                if (states == null)
                    states = new ArrayList<>();
                states.add(state);
            }
        }
    }

    private void doTransportLocation(TransportLocation location) {
        Log.i(TAG, "doTransportLocation: ");
        if (locationListener != null){
            locationListener.done(location);
            // Points are appended one at a time, so cacheLocation is flat. For example, messages
            // with 3 and then 2 points leave 5 entries.
            if (location != null && location.getLocations() != null ) {
                MapPoint[] pointList = location.getLocations();
                for (MapPoint point: pointList) {
                    if (cacheLocation == null)
                        cacheLocation = new ArrayList<>();
                    cacheLocation.add(point);
                }
            }
        }
    }

    public void receive(String type,String message) {
        Log.i(TAG, "receive: type "+type+", message="+message);
        // type must be one of the three keys registered in init. For any other value, get returns
        // null here.
        IMessageReceiver messageReceiver = messageReceiverMap.get(type);
        messageReceiver.onMessage(message);
    }

    /**
     * One decoder per message type, given the raw JSON text of the whole message.
     */
    interface IMessageReceiver{
        void onMessage(String message);
    }
}
