/*
 * Receives OkHttp WebSocket events, logs each one, and passes every text frame, and every binary
 * frame decoded as UTF-8, to the shared TraceBroadcaster through receive. Open, closed and failure
 * events are only logged. When the peer starts closing, the socket answers with its own close.
 */
package com.daltedor.huosuda_user.BroadcastReceiver;

import android.util.Log;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class EchoWebSocketListener extends WebSocketListener {
    private static final String TAG = "message";
    private TraceBroadcaster broadcaster;
    public EchoWebSocketListener(TraceBroadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.d(TAG, "ws, open");
    }
    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.d(TAG, "ws, onMessage1, text="+text);
        broadcaster.receive(text);
    }
    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        Log.d(TAG, "ws, onMessage2 bytes="+bytes.toString());
        broadcaster.receive(bytes.utf8());
    }
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Code 1000 is the normal-closure status. Replying with it completes the close handshake
        // that the peer began.
        webSocket.close(1000,null);
        Log.d(TAG, "ws, onClosing");
    }
    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.d(TAG, "ws, onClosed, reason="+reason);
    }
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.d(TAG, "ws, onFailure, e=", t);
    }

}
