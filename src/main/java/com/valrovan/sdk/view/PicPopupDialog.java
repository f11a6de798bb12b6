/*
 * Adapts one PicPopupResponse to PicPopup and turns its callbacks into close and jump events
 * tagged with the rule's close type and rule id. A tap opens data.getUrl() only when is_jump is 1
 * and the URL is non-empty. After a successful open, mJumped marks the close that follows as not a
 * user click.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.text.TextUtils;

import com.valrovan.sdk.dto.PicPopupResponse;
import com.valrovan.sdk.util.AndroidUtil;

/**
 * 单条图片弹窗(旧接口):用 PicPopup 展示,点图片且 is_jump 为 1 时打开跳转地址
 */
public class PicPopupDialog {

    private final PicPopup mPicPopup;
    /**
     * Set only after openUrl succeeds, and read when PicPopup reports the close that follows the
     * click.
     */
    private boolean mJumped;

    public interface BehaviorCallback {
        void close(String pushCloseType, String ruleId, boolean userClick);

        void jump(String pushCloseType, String ruleId);
    }

    public PicPopupDialog(final Activity activity, PicPopupResponse response, final BehaviorCallback callback) {
        // response.data must be non-null; its fields are read again inside each callback.
        final PicPopupResponse.Data data = response.data;
        mPicPopup = new PicPopup(activity, data.getPush_close_type(), data.getPic_url(), new PicPopup.BehaviorCallback() {
            @Override
            public void close(boolean isUserClose, boolean isOutOfTime) {
                // 跳转后的关闭不算用户关闭(跳转已单独上报)
                callback.close(data.getPush_close_type(), data.getRule_id(), isUserClose && !mJumped);
            }

            @Override
            public void click() {
                // Returns when jumping is off, the URL is empty, or no app can open it. PicPopup
                // then still closes as a user close, and that close is reported with userClick
                // true.
                if (data.getIs_jump() != 1 || TextUtils.isEmpty(data.getUrl()) || !AndroidUtil.openUrl(activity, data.getUrl())) {
                    return;
                }
                mJumped = true;
                callback.jump(data.getPush_close_type(), data.getRule_id());
            }
        });
    }

    public void show() {
        mPicPopup.show();
    }
}
