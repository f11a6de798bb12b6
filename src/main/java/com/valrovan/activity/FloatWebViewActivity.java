package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.view.PicPopup;

/**
 * 网页页面(打开网页、绑定手机、红包页):页面里选文件走游戏页面的 ChooseFileManager
 */
public class FloatWebViewActivity extends Activity {

    private static final String TAG = FloatWebViewActivity.class.getSimpleName();
    private static final String EXTRA_URL = "url";

    private WebView mWebView;

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, FloatWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        LogUtil.d(TAG, "open url:" + url);

        FrameLayout root = new FrameLayout(this);
        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return RxUtil.get().getChooseManager().openChooser(filePathCallback);
            }
        });
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView close = PicPopup.closeButton(this, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int size = AndroidUtil.dp(this, 36);
        int margin = AndroidUtil.dp(this, 8);
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        closeLp.setMargins(0, margin, margin, 0);
        root.addView(close, closeLp);

        setContentView(root);
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        AndroidUtil.removeFromParent(mWebView);
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }
}
