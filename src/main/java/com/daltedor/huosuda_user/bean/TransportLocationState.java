/*
 * Maps the three transport location states to the lowercase strings they carry. toString returns
 * that string, and from parses one back into a constant.
 */
package com.daltedor.huosuda_user.bean;

public enum TransportLocationState {
    TRANSPORT_DEPORT("arrived"),
    TRANSPORT_RUNNING("running"),
    TRANSPORT_FINISHED("finished");

    private String state;

    TransportLocationState(String state) {
        this.state = state;
    }

    /**
     * Declared as an instance method, so it has to be called on some constant. Any unknown string
     * gives TRANSPORT_RUNNING, and null throws NullPointerException in the switch.
     */
    public TransportLocationState from(String state) {
        TransportLocationState transportState;
        switch (state) {
            case "arrived":
                transportState = TRANSPORT_DEPORT;
                break;
            case "running":
                transportState = TRANSPORT_RUNNING;
                break;
            case "finished":
                transportState = TRANSPORT_FINISHED;
                break;
            default:
                transportState = TRANSPORT_RUNNING;
        }
        return transportState;
    }

    @Override
    public String toString() {
        return state;
    }
}
