package com.valrovan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrovan.sdk.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 公告弹框(登录公告、充值公告):显示标题和内容,点关闭后回调一次并关闭页面
 */
public class FusionNoticeDialogActivity extends Activity {

    private static final String TAG = FusionNoticeDialogActivity.class.getSimpleName();
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_KEY = "listener_key";

    // 回调不能放进Intent,按编号存放交给页面;关闭时取出并移除,保证只回调一次
    private static final Map<Integer, OnNoticeListener> LISTENERS = new HashMap<>();
    private static int sNextKey;

    public interface OnNoticeListener {
        void onClose();
    }

    public static void showNoticeDialog(Context context, String title, String content, OnNoticeListener listener) {
        int key = ++sNextKey;
        if (listener != null) {
            LISTENERS.put(key, listener);
        }
        Intent intent = new Intent(context, FusionNoticeDialogActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(20);
        root.setPadding(pad, pad, pad, pad);
        root.setBackground(shape(Color.WHITE, dp(8)));

        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 内容过长时滚动,关闭按钮始终可见
        ScrollView scroll = new ScrollView(this);
        TextView content = new TextView(this);
        content.setText(getIntent().getStringExtra(EXTRA_CONTENT));
        content.setTextColor(0xFF555555);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        scroll.addView(content);
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        scrollLp.topMargin = dp(12);
        root.addView(scroll, scrollLp);

        Button close = new Button(this);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackground(shape(0xFF2F80ED, dp(4)));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(dp(120), dp(40));
        closeLp.topMargin = dp(16);
        root.addView(close, closeLp);

        setContentView(root, new ViewGroup.LayoutParams(dp(300), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        LogUtil.d(TAG, "notice closed");
        OnNoticeListener listener = LISTENERS.remove(getIntent().getIntExtra(EXTRA_KEY, 0));
        finish();
        if (listener != null) {
            listener.onClose();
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
