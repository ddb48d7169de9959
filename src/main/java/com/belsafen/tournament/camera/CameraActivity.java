/*
 * Reads the CameraBean from the JSON extra, shows its three texts, ties the preview to this
 * activity's lifecycle and takes a picture on each capture click. The picture result is handed to
 * LoadingActivity through a static setter before the intent starts it. The activity stays on the
 * default EventBus from onCreate to onDestroy, so a CloseLoadingEvent can finish the loading
 * screen and then this one.
 */
package com.belsafen.tournament.camera;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.belsafen.tournament.CameraBean;
import com.belsafen.tournament.CloseLoadingEvent;
import com.belsafen.tournament.LoadingActivity;
import com.belsafen.tournament.R;
import com.google.gson.Gson;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Photographs a board: the CameraBean of the "data" extra shows over the preview, and a picture
 * goes to LoadingActivity with the square guide's share of the preview as "scale".
 */
public class CameraActivity extends AppCompatActivity {

    private CameraView mCameraView;
    private View mGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Gson returns null for a null string, so a missing data extra makes the next line throw;
        // callers must always send it.
        CameraBean cameraBean = new Gson().fromJson(getIntent().getStringExtra("data"), CameraBean.class);
        ((TextView) findViewById(R.id.camera_title)).setText(cameraBean.getTitle());
        ((TextView) findViewById(R.id.camera_umpire)).setText(cameraBean.getUmpire());
        ((TextView) findViewById(R.id.camera_group)).setText(cameraBean.getGroup());
        mGuide = findViewById(R.id.guide);
        mCameraView = findViewById(R.id.camera);
        mCameraView.setLifecycleOwner(this);
        mCameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                Log.i("tag", "onPictureTaken");
                // The result travels through a static field rather than the intent, so it is set
                // before startActivity.
                LoadingActivity.setPictureResult(result);
                // Worked: a guide 900 px wide over a 1080×1920 preview gives 900 / 1080 ≈ 0.833 as
                // the scale.
                Intent intent = new Intent(CameraActivity.this, LoadingActivity.class);
                // LoadingActivity keeps this share of the picture's shorter side.
                intent.putExtra("scale", (double) mGuide.getWidth()
                        / Math.min(mCameraView.getWidth(), mCameraView.getHeight()));
                startActivity(intent);
            }
        });
        findViewById(R.id.capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraView.takePicture();
            }
        });
        // Registered until destroyed: the event comes while LoadingActivity covers this screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseLoadingEvent(CloseLoadingEvent event) {
        // The null check skips finishing the loading screen when the static reference is unset;
        // this screen finishes either way.
        if (LoadingActivity.LoadingActivityCtrl != null) {
            LoadingActivity.LoadingActivityCtrl.finish();
        }
        finish();
    }
}
