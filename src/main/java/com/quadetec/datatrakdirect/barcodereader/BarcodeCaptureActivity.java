package com.quadetec.datatrakdirect.barcodereader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Full-screen barcode scanner started for a result by the form's barcode field (request 102). The
 * first barcode read is returned as the "Value" extra with RESULT_OK, together with the "FldId"
 * extra it was started with. Back, or a denied camera permission, returns RESULT_CANCELED.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {

    private static final int RC_HANDLE_CAMERA_PERM = 2;
    private BarcodeScanView scanView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanView = new BarcodeScanView(this);
        setContentView(scanView);
        scanView.setCallBack(barcode -> runOnUiThread(() -> {
            Intent data = new Intent();
            data.putExtra("Value", barcode.displayValue);
            data.putExtra("FldId", getIntent().getIntExtra("FldId", -1));
            setResult(RESULT_OK, data);
            finish();
        }));

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scanView.startScan();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RC_HANDLE_CAMERA_PERM) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scanView.startScan();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanView != null) scanView.stopScan();
    }
}
