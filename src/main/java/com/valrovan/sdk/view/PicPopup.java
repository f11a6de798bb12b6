/*
 * Shows an image from a URL in a Dialog with a corner close button, and reports a single close
 * event to its BehaviorCallback. show builds the view, schedules a timeout on the main-thread
 * Handler, and downloads the picture on a background thread whose result is posted back to the
 * main thread. Every ending path goes through close, which uses mClosed to fire the callback once
 * and removes the pending timeout: close button, image tap, back key, timeout, failed download and
 * dismiss(). An instance shows at most once, because mDialog is never cleared.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.ResourcesUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片弹窗:图片从地址加载,右上角关闭按钮,点图片为点击;展示超过 SHOW_TIME_MS 自动关闭
 */
public class PicPopup {

    private static final String TAG = PicPopup.class.getSimpleName();
    // 展示时长,到时自动关闭(回调 isOutOfTime)
    private static final long SHOW_TIME_MS = 15000;
    /**
     * Connect and read timeout for the image download, 10 s each.
     */
    private static final int TIMEOUT_MS = 10000;

    private final Activity mActivity;
    private final String mCloseType;
    private final String mPicUrl;
    private final BehaviorCallback mCallback;
    /**
     * Main-looper handler that runs the timeout and delivers the downloaded bitmap on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Dialog mDialog;
    private ImageView mImageView;
    /**
     * Set once by close. After that, taps, late downloads and further close calls do nothing.
     */
    private boolean mClosed;

    public interface BehaviorCallback {
        void close(boolean isUserClose, boolean isOutOfTime);

        void click();
    }

    /**
     * Fires SHOW_TIME_MS after show and reports a non-user, timed-out close.
     */
    private final Runnable mOutOfTime = new Runnable() {
        @Override
        public void run() {
            close(false, true);
        }
    };

    public PicPopup(Activity activity, String closeType, String picUrl, BehaviorCallback callback) {
        mActivity = activity;
        mCloseType = closeType;
        mPicUrl = picUrl;
        mCallback = callback;
    }

    public void show() {
        // Skips a finishing Activity, and also any second call on the same instance, because
        // mDialog stays non-null.
        if (mActivity == null || mActivity.isFinishing() || mDialog != null) {
            return;
        }
        LogUtil.d(TAG, "show closeType:" + mCloseType + " pic:" + mPicUrl);
        mDialog = new Dialog(mActivity, ResourcesUtil.get().getStyle("MyDialogStyle"));
        mDialog.setCancelable(true);
        // The back key may close the dialog, but outside taps may not.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(buildView());
        // 返回键等其他方式关闭的,按非用户关闭回调
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // When close itself dismissed the dialog, mClosed is already true, so this call
                // returns without a second callback.
                close(false, false);
            }
        });
        mDialog.show();
        // The timeout counts from when the dialog appears, not from when the image finishes
        // loading.
        mHandler.postDelayed(mOutOfTime, SHOW_TIME_MS);
        loadPicture();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        close(false, false);
    }

    private View buildView() {
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        // Width is 80% of the shorter screen side, so it fits in either orientation. Example: a
        // 1080x2400 screen gives 864 px wide, a minimum height of 648 px and a maximum height of
        // 1920 px.
        int width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8f);

        FrameLayout root = new FrameLayout(mActivity);
        mImageView = new ImageView(mActivity);
        mImageView.setAdjustViewBounds(true);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setMinimumHeight(width * 3 / 4);
        mImageView.setMaxHeight((int) (Math.max(dm.widthPixels, dm.heightPixels) * 0.8f));
        mImageView.setBackgroundColor(0xFFDDDDDD);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap after closing is ignored. Otherwise click is reported before close(true,
                // false), so the callback sees the click first.
                if (mClosed) {
                    return;
                }
                mCallback.click();
                close(true, false);
            }
        });
        root.addView(mImageView, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView closeBtn = closeButton(mActivity, 18, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true, false);
            }
        });
        // The close button is a 32 dp square inset 6 dp from the top and end edges.
        int size = AndroidUtil.dp(mActivity, 32);
        int margin = AndroidUtil.dp(mActivity, 6);
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        closeLp.setMargins(0, margin, margin, 0);
        root.addView(closeBtn, closeLp);
        return root;
    }

    private void loadPicture() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; download returns null on any error.
                final Bitmap bitmap = download(mPicUrl);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The popup may have closed while the image was downloading; the bitmap is
                        // then dropped.
                        if (mClosed) {
                            return;
                        }
                        if (bitmap == null) {
                            // 图片加载失败,弹窗没有内容可看,直接关闭
                            close(false, false);
                        } else {
                            mImageView.setBackgroundColor(Color.TRANSPARENT);
                            mImageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap download(String picUrl) {
        HttpURLConnection conn = null;
        try {
            // The cast expects an http or https URL. Any other scheme, or a malformed URL, ends in
            // the catch and returns null.
            conn = (HttpURLConnection) new URL(picUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            InputStream in = conn.getInputStream();
            try {
                // decodeStream returns null for data that is not an image, which the caller treats
                // as a failed load.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "load picture failed:" + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 只回调一次
     */
    private void close(boolean isUserClose, boolean isOutOfTime) {
        // Returns early before show, when there is no dialog, and on any repeat call.
        if (mClosed || mDialog == null) {
            return;
        }
        mClosed = true;
        mHandler.removeCallbacks(mOutOfTime);
        // Dismissing triggers the OnDismissListener, which re-enters close and stops at the
        // mClosed check.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        LogUtil.d(TAG, "close isUserClose:" + isUserClose + " isOutOfTime:" + isOutOfTime);
        mCallback.close(isUserClose, isOutOfTime);
    }

    /**
     * 圆形半透明的关闭按钮(×),网页页面也用它
     */
    public static TextView closeButton(Context context, int textSizeSp, View.OnClickListener listener) {
        // A white × centred on a 60%-opacity black oval. The caller sets its size through layout
        // params.
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        close.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(0x99000000);
        close.setBackground(bg);
        close.setOnClickListener(listener);
        return close;
    }
}
