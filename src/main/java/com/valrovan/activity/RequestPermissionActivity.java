package com.valrovan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.valrovan.sdk.util.LogUtil;

/**
 * 扫码页(无界面):先申请相机权限,再调起扫码应用,把扫到的文字以 scan_result 返回给调用方
 */
public class RequestPermissionActivity extends Activity {

    private static final String TAG = RequestPermissionActivity.class.getSimpleName();
    private static final int REQUEST_CAMERA = 0x3001;
    private static final int REQUEST_SCAN = 0x3002;
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时权限申请或扫码已在进行中,等它的结果即可
        if (savedInstanceState != null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            LogUtil.d(TAG, "camera permission denied");
            Toast.makeText(this, "扫码需要相机权限", Toast.LENGTH_SHORT).show();
            cancel();
        }
    }

    private void startScan() {
        Intent intent = new Intent(SCAN_ACTION);
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            startActivityForResult(intent, REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            LogUtil.d(TAG, "no scanner app");
            Toast.makeText(this, "未找到扫码应用", Toast.LENGTH_SHORT).show();
            cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            Intent result = new Intent();
            result.putExtra("scan_result", data.getStringExtra("SCAN_RESULT"));
            setResult(RESULT_OK, result);
            finish();
        } else {
            cancel();
        }
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
