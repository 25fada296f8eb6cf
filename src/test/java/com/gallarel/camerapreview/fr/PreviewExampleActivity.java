package com.gallarel.camerapreview.fr;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Example host: an Activity that puts MxFRCameraPreview on screen, registers both callbacks,
 * starts the preview in onResume and stops it in onPause. It keeps what the callbacks hand it.
 * The intent extras "cameraAPIType" and "front" choose the camera API and the camera.
 */
public class PreviewExampleActivity extends Activity {

    MxFRCameraPreview mCameraPreview;

    // data of each preview frame, with {width, height, orientation, format, isFront ? 1 : 0}
    final List<byte[]> mFrames = new CopyOnWriteArrayList<>();
    final List<int[]> mFrameInfo = new CopyOnWriteArrayList<>();
    // data of each face, with {x, y, w, h, outputFaceDataType, faceRotX, faceRotY, faceRotZ, faceBlinkProb}
    final List<byte[]> mFaces = new CopyOnWriteArrayList<>();
    final List<int[]> mFaceInfo = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCameraPreview = new MxFRCameraPreview(this);
        // Without the extra, Camera2 is used.
        mCameraPreview.setCameraAPIType(getIntent().getIntExtra("cameraAPIType",
                MxFRCameraPreview.CAMERA_API_TYPE_CAMERA2));
        setContentView(mCameraPreview);

        mCameraPreview.registerCallback(new MxFRCameraPreview.MxCallback() {
            @Override
            public void onPreview(byte[] data, int width, int height, int orientation, int format, boolean isFront) {
                mFrames.add(data);
                mFrameInfo.add(new int[]{width, height, orientation, format, isFront ? 1 : 0});
            }
        });
        mCameraPreview.registerFDCallback(new MxFRCameraPreview.MxFDCallback() {
            @Override
            public void onFaceDetect(byte[] faceData, int x, int y, int w, int h, int outputFaceDataType,
                                     int faceRotX, int faceRotY, int faceRotZ, int faceBlinkProb) {
                mFaces.add(faceData);
                mFaceInfo.add(new int[]{x, y, w, h, outputFaceDataType, faceRotX, faceRotY, faceRotZ, faceBlinkProb});
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the extra, the back camera is used.
        mCameraPreview.startCameraPreview(getIntent().getBooleanExtra("front", false));
    }

    @Override
    protected void onPause() {
        // The preview is stopped before super.onPause runs.
        mCameraPreview.stopCameraPreview();
        super.onPause();
    }
}
