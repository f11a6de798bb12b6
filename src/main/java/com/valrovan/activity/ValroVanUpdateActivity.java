package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;

/**
 * 更新提示页:显示新版本号和更新说明,按钮用浏览器打开下载地址
 */
public class ValroVanUpdateActivity extends Activity {

    private static final String TAG = ValroVanUpdateActivity.class.getSimpleName();
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_VERSION = "version";
    private static final String EXTRA_DESC = "desc";

    public static void showUpdate(Activity activity, String url, String version, String desc) {
        Intent intent = new Intent(activity, ValroVanUpdateActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_VERSION, version);
        intent.putExtra(EXTRA_DESC, desc);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = getIntent().getStringExtra(EXTRA_URL);
        String version = getIntent().getStringExtra(EXTRA_VERSION);
        DialogPanel.show(this, TextUtils.isEmpty(version) ? "发现新版本" : "发现新版本 " + version, getIntent().getStringExtra(EXTRA_DESC), "立即更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "open update url:" + url);
                AndroidUtil.openUrl(ValroVanUpdateActivity.this, url);
            }
        });
    }
}
