/*
 * Bridges a web page's file request to the system picker. openChooser starts the picker from the
 * held Activity and stores the page's callback; onActivityResult, which the Activity must forward,
 * hands the picked Uri back and forgets the callback. Only one callback is held at a time.
 */
package com.valrovan.sdk.jsbridge.filechoose;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.valrovan.sdk.util.LogUtil;

/**
 * 网页选择文件：通过游戏的 Activity 打开系统文件选择，结果在 onActivityResult 交给网页
 */
public class ChooseFileManager {

    private static final String TAG = "ChooseFileManager";

    public static final int REQUEST_CODE_CHOOSE_FILE = 0x4C46;

    private final Activity mActivity;

    /**
     * Holds the page's callback between openChooser and the matching result.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public ChooseFileManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * For WebChromeClient.onShowFileChooser: true when the chooser was started (the callback then
     * hears once), false when it could not be (the callback is not called).
     */
    public boolean openChooser(ValueCallback<Uri[]> callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            mActivity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_CHOOSE_FILE);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no file chooser: " + e.getMessage());
            return false;
        }
        // Stored only after the picker has started, so a failed start leaves any earlier callback
        // in place.
        mFilePathCallback = callback;
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to other screens; a null callback means nothing is waiting,
        // for example a second result for the same request.
        if (requestCode != REQUEST_CODE_CHOOSE_FILE || mFilePathCallback == null) {
            return;
        }
        Uri[] uris = null;
        // Only a single picked file is returned; a cancel or an empty result sends null.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            uris = new Uri[]{data.getData()};
        }
        // Cleared before calling back, so a callback that reopens the chooser keeps its new
        // callback.
        ValueCallback<Uri[]> callback = mFilePathCallback;
        mFilePathCallback = null;
        callback.onReceiveValue(uris);
    }
}
