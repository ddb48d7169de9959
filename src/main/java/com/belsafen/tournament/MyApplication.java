/*
 * Starts the push SDK with its service and intent service, and keeps the application context in a
 * static field. It also turns each connectivity broadcast into a NetworkEvent on the default
 * EventBus, carrying NetworkUtility's network kind.
 */
package com.belsafen.tournament;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.belsafen.tournament.service.DemoIntentService;
import com.belsafen.tournament.service.DemoPushService;
import com.belsafen.tournament.utility.NetworkUtility;
import com.igexin.sdk.PushManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the application context for SharedPreferenceHelper, starts the push SDK and posts a
 * NetworkEvent on each connectivity change.
 */
public class MyApplication extends Application {

    private static Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate, so getAppContext returns the context from then on and null only
        // before the application is created.
        sAppContext = getApplicationContext();
        PushManager.getInstance().initialize(this, DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(this, DemoIntentService.class);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                EventBus.getDefault().post(new NetworkEvent(NetworkUtility.getNetWorkState(context)));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
