/*
 * Receives callbacks from the igexin push SDK. For a pass-through message it sends a feedback
 * receipt, logs the message ids, parses the payload as JSON into a WebFragment.DataBean and shows
 * its title and content as a local notification. The client-id callback keeps the token in
 * SharedPreferenceHelper equal to the id the SDK reports. The other callbacks only log. No fields
 * hold state: each callback works from its arguments and the shared preference store.
 */
package com.belsafen.tournament.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.belsafen.tournament.MainPageActivity;
import com.belsafen.tournament.R;
import com.belsafen.tournament.SharedPreferenceHelper;
import com.belsafen.tournament.WebFragment;
import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {

    /**
     * Android creates the service itself, so this log marks each time an instance is constructed.
     */
    public DemoIntentService() {
        Log.i("pushgetlog", "intoDemo");
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.i("tag", "onReceiveMessageData");
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        // The receipt result is only logged; a failed sendFeedbackMessage does not stop the
        // payload from being shown below.
        Log.d("GTIntentService", "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        Log.d("GTIntentService", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = "
                + pkg + "\ncid = " + cid);

        // A message without a payload is logged as an error and dropped, so no notification is
        // shown for it.
        if (payload == null) {
            Log.e("GTIntentService", "receiver payload = null");
        } else {
            // new String(payload) decodes with the platform default charset, UTF-8 on Android, so
            // the sender's JSON must use that encoding.
            String data = new String(payload);
            showNotification(data);
        }
    }
    /**
     * Posts every notification with the fixed id 1, so a new message replaces the one already
     * shown. Malformed JSON makes Gson throw JsonSyntaxException out of this method and up through
     * onReceiveMessageData.
     */
    private void showNotification(String data) {
        // data 为 json 字符串，解析出通知的标题和内容
        WebFragment.DataBean dataBean = new Gson().fromJson(data, WebFragment.DataBean.class);

        // From API 26 a notification must name a channel, so the "tournament" channel is created
        // first. Creating it again for later messages only updates its name and description, so
        // one channel exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel("tournament", "Channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("不用理他");  //描述信息
            notificationChannel.enableLights(true);         //设置通知出现时的闪灯（如果 android 设备支持的话）
            notificationChannel.enableVibration(true);      //设置通知出现时的震动（如果 android 设备支持的话）
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);

            // The channel id here must match the one created above. Tapping opens
            // MainPageActivity, and setAutoCancel removes the notification on that tap.
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(dataBean.getTitle())
                    .setContentText(dataBean.getContent())
                    .setChannelId("tournament")
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainPageActivity.class), 0))
                    .build();

            notificationManager.notify(1, notification);
        } else {
            // Below API 26 there are no channels. This branch sets no tap intent and no
            // auto-cancel, unlike the branch above.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(this);

            notification.setContentTitle(dataBean.getTitle())
                    .setContentText(dataBean.getContent())
                    .setSmallIcon(R.mipmap.ic_launcher);

            notificationManager.notify(1, notification.build());

        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
          // TextUtils.equals treats two nulls as equal. The token is written only when the
          // reported id differs from the stored one, so repeated delivery of the same cid causes
          // no write.
          if (TextUtils.equals(SharedPreferenceHelper.getToken(), clientid)) {
            Log.i("pushgetlog", "ClientId -> " + "clientid = " + clientid);
          }else{
              SharedPreferenceHelper.setToken(clientid);
              Log.i("pushgetlog", "Update ClientId -> " + "clientid = " + clientid);
          }
    }

    /**
     * Online and offline changes, command results and notification events are only logged; nothing
     * else acts on them.
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.i("tag", "onReceiveOnlineState");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.i("tag", "onReceiveCommandResult");
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Log.i("tag", "onNotificationMessageArrived");
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Log.i("tag", "onNotificationMessageClicked");
    }

}
