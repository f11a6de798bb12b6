package com.valrovan.sdk.tracecheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/**
 * 接入追踪检测：打开时记录研发与统计SDK的调用（有上限），悬浮球可查看记录
 */
public class LNTraceCheckSDK {

    private static final String TAG = "LNTraceCheckSDK";

    /**
     * Only the newest entries are kept; the oldest is dropped when the limit is reached.
     */
    public static final int MAX_ENTRIES = 200;

    private static volatile boolean sIsOn = false;

    private static final ArrayDeque<String> sEntries = new ArrayDeque<String>();

    private static WeakReference<View> sFloatBall;

    private static AlertDialog sDialog;

    public static void setOn(boolean on) {
        sIsOn = on;
    }

    /**
     * context may be null; it is not needed to keep the entry.
     */
    public static void addTraceInfo(Context context, TraceType type, String name, String info) {
        if (!sIsOn) {
            return;
        }
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        String entry = time + " [" + type + "] " + name + ": " + info;
        LogUtil.d(TAG, entry);
        synchronized (sEntries) {
            if (sEntries.size() >= MAX_ENTRIES) {
                sEntries.removeFirst();
            }
            sEntries.addLast(entry);
        }
    }

    /**
     * The kept entries, oldest first, one a line; "" when none.
     */
    public static String getTraceInfo() {
        StringBuilder sb = new StringBuilder();
        synchronized (sEntries) {
            for (String entry : sEntries) {
                sb.append(entry).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Adds a small button over the game's content while the check is on; a tap lists the entries.
     */
    public static void showFloatBallView(final Activity activity) {
        if (!sIsOn) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeFloatBall();
                TextView ball = new TextView(activity);
                ball.setText("Trace");
                ball.setTextColor(Color.WHITE);
                ball.setBackgroundColor(0xAA333333);
                int pad = AndroidUtil.dp(activity, 8);
                ball.setPadding(pad, pad, pad, pad);
                ball.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTraceDialog(activity);
                    }
                });
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.END | Gravity.TOP);
                lp.topMargin = AndroidUtil.dp(activity, 48);
                // On the decor view: the game's later setContentView clears the content view.
                ((ViewGroup) activity.getWindow().getDecorView()).addView(ball, lp);
                sFloatBall = new WeakReference<View>(ball);
            }
        });
    }

    private static void showTraceDialog(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        String text = getTraceInfo();
        sDialog = new AlertDialog.Builder(activity)
                .setTitle(TAG)
                .setMessage(text.isEmpty() ? "无记录" : text)
                .setPositiveButton("关闭", null)
                .show();
    }

    private static void removeFloatBall() {
        AndroidUtil.removeFromParent(sFloatBall == null ? null : sFloatBall.get());
        sFloatBall = null;
    }

    /**
     * Removes the button and its dialog and forgets the entries. Call it on the main thread.
     */
    public static void destroy() {
        removeFloatBall();
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = null;
        synchronized (sEntries) {
            sEntries.clear();
        }
    }
}
