package com.valrovan.sdk.jsbridge.filechoose;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.valrovan.sdk.util.LogUtil;

/**
 * 网页选择文件：通过游戏的 Activity 打开系统文件选择，结果在 onActivityResult 交给网页
 */
public class ChooseFileManager {

    private static final String TAG = "ChooseFileManager";

    public static final int REQUEST_CODE_CHOOSE_FILE = 0x4C46;

    private final Activity mActivity;

    private ValueCallback<Uri[]> mFilePathCallback;

    public ChooseFileManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * For WebChromeClient.onShowFileChooser: true when the chooser was started (the callback then
     * hears once), false when it could not be (the callback is not called). params may be null.
     */
    public boolean openChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        if (mFilePathCallback != null) {
            // An earlier request still waiting is answered as cancelled.
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (params != null) {
            String[] types = params.getAcceptTypes();
            if (types != null && types.length == 1 && types[0] != null && !types[0].trim().isEmpty()) {
                intent.setType(types[0].trim());
            } else if (types != null && types.length > 1) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
            }
            if (params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        try {
            mActivity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_CHOOSE_FILE);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no file chooser: " + e.getMessage());
            return false;
        }
        mFilePathCallback = callback;
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CHOOSE_FILE || mFilePathCallback == null) {
            return;
        }
        Uri[] uris = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null && clip.getItemCount() > 0) {
                uris = new Uri[clip.getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = clip.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                uris = new Uri[]{data.getData()};
            }
        }
        ValueCallback<Uri[]> callback = mFilePathCallback;
        mFilePathCallback = null;
        callback.onReceiveValue(uris);
    }
}
