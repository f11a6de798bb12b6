package com.valrovan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
        LISTENERS.put(key, listener);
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
        DialogPanel.show(this, getIntent().getStringExtra(EXTRA_TITLE), getIntent().getStringExtra(EXTRA_CONTENT), "关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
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
}
