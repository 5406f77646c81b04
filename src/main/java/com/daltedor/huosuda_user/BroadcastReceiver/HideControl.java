/*
 * Auto-hides one view after a delay. startHideTimer makes a gone view visible and schedules a hide
 * 5000 ms later, endHideTimer cancels any pending hide, and resetHideTimer replaces it with an
 * immediate one. The scheduled runnable does not touch the view itself: it sends MSG_HIDE to the
 * inner handler, whose handleMessage sets the view to GONE.
 */
package com.daltedor.huosuda_user.BroadcastReceiver;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class HideControl {
    private Runnable hideRunable = new Runnable() {
        @Override
        public void run() {
            mHideHandler.obtainMessage(MSG_HIDE).sendToTarget();
        }
    };
    public View mView;
    public final static  int MSG_HIDE = 1;
    private HideHandler mHideHandler;
    public HideControl(View view) {
        mView = view;
        // The handler binds to the Looper of the thread running this constructor, so the hide runs
        // on that thread.
        mHideHandler = new HideHandler();
    }
    /**
     * 开始隐藏计时器
     */
    public void startHideTimer(){
        // Removing first leaves at most one pending hide, so repeated calls restart the 5 s
        // countdown rather than stacking.
        mHideHandler.removeCallbacks(hideRunable);
        if (mView.getVisibility() == View.GONE)
            mView.setVisibility(View.VISIBLE);
        mHideHandler.postDelayed(hideRunable,5000);
    }

    /**
     * 结束隐藏计时器
     */
    public void endHideTimer(){
        mHideHandler.removeCallbacks(hideRunable);
    }

    /**
     * 重置隐藏计时器
     */
    public void resetHideTimer(){
        mHideHandler.removeCallbacks(hideRunable);
        mHideHandler.postDelayed(hideRunable,0);
    }

    public void showView(){
        if (mView.getVisibility() == View.GONE)
            mView.setVisibility(View.VISIBLE);
    }
    public class HideHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_HIDE:
                    mView.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
