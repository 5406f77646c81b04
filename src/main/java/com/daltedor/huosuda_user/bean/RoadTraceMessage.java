/*
 * Wraps one message as a type string, a token and a body whose type TBody is chosen by the caller.
 * The static strings give the type values this code names, one for heartbeats and the others for
 * road-trace updates. The object is built either through the full constructor or through the empty
 * constructor plus setters.
 */
package com.daltedor.huosuda_user.bean;

public class RoadTraceMessage<TBody> {

    private String type;
    private String token;
    private TBody body;

    /**
     * The type values are public static fields without final, so a value assigned anywhere changes
     * it for every user of the class.
     */
    public static String HEARTBEAT = "heartbeat";
    /**
     * 运行中的车辆位置和用户信息
     */
    public static String ROADTRACE_TRANSPORT = "roadtrace_transport";
    /**
     * 货圈的位置
     */
    public static String ROADTRACE_STATE = "roadtrace_state";
    /**
     * 当前进行中的运单的状态
     */
    public static String ROADTRACE_SUB_TRANSPORT = "roadtrace_sub_transport";
    /**
     * 运单被进行交付
     */
    public static String ROADTRACE_PROPER_DELIVERY = "roadtrace_properDelivery";

    public RoadTraceMessage(String type, String token, TBody body) {
        this.type = type;
        this.token = token;
        this.body = body;
    }

    public RoadTraceMessage() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public TBody getBody() {
        return body;
    }

    public void setBody(TBody body) {
        this.body = body;
    }

}
