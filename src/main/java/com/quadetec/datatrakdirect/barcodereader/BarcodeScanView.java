/*
 * The camera opens only after two independent events: startScan creating the camera source, and
 * the SurfaceView's surface existing. Whichever comes second calls startCamera, guarded by
 * bSurfaceReady and a null check. bDone lets only the first detection through. stopScan is then
 * posted to release the camera and the detector, and detaching the view from its window releases
 * them too.
 */
package com.quadetec.datatrakdirect.barcodereader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Camera preview that reads barcodes with the Play services vision detector. startScan builds the
 * detector and the camera; the preview starts once its surface exists. The first barcode read is
 * handed to the BarcodeReceived callback (on the detector's thread) and scanning stops.
 */
public class BarcodeScanView extends FrameLayout implements SurfaceHolder.Callback {

    private static final String TAG = "BarcodeScanView";

    public interface BarcodeReceived {
        void barcodeReceived(Barcode barcode);
    }

    private final SurfaceView surfaceView;
    private BarcodeDetector detector;
    private CameraSource cameraSource;
    private BarcodeReceived callBack;
    /**
     * bSurfaceReady follows the surface lifecycle; bDone is set and read on the detector's thread
     * so that only one barcode is reported per startScan.
     */
    private boolean bSurfaceReady, bDone;

    public BarcodeScanView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
    }

    public void setCallBack(BarcodeReceived callBack) {
        this.callBack = callBack;
    }

    public void startScan() {
        // Reset so that a restarted scan can report again.
        bDone = false;
        detector = new BarcodeDetector.Builder(getContext()).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> items = detections.getDetectedItems();
                // Frames that arrive after the first hit, or that hold nothing, are ignored.
                if (bDone || items.size() == 0) return;
                bDone = true;
                // When several barcodes are in view, valueAt(0) takes whichever comes first in the
                // array.
                if (callBack != null) callBack.barcodeReceived(items.valueAt(0));
                // Posted to the view's thread, so the camera and detector are released there and
                // not on the detector thread delivering this call.
                post(BarcodeScanView.this::stopScan);
            }
        });
        // Without the vision module (no Play services, or its download still pending) the detector
        // reads nothing; the preview still shows.
        if (!detector.isOperational()) {
            Log.w(TAG, "Barcode detector is not operational");
        }
        // The back camera, with autofocus, feeds frames to the detector at up to 15 per second.
        cameraSource = new CameraSource.Builder(getContext(), detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .setRequestedFps(15.0f)
                .build();
        // If the surface does not exist yet, surfaceCreated starts the camera later.
        if (bSurfaceReady) startCamera();
    }

    public void stopScan() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
        if (detector != null) {
            detector.release();
            detector = null;
        }
    }

    @SuppressLint("MissingPermission")
    private void startCamera() {
        // There is nothing to start before startScan or after stopScan.
        if (cameraSource == null) return;
        // Checked again here because surfaceCreated can call this whether or not the permission
        // has been granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "Camera permission not granted");
            return;
        }
        try {
            cameraSource.start(surfaceView.getHolder());
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        bSurfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        bSurfaceReady = false;
        // Uses stop, not release, so the source is kept and a later surfaceCreated can start it
        // again.
        if (cameraSource != null) cameraSource.stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the camera and detector even if the owner never calls stopScan.
        stopScan();
    }
}
