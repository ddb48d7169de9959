/*
 * Stand-in for the Getui push SDK's PushService (com.igexin.sdk), which is not served: the
 * service that the app names to PushManager.initialize. It does nothing here.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
