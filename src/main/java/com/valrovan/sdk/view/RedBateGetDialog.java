package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovan.sdk.logic.RebateManger;
import com.valrovan.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包可领取提示框:显示奖励说明,点领取打开红包页面
 */
public class RedBateGetDialog extends Dialog {

    private static final String TAG = RedBateGetDialog.class.getSimpleName();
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
        float density = getContext().getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (20 * density);
        root.setPadding(pad, pad, pad, pad);
        root.setBackground(shape(Color.WHITE, 8 * density));

        TextView desc = new TextView(getContext());
        desc.setText(mDesc);
        desc.setTextColor(0xFF333333);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        desc.setGravity(Gravity.CENTER);
        root.addView(desc, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button claim = new Button(getContext());
        claim.setText("领取");
        claim.setTextColor(Color.WHITE);
        claim.setBackground(shape(0xFFE53935, 4 * density));
        claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "claim tk:" + mTk + " type:" + mType);
                RebateManger.getInstance().showRedBate();
                dismiss();
            }
        });
        LinearLayout.LayoutParams claimLp = new LinearLayout.LayoutParams((int) (120 * density), (int) (40 * density));
        claimLp.topMargin = (int) (16 * density);
        root.addView(claim, claimLp);

        setContentView(root, new ViewGroup.LayoutParams((int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
