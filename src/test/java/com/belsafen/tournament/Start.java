package com.belsafen.tournament;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its host does: under Robolectric, the activity that the manifest gives for
 * MAIN/LAUNCHER goes through its lifecycle, the page finishes loading, and what the screen shows
 * is printed. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The activity that the manifest resolves the intent to, created, started and resumed. */
    static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> activity = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The page finishes loading, as the WebView engine would tell, and 800 ms pass. */
    static void finishPage(WebView webView) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch(launcherIntent()).get();
        WebView webView = activity.findViewById(R.id.wv);
        View splash = activity.findViewById(R.id.initial);
        System.out.println(activity.getClass().getSimpleName() + " loaded " + shadowOf(webView).getLastLoadedUrl()
                + "; splash covers it: " + (splash.getVisibility() == View.VISIBLE));
        finishPage(webView);
        System.out.println("page finished; 800 ms later the splash covers it: " + (splash.getVisibility() == View.VISIBLE));
    }
}
