/*
 * Takes a picture handed over through a static weak reference and decodes it to a bitmap of at
 * most 2000 by 2000 pixels. It then crops a centred square sized by the intent's scale extra,
 * writes it as JPEG to the cache and starts an S3 upload. Control runs from onCreate to the bitmap
 * callback, then to uploadToS3, which initialises AWSMobileClient before uploadWithTransferUtility
 * reads its configuration and credentials. setPictureResult must be called before the activity
 * starts, and onDestroy clears the reference unless the activity is being recreated.
 */
package com.belsafen.tournament;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.PictureResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows a loading screen while the captured picture is cropped to a centred square, written as
 * JPEG to the cache and uploaded to S3. A completed upload is announced on the EventBus; a
 * failed one closes this screen with a toast.
 */
public class LoadingActivity extends AppCompatActivity {
    /**
     * Weak, so the activity holds no strong reference to the picture; if the picture has been
     * collected by the time onCreate reads it, the screen closes at once.
     */
    private static WeakReference<PictureResult> image;

    public static LoadingActivity LoadingActivityCtrl;
    static TransferUtility transferUtility;


    /**
     * Passing null clears the reference, which onCreate then treats like a collected picture.
     */
    public static void setPictureResult(@Nullable PictureResult pictureResult) {
        image = pictureResult != null ? new WeakReference<>(pictureResult) : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned on every creation, so it refers to the latest instance, including one recreated
        // after a configuration change.
        LoadingActivityCtrl = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        PictureResult result = image == null ? null : image.get();
        if (result == null){
            finish();
            return;
        }
        double scale = this.getIntent().getDoubleExtra("scale",0);
        // The bitmap arrives later in the callback, so cropping and upload happen after onCreate
        // returns, and the snapshot logging below may run first.
        result.toBitmap(2000, 2000, new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                uploadToS3(cropBitmap(bitmap,scale));

            }



        });

        if (result.isSnapshot()) {
            // Log the real size for debugging reason.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixel memory is allocated. The logged size comes
            // from getSize, with width and height swapped when the rotation is 90 or 270 so that
            // it reads as the upright picture.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(result.getData(), 0, result.getData().length, options);
            if (result.getRotation() % 180 != 0) {
                Log.e("PicturePreview", "The picture full size is " + result.getSize().getHeight() + "x" + result.getSize().getWidth());
            } else {
                Log.e("PicturePreview", "The picture full size is " + result.getSize().getWidth() + "x" + result.getSize().getHeight());
            }
        }
    }

    private void uploadToS3(Bitmap bitmap)
    {
        try
        {
            //Write file
            String filename = "test";
            // The fixed name means each upload overwrites the previous cache file;
            // FileOutputStream truncates it, so the result of createNewFile does not matter.
            File exampleFile = new File(LoadingActivity.this.getCacheDir(), filename);
            exampleFile.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Quality 100 is the top of the 0 to 100 JPEG range, and the whole encoded image is
            // held in memory before it is written.
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(exampleFile);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();


            // Must run before uploadWithTransferUtility, which reads the configuration and the
            // credentials provider from this same singleton.
            AWSMobileClient.getInstance().initialize(this).execute();

            uploadWithTransferUtility(exampleFile);



        } catch (Exception e) {
            // Any failure in writing, initialising or starting the upload lands here, where it is
            // logged, a toast is shown and the screen closes, so the user is not left waiting on
            // an upload that never started.
            Log.e("tag", "upload not started", e);
            Toast.makeText(this, "上传失败", Toast.LENGTH_LONG).show();
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // During a configuration change the activity is recreated and its new onCreate still needs
        // the picture, so the reference is kept; on a real exit it is dropped.
        if (this.isChangingConfigurations()) {
            // Do nothing
        } else {
            setPictureResult(null);
        }
    }

    /**
     * Takes a square whose side is scale times the shorter edge, centred on both axes. Example: a
     * 2000x1500 bitmap with scale 0.8 gives side 1200 at x 400, y 150. createBitmap needs a
     * positive side that fits inside the bitmap, so scale must be above 0 and at most 1.
     */
    public Bitmap cropBitmap(Bitmap original, double scale)
    {
        int width = original.getWidth();
        int height = original.getHeight();

        int newSize = width>=height? (int)(height*scale):(int)(width*scale); // square on the shorter side

        return Bitmap.createBitmap(original,
                (width - newSize) / 2,
                (height - newSize) / 2,
                newSize,
                newSize);
    }
    public void uploadWithTransferUtility(File file) {

        // Built with the application context rather than this activity, and rebuilt on every
        // upload.
        transferUtility =
                TransferUtility.builder()
                        .context(getApplicationContext())
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                        .build();
        Log.i("tag","pre upload----"+WebFragment.IMG_URL);
        // The object key is the shudi/ prefix plus WebFragment.IMG_URL, which must be set before
        // this runs. The two-argument upload takes the bucket from the AWS configuration.
        TransferObserver uploadObserver =
                transferUtility.upload("shudi/" + WebFragment.IMG_URL,
                        file);

        // Attach a listener to the observer to get state update and progress notifications
        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED is acted on; the event tells subscribers that the picture is in
                // place.
                if (TransferState.COMPLETED == state) {
                    // Handle a completed upload.
                    Log.i("tag","finish Uploaddddddd");
                    EventBus.getDefault().post(new CallJSForSudiEvent(1));
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Example: 512 of 2048 bytes gives 0.25, which is 25 percent; the float cast keeps
                // the division from truncating to 0.
                int percentDone = (int) ((float) bytesCurrent / bytesTotal * 100);

                Log.d("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                // The upload failed: the loading screen closes, back to the camera.
                Log.e("tag", "upload failed", ex);
                Toast.makeText(LoadingActivity.this, "上传失败", Toast.LENGTH_LONG).show();
                finish();
            }

        });
        // The transfer runs asynchronously, so this check and the byte counts below show the state
        // at the moment upload returns, not the final outcome.
        if ( TransferState.COMPLETED == uploadObserver.getState() ) {
            Log.i("tag","finish UploadBBBBBBBB");
        }


        Log.d("YourActivity", "Bytes Transferrred: " + uploadObserver.getBytesTransferred());
        Log.d("YourActivity", "Bytes Total: " + uploadObserver.getBytesTotal());
    }
}
