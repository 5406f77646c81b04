/*
 * Keeps a WebSocket to the trace server for one transport and track, exchanging JSON messages
 * built with Gson. startup() opens the socket and schedules a one-minute timer that sends location
 * heartbeats and reconnects when replies stop. subTrack() queues TransportSub requests, which one
 * executor thread resends until receive() sees an acknowledgement. receive() parses each incoming
 * text: acknowledgements and heartbeat replies update state here, and typed messages go to a
 * MessageReceiver, whose caches and listeners the getters and attach methods expose. The timer
 * thread and receive() share sendSequence and recvSequence, while the executor thread and
 * receive() share currentSub.
 */
package com.daltedor.huosuda_user.BroadcastReceiver;

import android.util.Log;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.bean.HeartBeat;
import com.daltedor.huosuda_user.bean.MapPoint;
import com.daltedor.huosuda_user.bean.RoadTraceMessage;
import com.daltedor.huosuda_user.bean.TransportState;
import com.daltedor.huosuda_user.bean.TransportSub;
import com.daltedor.huosuda_user.misc.App;
import com.daltedor.huosuda_user.utils.JSONUtils;
import com.daltedor.huosuda_user.utils.LogToFile;
import com.daltedor.huosuda_user.utils.SafeHostnameVerifier;
import com.daltedor.huosuda_user.utils.SafeTrustManager;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.lzy.okgo.https.HttpsUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

/**
 *   describe: 通过 WebSocket 从服务器获取车辆运输轨迹
 *
 */
public class TraceBroadcaster {
    private static final String TAG = "ws:TraceBroadcaster";
    private static final String TRACE_PATH = "wss://www.trace-host.example/roadtrace/trace";
    /**
     * Largest lead of sendSequence over recvSequence the timer tolerates before it reconnects.
     */
    private static final long CONNECTION_AGAIN_TRY_WAIT = 4;
    /**
     * Timer ticks counted by timer_loop between heartbeats; with the 60 s period a heartbeat goes
     * out on every third tick, about every 180 s.
     */
    private static final long HEARTBEAT_LOOP = 2;
    private ExecutorService executor;
    private Timer timer;
    private BlockingQueue<TransportSub> subQueue;
    /**
     * Subscription being resent until acknowledged; volatile because the executor thread sets it
     * from subQueue and receive() clears it.
     */
    private volatile TransportSub currentSub = null;
    /**
     * Set by the first subTrack, which starts the one sending loop.
     */
    private boolean subscribing;
    private long transportId;
    private long trackId;
    private WebSocket socket;
    /**
     * Last sequence the server reported in a heartbeat reply; it is sent back in the next
     * heartbeat and compared with sendSequence.
     */
    private long recvSequence;
    /**
     * Heartbeats handed to the current connection, zeroed on each reconnect.
     */
    private long sendSequence;
    private long timer_loop;
    private WebSocketListener listener;
    private MessageReceiver receiver;

    private String token;

    public TraceBroadcaster(long transportId, long trackId) {
        // Two pool threads; the subscription loop holds one for as long as it runs.
        executor = Executors.newFixedThreadPool(2);
        subQueue = new LinkedBlockingQueue();
        timer = new Timer();
        listener = new EchoWebSocketListener(this);
        receiver = new MessageReceiver(this);
        // Read once here and used for every heartbeat, while subscription messages read the token
        // again on each send.
        token = SharedPreferences.getInstance().getString("token");
        this.transportId = transportId;
        this.trackId = trackId;
    }

    public void attachStateListener(ITransportStateListener listener) {
        receiver.attachStateListener(listener);
    }

    public void attachDeliveryListener(IDeliveryStateListener listener) {
        receiver.attachDeliveryListener(listener);
    }

    public void attachLocationListener(ITransportLocationListener listener) {
        receiver.attachLocationListener(listener);
    }

    public List<MapPoint> getCacheLocation() {
        return receiver.getCacheLocation();
    }

    public List<TransportState> getCacheStates() {
        return receiver.getStates();
    }

