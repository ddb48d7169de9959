/*
 * Checks MainPageActivity from outside through Start.launch. It covers what the WebView loads on
 * launch and from a deep link, how off-site links leave the WebView, and the splash and permission
 * flow. It also covers the offline fragment driven by connectivity broadcasts, EventBus cleanup on
 * recreate, and the request-code round trip with MainActivity.
 */
package com.belsafen.tournament;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {

    /**
     * The home site prefix, against which the deep-link and link-override tests judge each URL.
     */
    private static final String HOME = "http://app.belsafen.org.cn.s3-website.cn-north-1.amazonaws.com.cn/";

    private static String loadedUrl(Intent intent) throws Exception {
        WebView webView = Start.launch(intent).get().findViewById(R.id.wv);
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static Intent deepLink(String url) {
        return new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("com.belsafen.tournament")
                .authority("open").appendQueryParameter("url", url).build());
    }

    @Test
    public void launcherShowsHomePageUnderSplashAndAsksForPermissions() throws Exception {
        MainPageActivity activity = (MainPageActivity) Start.launch(Start.launcherIntent()).get();
        WebView webView = activity.findViewById(R.id.wv);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(webView).getJavascriptInterface("AndroidWebView"));
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        View splash = activity.findViewById(R.id.initial);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // finishPage fires onPageFinished and advances 800 ms; the splash is expected gone by
        // then, so any hide delay must fit in that time.
        Start.finishPage(webView);
        assertEquals(View.GONE, splash.getVisibility());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(activity.mPermissions, request.requestedPermissions);
        // The arrays are four long because this test expects mPermissions to hold four; with all
        // four refused the toast appears.
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(request.requestCode, activity.mPermissions, refused);
        assertEquals("請允許所有權限", ShadowToast.getTextOfLatestToast());
        // The next result array is all zeros, which is PERMISSION_GRANTED, and the shadow grants
        // the permissions too. Whether the activity reads the array or checks again, it sees all
        // four granted and logs under tag TTT.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(activity.mPermissions);
        activity.onRequestPermissionsResult(request.requestCode, activity.mPermissions, new int[4]);
        assertEquals("已取得權限", ShadowLog.getLogsForTag("TTT").get(0).msg);
    }

    @Test
    public void deepLinkLoadsOnlyUrlsOnTheHomeSite() throws Exception {
        assertEquals(HOME + "race/7", loadedUrl(deepLink(HOME + "race/7")));
        // A deep link to another host is not loaded; the WebView stays on HOME.
        assertEquals(HOME, loadedUrl(deepLink("https://elsewhere.example/race/7")));
    }

    @Test
    public void linksOffTheHomeSiteOpenOutsideTheWebView() throws Exception {
        MainPageActivity activity = (MainPageActivity) Start.launch(Start.launcherIntent()).get();
        WebView webView = activity.findViewById(R.id.wv);
        shadowOf(activity).clearNextStartedActivities();
        // An on-site URL loads in the WebView and starts no activity; clearing the started
        // activities first keeps launch-time intents from spoiling the null check.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, HOME + "race/7");
        assertEquals(HOME + "race/7", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An off-site URL leaves the last loaded URL unchanged and starts an activity whose data
        // is that URL.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/");
        assertEquals(HOME + "race/7", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://elsewhere.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void recreatedPageLeavesNoOldFragmentSubscribed() throws Exception {
        ActivityController<? extends Activity> controller = Start.launch(Start.launcherIntent());
        Fragment before = ((MainPageActivity) controller.get()).getSupportFragmentManager().findFragmentByTag("fragment_home");
        // After recreate, the old fragment instance must have unregistered from the default
        // EventBus, else events would still reach the destroyed instance.
        controller.recreate();
        assertFalse(EventBus.getDefault().isRegistered(before));
    }

    @Test
    public void offlineScreenCoversPageUntilRetryFindsNetwork() throws Exception {
        MainPageActivity activity = (MainPageActivity) Start.launch(Start.launcherIntent()).get();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The broadcast reaches MyApplication's receiver, which posts a NetworkEvent with
        // NETWORK_NONE; idling the main looper delivers it.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment offline = activity.getSupportFragmentManager().findFragmentByTag("offlineFragment");
        assertTrue(offline.isVisible());
        assertFalse(activity.haveInternet());

        View retry = activity.findViewById(R.id.offline_button);
        // Retrying while still offline keeps the offline fragment shown.
        retry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.isVisible());

        // With a connected Wi-Fi network set and no broadcast sent, the next retry alone must
        // detect the network and hide the fragment.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offline.isVisible());
        assertTrue(activity.haveInternet());
    }

    @Test
    public void resultScreenRoundTrip() throws Exception {
        MainPageActivity activity = (MainPageActivity) Start.launch(Start.launcherIntent()).get();
        // The round trip sends request code 100 out, and MainActivity sets result code 100 during
        // setup. The result is then fed back by hand with receiveResult, and onActivityResult is
        // expected to log under tag test.
        activity.goToMainActivity();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(100, sent.requestCode);
        assertEquals(99, sent.intent.getIntExtra("int", 0));

        MainActivity result = Robolectric.buildActivity(MainActivity.class, sent.intent).setup().get();
        assertEquals(100, shadowOf(result).getResultCode());
        shadowOf(activity).receiveResult(sent.intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertEquals("===========STRSTR", ShadowLog.getLogsForTag("test").get(0).msg);

        // MainActivity returns by starting MainPageActivity for result, also with request code
        // 100.
        result.goToMainPageActivity();
        ShadowActivity.IntentForResult back = shadowOf(result).getNextStartedActivityForResult();
        assertEquals(MainPageActivity.class.getName(), back.intent.getComponent().getClassName());
        assertEquals(100, back.requestCode);
    }
}
