package com.valrovan.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
        setFinishOnTouchOutside(false);
        final String url = getIntent().getStringExtra(EXTRA_URL);
        String version = getIntent().getStringExtra(EXTRA_VERSION);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(20);
        root.setPadding(pad, pad, pad, pad);
        root.setBackground(shape(Color.WHITE, dp(8)));

        TextView title = new TextView(this);
        title.setText(TextUtils.isEmpty(version) ? "发现新版本" : "发现新版本 " + version);
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(this);
        TextView desc = new TextView(this);
        desc.setText(getIntent().getStringExtra(EXTRA_DESC));
        desc.setTextColor(0xFF555555);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        scroll.addView(desc);
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        scrollLp.topMargin = dp(12);
        root.addView(scroll, scrollLp);

        Button update = new Button(this);
        update.setText("立即更新");
        update.setTextColor(Color.WHITE);
        update.setBackground(shape(0xFF2F80ED, dp(4)));
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(url);
            }
        });
        LinearLayout.LayoutParams updateLp = new LinearLayout.LayoutParams(dp(140), dp(40));
        updateLp.topMargin = dp(16);
        root.addView(update, updateLp);

        setContentView(root, new ViewGroup.LayoutParams(dp(300), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void openUrl(String url) {
        LogUtil.d(TAG, "open update url:" + url);
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "下载地址为空", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到可打开下载地址的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private GradientDrawable shape(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
