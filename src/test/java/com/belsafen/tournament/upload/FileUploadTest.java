/*
 * Robolectric tests of FileUpload against a local RecognitionServer. Each test points FileUpload
 * at a URL through the system property tournament.upload.url or tournament.upload2.url, runs one
 * upload, and then reads two things: the listener's outcome and the bytes the server received. The
 * listener is set in the constructor and appends to one StringBuilder, so the exact-match
 * assertions expect one callback per upload. JUnit builds a new instance for each test, so the
 * builder starts empty. The properties are cleared after every test so that one test's URL cannot
 * reach the next.
 */
package com.belsafen.tournament.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RecognitionServer;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

    private final FileUpload upload = new FileUpload();
    private final StringBuilder outcome = new StringBuilder();

    public FileUploadTest() {
        upload.setOnFileUploadListener(new FileUpload.OnFileUploadListener() {
            @Override
            public void onFileUploadSuccess(String responseMsg) {
                outcome.append("success ").append(responseMsg);
            }

            @Override
            public void onFileUploadFail(String responseMsg) {
                outcome.append("fail ").append(responseMsg);
            }
        });
    }

    @After
    public void clearSettings() {
        System.clearProperty("tournament.upload.url");
        System.clearProperty("tournament.upload2.url");
    }

    @Test
    public void multipartUploadSendsPictureScaledTo650Wide() throws Exception {
        try (RecognitionServer server = new RecognitionServer()) {
            System.setProperty("tournament.upload.url", server.url("/img"));
            // The assertions right after this call rely on doFileUpload finishing its request and
            // calling the listener before it returns.
            upload.doFileUpload(Bitmap.createBitmap(1300, 400, Bitmap.Config.ARGB_8888), "board.jpg");
            byte[] body = server.lastBody();
            assertTrue(upload.isSuccess());
            // The server answers "received" followed by "PUT <length>". The expected text shows
            // that the listener gets only that last line, and so that this upload is sent with
            // PUT.
            assertEquals("success PUT " + body.length, outcome.toString());

            String text = new String(body, StandardCharsets.ISO_8859_1);
            // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets. The
            // picture starts after the blank line that ends the board.jpg part's headers, and it
            // ends before the closing "*****" boundary.
            int start = text.indexOf("\r\n\r\n", text.indexOf("filename=\"board.jpg\"")) + 4;
            int end = text.lastIndexOf("\r\n--*****--\r\n");
            Bitmap sent = BitmapFactory.decodeByteArray(body, start, end - start);
            // Scaling keeps the aspect ratio: for a 1300×400 picture, 400 × 650 / 1300 = 200.
            assertEquals(650, sent.getWidth());
            assertEquals(200, sent.getHeight());
        }
    }

    @Test
    public void refusedConnectionReportsFailure() throws Exception {
        int port;
        // Binding port 0 gets a free port. Closing the socket at once leaves nothing listening
        // there, so the upload's connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        System.setProperty("tournament.upload.url", "http://127.0.0.1:" + port + "/img");
        upload.doFileUpload(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), "board.jpg");
        assertFalse(upload.isSuccess());
        // The failure text must carry the connection error, which mentions "refused". The first
        // argument shows the outcome if this fails.
        assertTrue(outcome.toString(), outcome.toString().startsWith("fail ") && outcome.toString().contains("refused"));
    }

    @Test
    public void base64UploadSendsBoardFieldsAndPicture() throws Exception {
        try (RecognitionServer server = new RecognitionServer()) {
            System.setProperty("tournament.upload2.url", server.url("/all"));
            upload.doFileUpload2(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), "unused", "19", "g2", "3", "4");
            String body = new String(server.lastBody(), StandardCharsets.UTF_8);
            assertEquals("success POST " + server.lastBody().length, outcome.toString());
            // boardNum "19" must go out as an unquoted number, while the other three values go out
            // in single quotes.
            assertTrue(body, body.contains("\"boardNum\":19,\"raceSubGroupId\":'g2',\"roundNumber\":'3',\"boardNumber\":'4'"));
            // 11 is the length of "picture":' so start points at the first Base64 character, and
            // the value ends at the next single quote.
            int start = body.indexOf("\"picture\":'") + 11;
            byte[] jpeg = Base64.decode(body.substring(start, body.indexOf('\'', start)), Base64.DEFAULT);
            Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // The 300-pixel width arrives unchanged, so this upload does not rescale the picture.
            assertEquals(300, sent.getWidth());
        }
    }
}
