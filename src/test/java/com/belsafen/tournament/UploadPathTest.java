/*
 * Runs the whole board-photo path against a local HTTPS S3 server. One helper points the SDK's
 * cn-north-1 S3 endpoint and the default TLS trust at it. photographBoard drives the bridge,
 * camera and loading screens, and await polls until the upload succeeds or fails. The @After
 * method undoes these process-wide changes so later tests in the same JVM see the defaults.
 */
package com.belsafen.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.regions.RegionUtils;
import com.belsafen.tournament.camera.CameraActivity;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.DevicePicture;
import com.otaliastudios.cameraview.PictureResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.S3Server;

/**
 * openCamera → camera screen → picture → LoadingActivity crops and uploads to the S3 stand-in →
 * the page gets the time stamp → closeLoading closes both screens.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPathTest {

    /**
     * Captured at class load, before any test swaps it, so restoreSettings can put the original
     * factory back.
     */
    private static final SSLSocketFactory DEFAULT_SOCKETS = HttpsURLConnection.getDefaultSSLSocketFactory();

    private WebView webView;
    private CameraActivity camera;
    private Intent loadingIntent;
    /** Kept strongly here, since LoadingActivity holds the picture only weakly. */
    private PictureResult picture;

    @After
    public void restoreSettings() {
        HttpsURLConnection.setDefaultSSLSocketFactory(DEFAULT_SOCKETS);
        // Clearing the property and calling init again reloads the SDK's built-in region data,
        // dropping the local endpoint.
        System.clearProperty("com.amazonaws.regions.RegionUtils.fileOverride");
        RegionUtils.init();
    }

    /** Points the SDK's cn-north-1 S3 endpoint at the stand-in and trusts its certificate. */
    private static void useStandIn(S3Server server) throws Exception {
        File regions = File.createTempFile("regions", ".xml");
        Files.writeString(regions.toPath(), "<XmlFile><Regions><Region><Name>cn-north-1</Name>"
                + "<Domain>amazonaws.com.cn</Domain><Endpoint><ServiceName>s3</ServiceName>"
                + "<Http>false</Http><Https>true</Https><Hostname>127.0.0.1:" + server.port() + "</Hostname>"
                + "</Endpoint></Region></Regions></XmlFile>");
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regions.getPath());
        RegionUtils.init();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 30 s, idling the main looper every 20 ms so callbacks posted from
        // transfer threads run. On timeout it returns silently, leaving the later assertions to
        // fail.
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page opens the camera screen, and the device takes a 400×300 picture. */
    private Activity photographBoard() throws Exception {
        MainPageActivity page = (MainPageActivity) Start.launch(Start.launcherIntent()).get();
        webView = page.findViewById(R.id.wv);
        BridgeTest.call(webView, "openCamera", BridgeTest.OPEN_CAMERA);
        // The camera screen is built from the intent the page started, so it gets the same data
        // extra the bridge produced.
        camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Expected to reach CameraActivity's onPictureTaken, which starts the LoadingActivity read
        // on the next line.
        picture = DevicePicture.take((CameraView) camera.findViewById(R.id.camera), jpeg.toByteArray(), 400, 300);
        loadingIntent = shadowOf(camera).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loadingIntent.getComponent().getClassName());
        return Robolectric.buildActivity(LoadingActivity.class, loadingIntent).setup().get();
    }

    @Test
    public void boardPictureIsCroppedUploadedAndAnnounced() throws Exception {
        // The server accepts this bucket name; the next test uses another name, so the upload is
        // refused.
        try (S3Server s3 = new S3Server("belsafen-tournament")) {
            useStandIn(s3);
            Activity loading = photographBoard();
            assertEquals("第3轮", ((TextView) camera.findViewById(R.id.camera_title)).getText().toString());
            assertEquals("Lee", ((TextView) camera.findViewById(R.id.camera_umpire)).getText().toString());
            assertEquals("Open", ((TextView) camera.findViewById(R.id.camera_group)).getText().toString());

            String key = "shudi/" + WebFragment.IMG_URL;
            // Waits for the userStateFromAndroid call, which the page gets only after the upload
            // completes, so the object is stored by then.
            await(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:userStateFromAndroid"));
            byte[] stored = s3.object(key);
            Bitmap square = BitmapFactory.decodeByteArray(stored, 0, stored.length);
            CameraView preview = camera.findViewById(R.id.camera);
            // The crop keeps scale times the picture's shorter side: for the 400×300 picture, a
            // scale of 0.8 gives a 240×240 square, truncated as (int)(300 * scale).
            double scale = (double) camera.findViewById(R.id.guide).getWidth()
                    / Math.min(preview.getWidth(), preview.getHeight());
            assertEquals(scale, loadingIntent.getDoubleExtra("scale", 0), 1e-9);
            assertEquals((int) (300 * scale), square.getWidth());
            assertEquals((int) (300 * scale), square.getHeight());
            // The digits after the last underscore of the image name are the time stamp the page
            // must receive.
            String ts = WebFragment.IMG_URL.replaceAll(".*_(\\d+)\\.png", "$1");
            assertEquals("javascript:userStateFromAndroid('{ \"timeStmp\":\"" + ts + "\"}')",
                    shadowOf(webView).getLastLoadedUrl());

            // closeLoading must finish both screens, through CameraActivity's CloseLoadingEvent
            // subscriber.
            BridgeTest.call(webView, "closeLoading", "{}");
            assertTrue(loading.isFinishing());
            assertTrue(camera.isFinishing());
        }
    }

    @Test
    public void refusedUploadClosesTheLoadingScreenUnannounced() throws Exception {
        try (S3Server s3 = new S3Server("another-bucket")) {
            useStandIn(s3);
            Activity loading = photographBoard();
            // Waits for a FAILED upload instead of a page call, since a refused upload sends
            // nothing to the page; the static transferUtility may still be null, hence the check.
            await(() -> LoadingActivity.transferUtility != null && LoadingActivity.transferUtility
                    .getTransfersWithType(TransferType.UPLOAD).stream()
                    .anyMatch((TransferObserver o) -> o.getState() == TransferState.FAILED));
            // Shows that the failure came from the server refusing, not from a request that never
            // left.
            assertTrue(s3.requests() > 0);
            assertFalse(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:userStateFromAndroid"));
            assertTrue(loading.isFinishing());
            assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        }
    }
}
