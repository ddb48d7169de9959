/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which is not served. It keeps
 * the services that the app registers and hands the registered intent service what the push
 * server would send; with no push server here, deliverClientId and deliverMessage are that
 * server's side.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.igexin.sdk.message.GTTransmitMessage;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> mIntentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends PushService> pushService) {
        context.startService(new Intent(context, pushService));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        mIntentService = intentService;
    }

    /**
     * Acknowledges a transmitted message: true when it names both its task and its message.
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return !TextUtils.isEmpty(taskid) && !TextUtils.isEmpty(messageid);
    }

    public void deliverClientId(Context context, String clientId) {
        intentService(context).onReceiveClientId(context, clientId);
    }

    public void deliverMessage(Context context, GTTransmitMessage message) {
        intentService(context).onReceiveMessageData(context, message);
    }

    private GTIntentService intentService(Context context) {
        try {
            GTIntentService service = mIntentService.getDeclaredConstructor().newInstance();
            service.attach(context.getApplicationContext());
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
