package com.daltedor.huosuda_user.adapter;

import android.content.Context;

import java.util.List;

/**
 * Sender rows: location JSON objects shown as AddressAdapter shows receivers.
 */
public class SendAddressAdapter extends AddressAdapter {

    public SendAddressAdapter(Context context, List<Object> list) {
        super(context, list);
    }
}
