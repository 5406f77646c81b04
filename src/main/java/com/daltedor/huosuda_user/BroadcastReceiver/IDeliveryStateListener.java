/*
 * Callback that receives each decoded array of Delivery records.
 */
package com.daltedor.huosuda_user.BroadcastReceiver;

import com.daltedor.huosuda_user.bean.Delivery;

public interface IDeliveryStateListener {
    void done(Delivery[] deliveryState);
}
