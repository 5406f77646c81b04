/*
 * Callback that receives each decoded TransportLocation message body.
 */
package com.daltedor.huosuda_user.BroadcastReceiver;

import com.daltedor.huosuda_user.bean.TransportLocation;

public  interface ITransportLocationListener {
    void done(TransportLocation location);
}
