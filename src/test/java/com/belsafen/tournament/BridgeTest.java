/*
 * Drives the page-to-app bridge the way the page does. Each test launches the launcher activity,
 * finds the object registered under AndroidWebView and calls infoFromJs with an action and JSON.
 * It then checks the dialog shown, the javascript: URL loaded back into the page, or the activity
 * started. The static call and OPEN_CAMERA are shared with UploadPathTest.
 */
package com.belsafen.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.belsafen.tournament.camera.CameraActivity;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The page's calls of AndroidWebView.infoFromJs(action, json), through the object the WebView holds. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * Every value is a string, as the page sends them. The assertions below read the race and
     * sub-group ids, round and board numbers into the image name, and round, group and staff into
     * the camera screen's texts.
     */
    static final String OPEN_CAMERA = "{\"raceId\":\"r9\",\"raceSubGroupId\":\"g2\",\"roundNumber\":\"3\","
            + "\"boardNumber\":\"4\",\"groupName\":\"Open\",\"staffName\":\"Lee\",\"boardWidth\":\"19\"}";

    private MainPageActivity activity;
    private WebView webView;

    @Before
    public void launch() throws Exception {
        activity = (MainPageActivity) Start.launch(Start.launcherIntent()).get();
        webView = activity.findViewById(R.id.wv);
    }

    private void call(String action, String json) throws Exception {
        call(webView, action, json);
    }

    /**
     * The page calls AndroidWebView.infoFromJs(action, json), as the WebView hands it on: on a
     * thread of its own, not the main thread.
     */
    static void call(WebView webView, String action, String json) throws Exception {
        // getMethod finds only public methods, so infoFromJs must be public; setAccessible still
        // allows the call when the bridge class itself is not public.
        Object bridge = shadowOf(webView).getJavascriptInterface("AndroidWebView");
        Method infoFromJs = bridge.getClass().getMethod("infoFromJs", String.class, String.class);
        infoFromJs.setAccessible(true);
        // Calling from another thread exercises the bridge off the main thread. get rethrows any
        // failure of the call wrapped in ExecutionException, and idling the main looper afterwards
        // runs whatever the call queued there.
        FutureTask<Object> onBridgeThread = new FutureTask<>(() -> infoFromJs.invoke(bridge, action, json));
        new Thread(onBridgeThread, "JavaBridge").start();
        onBridgeThread.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String page() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void alertShowsTitleContentAndOk() throws Exception {
        // The positive button's label is fixed by the app, not taken from the JSON.
        call("alert", "{\"title\":\"Round 3\",\"content\":\"Table 4 is ready\"}");
        assertEquals("Round 3", shadowOf(dialog()).getTitle().toString());
        assertEquals("Table 4 is ready", shadowOf(dialog()).getMessage().toString());
        assertEquals("确定", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void confirmAnswersThePageForEachButton() throws Exception {
        call("confirm", "{\"title\":\"Submit?\",\"content\":\"Scores are final\"}");
        // Idling after the click lets work queued on the main thread finish before the loaded URL
        // is read.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:JsConfirmFromApp('{result:true}')", page());

        call("confirm", "{\"title\":\"Submit?\",\"content\":\"Scores are final\"}");
        assertEquals("取消", dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The two answers differ in key as well as value: positive sends result:true, and the
        // neutral cancel button sends type:false.
        assertEquals("javascript:JsConfirmFromApp('{type:false}')", page());
    }

    @Test
    public void getTokenSendsTheStoredToken() throws Exception {
        call("getToken", "{}");
        // With no client id delivered yet, the page gets an empty token; after the push SDK
        // delivers one, the next call sends it.
        assertEquals("javascript:setTokenFromApp('')", page());
        PushManager.getInstance().deliverClientId(activity, "cid-42");
        call("getToken", "{}");
        assertEquals("javascript:setTokenFromApp('cid-42')", page());
    }

    @Test
    public void openCameraNamesTheImageAndOpensTheCameraScreen() throws Exception {
        call("openCamera", OPEN_CAMERA);
        // The name is raceId/raceSubGroupId_roundNumber_boardNumber_ plus ten digits and .png, so
        // OPEN_CAMERA gives r9/g2_3_4_ followed by the digits. UploadPathTest matches those digits
        // to the time stamp sent to the page.
        assertTrue(WebFragment.IMG_URL, WebFragment.IMG_URL.matches("r9/g2_3_4_\\d{10}\\.png"));
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        CameraBean bean = new Gson().fromJson(camera.getStringExtra("data"), CameraBean.class);
        assertEquals("第3轮", bean.getTitle());
        assertEquals("Lee", bean.getUmpire());
        assertEquals("Open", bean.getGroup());
    }

    @Test
    public void openWindowStartsWeixinOnlyWhenInstalledElseViewsTheUri() throws Exception {
        call("openWindow", "{\"uri\":\"weixin://dl/business\"}");
        // Without the package installed, a dialog shows and the page is told closePay through
        // userStateFromAndroid. Once the package is installed, the same URI starts that package's
        // launcher activity, and any other URI goes out as ACTION_VIEW.
        assertEquals("无法开启微信", shadowOf(dialog()).getTitle().toString());
        assertEquals("javascript:userStateFromAndroid('{ \"data\":closePay}')", page());

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        call("openWindow", "{\"uri\":\"weixin://dl/business\"}");
        Intent launcher = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", launcher.getComponent().getClassName());

        call("openWindow", "{\"uri\":\"https://pay.example/order/5\"}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://pay.example/order/5", view.getDataString());
    }

    @Test
    public void reloadWebLoadsTheUrl() {
        WebFragment home = (WebFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_home");
        // The home fragment is found by its fragment_home tag, and the looper is idled before
        // reading, in case the load is posted.
        home.reloadWeb("http://app.belsafen.org.cn.s3-website.cn-north-1.amazonaws.com.cn/rank");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://app.belsafen.org.cn.s3-website.cn-north-1.amazonaws.com.cn/rank", page());
    }
}
