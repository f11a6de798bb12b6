/*
 * Drives the red-packet feature. Two requests through OkHttpAsyncTask ask whether the activity is
 * on for the app and whether the current role gets a packet; their answers set static
 * FusionSdkContext values and the page address kept here. When the role request says show, a
 * draggable floating button is added to the activity's content view, and a tap opens the page in
 * FloatWebViewActivity for the last kept activity. The singleton's activity, floating view and url
 * are shared by both requests, and destroy removes the view and drops the activity reference when
 * it is the kept one.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.RebateActResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.GameRoleBean;

import java.lang.ref.WeakReference;

/**
 * 红包活动：活动开关、角色红包资格、悬浮红包入口及红包页面
 */
public class RebateManger {

    private static final String TAG = RebateManger.class.getSimpleName();

    private static RebateManger INSTANCE;

    /**
     * Weak, so the singleton does not keep an activity alive; replaced by each successful reply
     * through keep.
     */
    private WeakReference<Activity> mActivity;

    /**
     * At most one floating view: addFloatView removes the old one before adding, and
     * removeRebateView nulls it.
     */
    private View mFloatView;

    /**
     * The red-packet page, from the latest answer that carried one.
     */
    private String mUrl = "";

    private RebateManger() {

    }

    public static synchronized RebateManger getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RebateManger();
        }
        return INSTANCE;
    }

    /**
     * Is the red-packet activity on for this app: sets FusionSdkContext.is_show_yf.
     */
    public void getFakeRedBateAct(final Activity activity, String appId) {
        OkHttpAsyncTask<RebateActResponse> task = new OkHttpAsyncTask<RebateActResponse>(new IResponse<RebateActResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(RebateActResponse response) {
                // Only is_show 1 turns the flag on; any other value, including a missing key read
                // as 0, turns it off.
                FusionSdkContext.is_show_yf = response.data.getIs_show() == 1;
                LogUtil.i(TAG, "getFakeRedBateAct.onComplete, is_show_yf = " + FusionSdkContext.is_show_yf);
                keep(activity, response);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                LogUtil.i(TAG, "getFakeRedBateAct.onError:" + e.getMessage());
            }
        }, RebateActResponse.class, activity, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createRebateOpenRequest(appId));
    }

    /**
     * The role's red-packet token: sets FusionSdkContext.rebate_tk and, when on, adds the floating
     * red-packet view to the activity.
     */
    public void getRebateAct(final Activity activity, GameRoleBean role) {
        OkHttpAsyncTask<RebateActResponse> task = new OkHttpAsyncTask<RebateActResponse>(new IResponse<RebateActResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(RebateActResponse response) {
                // Stored whether or not is_show is 1.
                FusionSdkContext.rebate_tk = response.data.getTk();
                keep(activity, response);
                // Any value other than 1 removes a view left from an earlier reply, so the button
                // follows the latest answer.
                if (response.data.getIs_show() == 1) {
                    addFloatView(activity);
                } else {
                    removeRebateView(activity);
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                LogUtil.i(TAG, "getRebateAct.onError:" + e.getMessage());
            }
        }, RebateActResponse.class, activity, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createRebateActRequest(role));
    }

    private void keep(Activity activity, RebateActResponse response) {
        // The activity of the latest reply replaces the one kept before.
        mActivity = new WeakReference<Activity>(activity);
        // An empty url keeps the previous page, so a reply without one does not erase a known
        // address.
        if (!StringUtils.isEmpty(response.data.getUrl())) {
            mUrl = response.data.getUrl();
        }
    }

    public View getReBateFloatView() {
        return mFloatView;
    }

    /**
     * Opens the red-packet page in FloatWebViewActivity.
     */
    public void showRedBate() {
        // Covers the case where no reply has yet brought a page, for example when only errors came
        // back.
        if (StringUtils.isEmpty(mUrl)) {
            LogUtil.e(TAG, "showRedBate: no red-packet page");
            return;
        }
        FloatWebViewActivity.start(mActivity.get(), mUrl);
    }

    private void addFloatView(final Activity activity) {
        // A finishing activity gets no view, since its window is going away.
        if (activity.isFinishing()) {
            return;
        }
        // Removing first keeps a single floating view even when several replies arrive.
        removeRebateView(activity);
        TextView view = new TextView(activity);
        view.setText("红包");
        view.setTextColor(Color.WHITE);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFE53935);
        background.setCornerRadius(AndroidUtil.dp(activity, 20));
        view.setBackground(background);
        int pad = AndroidUtil.dp(activity, 10);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRedBate();
            }
        });
        // The system touch slop tells a tap from a drag.
        view.setOnTouchListener(new DragListener(ViewConfiguration.get(activity).getScaledTouchSlop()));
        // Starts at the left edge, vertically centred, in android.R.id.content; dragging then
        // moves it by translation, not by these params.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, lp);
        mFloatView = view;
    }

    /**
     * Dragging moves the view inside its parent; a touch that does not move is a click.
     */
    private static class DragListener implements View.OnTouchListener {
        /**
         * mDownX and mDownY are the finger's raw screen position at ACTION_DOWN and mStartX and
         * mStartY the view's translation then; a move sets translation to start plus finger
         * offset.
         */
        private final int mSlop;
        private float mDownX, mDownY, mStartX, mStartY;
        private boolean mDragging;

        DragListener(int slop) {
            mSlop = slop;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mStartX = v.getTranslationX();
                    mStartY = v.getTranslationY();
                    mDragging = false;
                    // Returning true on down is needed to receive the following move and up
                    // events.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mDownX;
                    float dy = event.getRawY() - mDownY;
                    // The drag begins once the finger is farther than the slop from where it went
                    // down; slop 8 and a move of (6, 6) gives 8.49, which starts the drag.
                    if (!mDragging && Math.hypot(dx, dy) > mSlop) {
                        mDragging = true;
                    }
                    if (mDragging) {
                        v.setTranslationX(mStartX + dx);
                        v.setTranslationY(mStartY + dy);
                        // Clamped on every move, so the button cannot be dragged off the parent.
                        keepInScreen(v);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!mDragging) {
                        // performClick runs the click listener set in addFloatView, which calls
                        // showRedBate; this listener consumes every touch, so normal click
                        // detection never sees the gesture.
                        v.performClick();
                    }
                    return true;
                default:
                    // Other actions, such as ACTION_CANCEL, are not consumed and neither click nor
                    // move the view.
                    return false;
            }
        }
    }

    /**
     * Clamps the view's visual position, layout position plus translation, to between 0 and parent
     * size minus view size, and writes the result back as translation.
     */
    private static void keepInScreen(View v) {
        ViewParent parent = v.getParent();
        if (!(parent instanceof View)) {
            return;
        }
        int parentWidth = ((View) parent).getWidth();
        int parentHeight = ((View) parent).getHeight();
        // A parent not yet laid out reports size 0; clamping then would pin the view at 0, so it
        // is skipped.
        if (parentWidth <= 0 || parentHeight <= 0) {
            return;
        }
        // With parent width 1080, view width 120, left 0 and translation 1100: x = clamp(1100,
        // 960) = 960, so translation becomes 960.
        float x = clamp(v.getLeft() + v.getTranslationX(), parentWidth - v.getWidth());
        float y = clamp(v.getTop() + v.getTranslationY(), parentHeight - v.getHeight());
        v.setTranslationX(x - v.getLeft());
        v.setTranslationY(y - v.getTop());
    }

    private static float clamp(float value, int max) {
        // Math.max(0, max) covers a view bigger than its parent: the range shrinks to just 0.
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }

    /**
     * Keeps the floating view inside the screen now and again after the new layout.
     */
    public void onConfigurationChanged() {
        final View view = mFloatView;
        if (view == null) {
            return;
        }
        // The first pass uses the old sizes; the one-shot layout listener repeats it once the new
        // layout gives the new sizes.
        keepInScreen(view);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call so it runs once per configuration change instead of on
                // every later layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                keepInScreen(view);
            }
        });
    }

    public void removeRebateView(Activity activity) {
        // The activity argument is not used; the view is taken from whatever parent it has.
        AndroidUtil.removeFromParent(mFloatView);
        mFloatView = null;
    }

    public void destroy(Activity activity) {
        removeRebateView(activity);
        // Only the kept activity clears the reference, so destroying another activity leaves a
        // newer one in place.
        if (mActivity != null && mActivity.get() == activity) {
            mActivity = null;
        }
    }
}