    public void startup() {
        // Does nothing while a socket exists. After close() the timer is cancelled, and a
        // cancelled Timer cannot schedule again.
        if (this.socket == null ){
            connSocket();
            this.recvSequence = 0;
            this.sendSequence = 0;
            this.timer_loop = 0;
            // One heartbeat goes out at once; timer ticks then follow at 0 s, 60 s and 120 s,
            // taking timer_loop to 1, then 2, then sending and resetting it to 0.
            sendHeartbeat();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    try {
                        if (timer_loop >= HEARTBEAT_LOOP){
                            sendHeartbeat();

                            timer_loop = 0;
                        }else {
                            timer_loop += 1;
                        }
                        // 心跳长时间无应答时重新连接
                        if (sendSequence - recvSequence > CONNECTION_AGAIN_TRY_WAIT || (recvSequence == 0 && sendSequence > 2 )){
                            // Example: if no reply ever arrives, recvSequence stays 0 and the
                            // third heartbeat makes sendSequence 3, which meets the second
                            // condition; with replies, a lead of 5 or more meets the first. No
                            // heartbeat is sent on reconnect; the next one follows timer_loop.
                            sendSequence = 0;
                            recvSequence = 0;
                            connSocket();

                        }
                    }catch (Exception e){

                    }
                }
            }, 0, 60*1000);
        }
    }

    /**
     * Every connection starts its counters at zero, so a reply sequence from an earlier socket
     * cannot mask a silent new one. An earlier socket is cancelled first, so only the new one
     * delivers messages.
     */
    private void connSocket() {
        this.sendSequence = 0;
        this.recvSequence = 0;
        if (this.socket != null) {
            this.socket.cancel();
        }
        // A new OkHttpClient, with the custom hostname verifier and trust manager, is built for
        // every connection, and each socket reports to the same listener.
        Request request = new Request.Builder().url(this.TRACE_PATH).build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.hostnameVerifier(new SafeHostnameVerifier());
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(new SafeTrustManager());
        builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        OkHttpClient okHttpClient = builder.build();
        this.socket = okHttpClient.newWebSocket(request, this.listener);
    }

    //关闭轨迹
    public void close() {
        // Blocks the calling thread for 2 s before tearing down; anything thrown, including an
        // interrupted sleep, is only logged.
        if (this.socket != null) {
            try{
                Thread.sleep(2000);
                socket.cancel();
                this.timer.cancel();
                this.executor.shutdownNow();
                this.recvSequence = 0;
                this.sendSequence = 0;
                this.timer_loop = 0;
                this.socket = null;
            }catch (Throwable t){
                LogToFile.e(TAG, "close: e="+t.getMessage());
            }
        }

    }

    //向轨迹追踪队列中添加车辆id
    public void subTrack(long transportId, long trackId) {
        // Only the first call starts the sending loop; later calls just queue their subscription.
        TransportSub transportSub = new TransportSub(transportId, trackId);
        if (!this.subscribing) {
            this.subscribing = true;
            this.subQueue.add(transportSub);
            this.executor.submit(new Runnable() {
                public void run() {
                    // Resends currentSub every 500 ms until receive() sets it to null on an
                    // acknowledgement, then blocks on take() for the next one. Before startup()
                    // there is no socket to send on; close() interrupts the loop and so ends it.
                    while (true) {
                        try {
                            if (TraceBroadcaster.this.currentSub == null){
                                TraceBroadcaster.this.currentSub = TraceBroadcaster.this.subQueue.take();
                            }

                            // Rebuilt on each pass and reading the token afresh, so a resend
                            // carries the current token.
                            RoadTraceMessage<TransportSub> message = new RoadTraceMessage(RoadTraceMessage.ROADTRACE_SUB_TRANSPORT,SharedPreferences.getInstance().getString("token") , TraceBroadcaster.this.currentSub);
                            Log.i("sendmessage", new Gson().toJson(TraceBroadcaster.this.currentSub));
                            if (message == null) {
                                return;
                            }
                            if (TraceBroadcaster.this.socket != null) {
                                TraceBroadcaster.this.socket.send(new Gson().toJson(message));
                            }
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            return;
                        } catch (Throwable t) {
                            Log.e(TAG, "run: e=", t);
                        }
                    }
                }
            });
        } else {
            this.subQueue.add(transportSub);
        }
    }

    /**
     * Handles one incoming text frame. An object with errcode is a reply: errcode 0 with an empty
     * result acknowledges the current subscription, and a result object holding sequence is a
     * heartbeat reply. Other errcodes are ignored, an object with type but no errcode is a push
     * message, and malformed JSON only prints a stack trace.
     */
    public void receive(String text) {
        LogToFile.i(TAG, "receive message=" + text);
        try {
            JSONObject object = new JSONObject(text);
            if (object.has("errcode")) {
                if (object.optInt("errcode") == 0) {
                    if(object.optString("result").isEmpty()){
                        // Clearing currentSub lets the subscription loop take the next queued
                        // request instead of resending this one.
                        this.currentSub = null;
                    }else if (JSONUtils.isJSONFormat(object.optString("result"))){
                        JSONObject jsonObject = object.getJSONObject("result");
                        if (jsonObject.has("sequence")){
                            // Moving recvSequence up keeps the timer from reconnecting, and the
                            // value is echoed in the next heartbeat.
                            this.recvSequence = jsonObject.getLong("sequence");
                        }
                    }
                }
            }  else if (object.has("type")) {
                doMessage(object.optString("type"), text);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void doMessage(String type, String text) {
        this.receiver.receive(type, text);
    }

    private void sendHeartbeat(){
        if (this.socket != null ){
            MapPoint currentPoint = new MapPoint(App.getInstance().mLongitude, App.getInstance().mLatitude);
            // The heartbeat carries App's current mLongitude and mLatitude together with the last
            // reply sequence.
            HeartBeat heartBeat = new HeartBeat(token, currentPoint, this.recvSequence);
            RoadTraceMessage<HeartBeat> message = new RoadTraceMessage(RoadTraceMessage.HEARTBEAT, token, heartBeat);
            this.socket.send(new Gson().toJson(message));
            // Counted only when a socket exists, so the reconnect check measures heartbeats handed
            // to a socket.
            this.sendSequence += 1;
        }

    }

}
