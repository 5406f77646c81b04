/*
 * Receives the JSON answer of a successful delivery-state request.
 */
package com.daltedor.huosuda_user.callback;

import org.json.JSONObject;

public interface IDeliveryStateCallback {
    void onRequestSuccess(JSONObject json);
}
