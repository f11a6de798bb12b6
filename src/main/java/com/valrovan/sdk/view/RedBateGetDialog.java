/*
 * Shows a reward description in a panel with one claim button; pressing it logs the token and
 * type, asks RebateManger to show the red-packet page, then dismisses this dialog. Dialogs
 * registered through redBateGetDialogList stay in a static list until disRedBateDialogs dismisses
 * each one still showing and empties the list.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.valrovan.activity.DialogPanel;
import com.valrovan.sdk.logic.RebateManger;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包可领取提示框:显示奖励说明,点领取打开红包页面
 */
public class RedBateGetDialog extends Dialog {

    private static final String TAG = RedBateGetDialog.class.getSimpleName();
    /**
     * Shared by all instances and kept until disRedBateDialogs runs; a dialog registered twice is
     * dismissed once, since isShowing is already false on its second pass.
     */
    private static final List<RedBateGetDialog> DIALOGS = new ArrayList<>();

    private final String mDesc;
    private final String mTk;
    private final String mType;

    public RedBateGetDialog(Activity activity, String desc, View floatView, String tk, String type, int style) {
        super(activity, style);
        mDesc = desc;
        mTk = tk;
        mType = type;
    }

    /**
     * 保存弹框,下次查询前由 disRedBateDialogs 统一关闭
     */
    public static void redBateGetDialogList(RedBateGetDialog dialog) {
        DIALOGS.add(dialog);
    }

    public static void disRedBateDialogs() {
        for (RedBateGetDialog dialog : DIALOGS) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        DIALOGS.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The description and the button label go to DialogPanel.build, and the resulting content
        // is set 280 dp wide with wrapped height.
        setContentView(DialogPanel.build(getContext(), mDesc, "", "领取", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "claim tk:" + mTk + " type:" + mType);
                RebateManger.getInstance().showRedBate();
                dismiss();
            }
        }), new ViewGroup.LayoutParams(AndroidUtil.dp(getContext(), 280), ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
