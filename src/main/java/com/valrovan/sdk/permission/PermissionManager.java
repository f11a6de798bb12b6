/*
 * Shows a text panel explaining a permission at the top of the game's screen and takes it away
 * again. The panel on screen is held in mDocsView. showPermissionDocsView builds it on the UI
 * thread after removing any earlier panel, and removePermissionDocsView and destroy detach it.
 * handlePermissionsResult only logs.
 */
package com.valrovan.sdk.permission;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;

/**
 * 权限管理：申请权限时在游戏画面上方显示权限说明，结果返回后移除
 */
public class PermissionManager {

    private static final String TAG = "PermissionManager";

    private static PermissionManager INSTANCE;

    /**
     * The panel that is currently attached, or null; only one is kept, so a second show replaces
     * the first.
     */
    private View mDocsView;

    public static synchronized PermissionManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PermissionManager();
        }
        return INSTANCE;
    }

    private PermissionManager() {

    }

    /**
     * Shows title and docs in a panel at the top of the game's content, replacing an earlier one.
     */
    public void showPermissionDocsView(final Activity activity, final String title, final String docs) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing first keeps at most one panel on screen when show is called twice.
                removePermissionDocsView();
                int pad = AndroidUtil.dp(activity, 12);
                LinearLayout panel = new LinearLayout(activity);
                panel.setOrientation(LinearLayout.VERTICAL);
                // White at 0xF2 alpha, nearly opaque, so the game barely shows through.
                panel.setBackgroundColor(0xF2FFFFFF);
                panel.setPadding(pad, pad, pad, pad);
                // Swallows touches so the game below does not react to taps on the panel.
                panel.setClickable(true);
                TextView titleView = new TextView(activity);
                titleView.setText(title);
                titleView.setTextColor(Color.BLACK);
                titleView.setTextSize(16);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                TextView docsView = new TextView(activity);
                docsView.setText(docs);
                docsView.setTextColor(Color.DKGRAY);
                docsView.setTextSize(14);
                panel.addView(titleView);
                panel.addView(docsView);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
                // Top-aligned, full width less 12dp at the sides and top. The panel goes into the
                // content FrameLayout, so a later setContentView by the game clears it.
                lp.setMargins(pad, pad, pad, 0);
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(panel, lp);
                mDocsView = panel;
            }
        });
    }

    public void removePermissionDocsView() {
        // Runs on the calling thread rather than through runOnUiThread, so it should be called on
        // the main thread.
        AndroidUtil.removeFromParent(mDocsView);
        mDocsView = null;
    }

    /**
     * The SDK starts no permission request of its own here, so a result only ends the docs view's
     * purpose; it is logged.
     */
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.i(TAG, "handlePermissionsResult " + requestCode);
    }

    public void destroy() {
        removePermissionDocsView();
    }
}
