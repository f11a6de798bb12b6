/*
 * Uploads a player's online time to the server and relays the result to registered listeners,
 * allowing only one upload at a time. upload sets mIsUploading before the task starts, and the
 * task clears it when it completes, fails or is cancelled, so a call made while the flag is set
 * returns without sending anything. Listeners sit in a copy-on-write list, so they can be added or
 * removed from any thread, even during a callback, without disturbing an iteration in progress.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.os.AsyncTask;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class OnlineTimeManager {

    private static final int CONST_TYPE = 4;

    private final CopyOnWriteArrayList<IResponse<UploadOnlineResponse>> mListeners = new CopyOnWriteArrayList<>();
    private final AtomicBoolean mIsUploading = new AtomicBoolean(false);

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile OnlineTimeManager sInstance;

    private OnlineTimeManager() {
    }

    public static OnlineTimeManager getInstance() {
        if (sInstance == null) {
            synchronized (OnlineTimeManager.class) {
                if (sInstance == null) {
                    sInstance = new OnlineTimeManager();
                }
            }
        }
        return sInstance;
    }

    public void addListener(IResponse<UploadOnlineResponse> listener) {
        if (listener == null) return;
        // addIfAbsent keeps each listener once, so registering it twice still gives one callback
        // per event; null is ignored above.
        mListeners.addIfAbsent(listener);
    }

    public boolean removeListener(IResponse<UploadOnlineResponse> listener) {
        return mListeners.remove(listener);
    }

    public void clearListeners() {
        mListeners.clear();
    }

    /**
     * Returns silently, with no listener called, when context is null, init has not succeeded, or
     * another upload already holds the flag.
     */
    public void upload(Context context, String userId, String roleId, String serverId, long onlineTime) {

        if (context == null) return;
        if (!FusionSdkContext.isInitSucc()) return;
        // 同一时间只允许一个上传任务
        if (!mIsUploading.compareAndSet(false, true)) return;
        OkHttpAsyncTask<UploadOnlineResponse> task = new OkHttpAsyncTask<UploadOnlineResponse>(new IResponse<UploadOnlineResponse>()
        {
            @Override
            public void onStart() {
                // Each listener runs in its own try/catch so one that throws doesn't stop the rest
                // from hearing the event.
                for (IResponse<UploadOnlineResponse> listener : mListeners) {
                    try {
                        listener.onStart();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onComplete(UploadOnlineResponse ret) {
                // The flag is cleared before listeners run, so a listener may start the next
                // upload from inside onComplete.
                mIsUploading.set(false);
                for (IResponse<UploadOnlineResponse> listener : mListeners) {
                    try {
                        listener.onComplete(ret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                mIsUploading.set(false);
                notifyError(e);
            }
        }, UploadOnlineResponse.class, context, false) {
            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Clearing the flag here as well keeps a cancelled upload from leaving
                // mIsUploading set, which would make every later upload return early.
                mIsUploading.set(false);
            }
        };
        task.setCancelAble(false);
        if (task.getStatus() != AsyncTask.Status.RUNNING) {
            task.execute(NetMsgHandler.createUploadOnlineRequest(userId, roleId, serverId, onlineTime, CONST_TYPE));
        } else {
            mIsUploading.set(false);
        }
    }

    private void notifyError(ValroVanFusionException e) {
        for (IResponse<UploadOnlineResponse> listener : mListeners) {
            try {
                listener.onError(e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * True from the moment upload claims the flag until the task completes, fails or is cancelled.
     */
    public boolean isUploading() {
        return mIsUploading.get();
    }

}
