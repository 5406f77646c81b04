// Backend stand-in for tests and tries: the live trace WebSocket (/roadtrace/trace) of one connection.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Acks subscriptions, answers heartbeats with the next sequence and, once per subscribed track, plays the
 * track's stored trace: its positions in batches, then the state changes, then the deliveries.
 */
class TraceSocket extends WebSocketListener {
    /**
     * Frame i (counting from zero) is sent PACE_MS * (i + 1) ms after the subscription, so the
     * first goes at 150 ms and the third at 450 ms.
     */
    static final long PACE_MS = 150;

    private final Backend backend;
    private final ScheduledExecutorService timer;
    /**
     * Track ids whose trace has already been scheduled on this listener; every access goes through
     * its own lock.
     */
    private final Set<String> played = new HashSet<>();

    TraceSocket(Backend backend, ScheduledExecutorService timer) {
        this.backend = backend;
        this.timer = timer;
    }

    @Override
    public void onOpen(WebSocket ws, Response response) {
        System.out.println("WS open");
    }

    @Override
    public void onMessage(WebSocket ws, String text) {
        JsonObject m;
        JsonObject body;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
            // A missing or non-object body becomes an empty object, so later lookups find no keys
            // instead of throwing.
            body = m.has("body") && m.get("body").isJsonObject() ? m.getAsJsonObject("body") : new JsonObject();
        } catch (RuntimeException e) {
            // Unparsable text or a non-object root throws a RuntimeException from Gson, answered
            // here with code 1.
            ws.send(Backend.fail(1, "消息格式不正确").toString());
            return;
        }
        String type = Backend.s(m, "type");
        if ("heartbeat".equals(type)) {
            // Heartbeats need a token that resolves to an account; otherwise code 100 is sent and
            // no sequence is returned.
            if (backend.account(Backend.s(m, "token")) == null) {
                ws.send(Backend.fail(100, "登录已失效，请重新登录").toString());
                return;
            }
            JsonObject result = new JsonObject();
            // The sequence is echoed plus one: 41 gives 42, and a missing sequence gives 1.
            result.addProperty("sequence", body.has("sequence") ? body.get("sequence").getAsLong() + 1 : 1);
            ws.send(Backend.ok(result, "").toString());
        } else if ("roadtrace_sub_transport".equals(type)) {
            String trackId = Backend.str(body, "trackId");
            List<JsonObject> frames = backend.traceFrames(Backend.s(m, "token"), trackId);
            if (frames == null) {
                // With null frames nothing is acked or scheduled.
                ws.send(Backend.fail(1, "订单不存在或登录已失效").toString());
                return;
            }
            JsonObject ack = new JsonObject();
            ack.addProperty("errcode", 0);
            ack.addProperty("result", "");
            // The ack goes out before the played check, so a resent subscription is still acked
            // each time.
            ws.send(ack.toString());
            // The app resends its subscription until the ack arrives: the trace is played once per track.
            synchronized (played) {
                if (!played.add(trackId)) {
                    return;
                }
            }
            System.out.println("WS subscribed track " + trackId + ", " + frames.size() + " frames");
            for (int i = 0; i < frames.size(); i++) {
                final JsonElement f = frames.get(i);
                // Each frame is sent later on the timer thread; OkHttp's send returns false once
                // the socket is closed, so late frames are dropped.
                timer.schedule(() -> ws.send(f.toString()), PACE_MS * (i + 1), TimeUnit.MILLISECONDS);
            }
        } else {
            ws.send(Backend.fail(1, "不支持的消息类型").toString());
        }
    }

    @Override
    public void onClosing(WebSocket ws, int code, String reason) {
        // Answers the peer's close with the normal code 1000 to finish the close handshake.
        ws.close(1000, null);
    }

    @Override
    public void onFailure(WebSocket ws, Throwable t, Response response) {
        System.out.println("WS closed: " + t);
    }
}
