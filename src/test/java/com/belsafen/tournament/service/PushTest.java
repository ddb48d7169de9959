/*
 * Robolectric tests of how the app handles push traffic. Here PushManager's deliverClientId and
 * deliverMessage act as the push server, and each call builds a fresh instance of the registered
 * intent service. The tests then check the app's reaction: a new client id must be saved as the
 * token. A message whose payload is JSON with a title and content must become a notification on
 * the tournament channel, and tapping it opens MainPageActivity.
 */
package com.belsafen.tournament.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belsafen.tournament.MainPageActivity;
import com.belsafen.tournament.SharedPreferenceHelper;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The push server's side is played through the push SDK stand-in that the app starts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clientIdIsStoredAsTokenOnlyWhenNew() {
        // Application startup must already have asked to start DemoPushService, which
        // PushManager.initialize does through startService; this checks the first start
        // Robolectric recorded.
        assertEquals(DemoPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        PushManager.getInstance().deliverClientId(app, "cid-1");
        assertEquals("cid-1", SharedPreferenceHelper.getToken());
        // Delivering the same id again is expected to end with a log under the tag pushgetlog that
        // begins with "ClientId -> ".
        PushManager.getInstance().deliverClientId(app, "cid-1");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("pushgetlog");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("ClientId -> "));
        // A different id must replace the stored token.
        PushManager.getInstance().deliverClientId(app, "cid-2");
        assertEquals("cid-2", SharedPreferenceHelper.getToken());
    }

    @Test
    public void messagePostsTournamentNotificationThatOpensTheApp() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message with a null payload must post no notification at all.
        PushManager.getInstance().deliverMessage(app, new GTTransmitMessage("app", "task-1", "msg-1", null, "pkg", "cid"));
        assertEquals(0, shadowOf(manager).size());

        byte[] payload = "{\"title\":\"Round 4\",\"content\":\"Pairings are up\"}".getBytes(StandardCharsets.UTF_8);
        PushManager.getInstance().deliverMessage(app, new GTTransmitMessage("app", "task-1", "msg-2", payload, "pkg", "cid"));
        // The notification is looked up by id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("tournament", notification.getChannelId());
        assertEquals("Round 4", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pairings are up", notification.extras.getString(Notification.EXTRA_TEXT));
        // The PendingIntent shadow keeps the intent it wraps, so the test can check which activity
        // a tap would open.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainPageActivity.class.getName(), tap.getComponent().getClassName());
    }
}
