/*
 * Callback that receives each decoded TransportState message body.
 */
package com.daltedor.huosuda_user.BroadcastReceiver;

import com.daltedor.huosuda_user.bean.TransportState;

public  interface ITransportStateListener {
    void done(TransportState state);
}
