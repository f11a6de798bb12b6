/*
 * Counts online time in whole seconds on a background thread and hands each finished interval to a
 * TimeoutListener on the main thread. At most one task is held in sTask, and start, pause, resume,
 * exit and isRunning read or swap it under sLock. start creates and runs a fresh task when none is
 * live; otherwise it only rebinds the listener and Activity of the running one. pause and resume
 * flip a flag that the counting loop reads once per second. exit marks the task logged out and
 * cancels it, so the loop stops and no further callbacks fire.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.os.AsyncTask;

import com.valrovan.sdk.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 在线时长异步任务
 */
public class OnlineTimeTask extends AsyncTask<Long, Long, Long> {
	private static final String TAG = "OnlineTimeTask";

	/** 单例锁 */
	private static final Object sLock = new Object();

	/** 全局唯一实例 */
	private static volatile OnlineTimeTask sTask;

	/** 是否在后台 */
	private final AtomicBoolean mInBackground = new AtomicBoolean(false);

	/** 是否已登出 */
	private final AtomicBoolean mIsLogout = new AtomicBoolean(false);

	/** 当前Activity引用（弱引用避免内存泄漏） */
	private final AtomicReference<WeakReference<Activity>> mActivityRef = new AtomicReference<>();

	/** 监听器引用 */
	private final AtomicReference<TimeoutListener> mListener = new AtomicReference<>();

	/** 上报间隔（秒） */
	private volatile long mUploadInterval;

	/**
	 * 私有构造方法
	 */
	private OnlineTimeTask() {
	}

	/**
	 * 启动任务，如果已运行则更新回调，如果已结束则重新启动
	 *
	 * @param activity       当前Activity
	 * @param uploadInterval 上报间隔（秒）
	 * @param listener       监听器
	 * @return 是否成功（新建任务或更新已有任务时为true，启动失败时为false）
	 */
	public static boolean start(Activity activity, long uploadInterval, TimeoutListener listener) {
		if (activity == null) {
			LogUtil.Info.w(TAG, "start failed: activity is null");
			return false;
		}
		// A zero or negative interval is rejected before any task exists; for example, 0 returns
		// false and leaves sTask untouched.
		if (uploadInterval <= 0) {
			LogUtil.Info.w(TAG, "start failed: uploadInterval must be positive, got " + uploadInterval);
			return false;
		}

		// A finished or logged-out task cannot be reused, because an AsyncTask can only be
		// executed once, so a new instance replaces it.
		synchronized (sLock) {
			// 如果当前没有任务 或 已结束 或 已登出，创建新任务
			if (sTask == null || sTask.getStatus() == AsyncTask.Status.FINISHED || sTask.mIsLogout.get()) {
				OnlineTimeTask task = new OnlineTimeTask();
				task.mInBackground.set(false);
				task.mIsLogout.set(false);
				task.mListener.set(listener);
				task.mActivityRef.set(new WeakReference<>(activity));
				try {
					// 回调启动时的时间
					if (listener != null) {
						try {
							// Reports 1 to the listener right away on the calling thread, before
							// the background loop starts; a listener that throws does not stop the
							// start.
							listener.uploadTime(1);
						} catch (Exception e) {
							LogUtil.Info.e(TAG,"listener callback error in start" + e.getMessage());
						}
					}
					// 使用线程池执行，避免阻塞其他 AsyncTask
					task.executeOnExecutor(THREAD_POOL_EXECUTOR, uploadInterval);
					// sTask is set only after executeOnExecutor returns, so a throw from it leaves
					// sTask null and start returns false.
					sTask = task;
					LogUtil.Info.i(TAG,"task started with interval=" + uploadInterval + "s");
					return true;
				} catch (Exception e) {
					sTask = null;
					LogUtil.Info.e(TAG,"failed to start task" + e.getMessage());
					return false;
				}
			} else {
				// 已有任务在运行，更新监听器和Activity引用
				sTask.mListener.set(listener);
				// For a live task the uploadInterval argument is ignored, and the task keeps the
				// interval it was started with.
				sTask.mActivityRef.set(new WeakReference<>(activity));
				LogUtil.Info.i(TAG,"updated listener for existing task");
				return true;
			}
		}
	}

	/**
	 * 暂停计时
	 */
	public static void pause() {
		synchronized (sLock) {
			OnlineTimeTask task = sTask;
			if (task != null) {
				// Only sets a flag: the background loop keeps sleeping but stops adding seconds,
				// so paused time is not counted.
				task.mInBackground.set(true);
				LogUtil.Info.i(TAG,"task paused");
			}
		}
	}

	/**
	 * 恢复计时
	 */
	public static void resume() {
		synchronized (sLock) {
			OnlineTimeTask task = sTask;
			if (task != null) {
				task.mInBackground.set(false);
				LogUtil.Info.i(TAG,"task resumed");
			}
		}
	}

	/**
	 * 退出登录，停止任务并清理状态
	 */
	public static void exit() {
		synchronized (sLock) {
			// 先清除所有监听器
			OnlineTimeManager.getInstance().clearListeners();
			OnlineTimeTask task = sTask;
			if (task != null) {
				// The logout flag is set before cancel so the loop exits at its next check even
				// without an interrupt, and onPostExecute skips its callback.
				task.mIsLogout.set(true);
				task.mListener.set(null);
				task.mActivityRef.set(null);
				if (task.getStatus() != AsyncTask.Status.FINISHED) {
					// cancel(true) interrupts the worker thread, so a pending Thread.sleep throws
					// and doInBackground returns early; AsyncTask then calls onCancelled instead
					// of onPostExecute.
					task.cancel(true);
				}
				LogUtil.Info.i(TAG,"task exited");
			}
			// Cleared even when no task existed, so the next start always builds a new task.
			sTask = null;
		}
	}

	/**
	 * 检查任务是否正在运行
	 */
	public static boolean isRunning() {
		synchronized (sLock) {
			OnlineTimeTask task = sTask;
			return task != null && task.getStatus() != AsyncTask.Status.FINISHED && !task.mIsLogout.get();
		}
	}

	/**
	 * 获取当前任务实例
	 */
	public static OnlineTimeTask getCurrentTask() {
		// Read without sLock; sTask is volatile, so the latest assignment is seen, but it may
		// change right after.
		return sTask;
	}

	@Override
	protected void onPreExecute() {
		LogUtil.Info.i(TAG,"task preExecute");
	}

	@Override
	protected Long doInBackground(Long... params) {
		if (params == null || params.length == 0 || params[0] == null) {
			LogUtil.Info.e(TAG,"doInBackground: invalid params");
			return 0L;
		}

		mUploadInterval = params[0];

		if (mUploadInterval <= 0) {
			LogUtil.Info.e(TAG,"doInBackground: invalid interval=" + mUploadInterval);
			return 0L;
		}

		// Each outer pass is one upload cycle of mUploadInterval counted seconds. With an interval
		// of 60 and 10 seconds paused, a cycle takes about 70 seconds of wall time and still
		// publishes 60.
		while (!isCancelled() && !mIsLogout.get()) {
			long countdown = mUploadInterval;
			// 每个上报周期重新计时
			long totalTime = 0;

			while (countdown > 0 && !isCancelled() && !mIsLogout.get()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					LogUtil.Info.i(TAG,"task interrupted at totalTime=" + totalTime);
					return totalTime;
				}

				if (mIsLogout.get()) {
					return totalTime;
				}
				// A paused second skips both counters, so countdown only advances while in the
				// foreground.
				if (mInBackground.get()) {
					continue;
				}

				totalTime += 1L;
				countdown -= 1L;
			}

			if (isCancelled() || mIsLogout.get()) {
				LogUtil.Info.i(TAG,"task cancelled/logout at totalTime=" + totalTime);
				return totalTime;
			}
			// Reaching here means countdown hit zero, so the published value always equals
			// mUploadInterval.
			publishProgress(totalTime);
		}

		// Only reached when cancel or logout lands between a publish and the next loop check.
		return 0L;
	}

	@Override
	protected void onPostExecute(Long totalTime) {
		// 如果已登出，不执行回调
		if (mIsLogout.get()) {
			LogUtil.Info.i(TAG,"onPostExecute skipped, task already logout");
			return;
		}
		// Runs on the main thread only when doInBackground returned without a cancel, for example
		// the 0L from invalid params.
		TimeoutListener listener = mListener.get();
		if (listener != null && totalTime != null) {
			try {
				listener.uploadTime(totalTime);
			} catch (Exception e) {
				LogUtil.Info.e(TAG,"listener callback error in onPostExecute" + e.getMessage());
			}
		}
		// 任务正常完成，清除静态引用
		synchronized (sLock) {
			// Compared with this so that a newer task already installed by start is not cleared.
			if (sTask == this) {
				sTask = null;
			}
		}
		LogUtil.Info.i(TAG,"task completed, totalTime=" + totalTime);
	}

	@Override
	protected void onCancelled(Long result) {
		super.onCancelled(result);
		// Drops the listener and Activity so no later callback reaches them; the partial count in
		// result is only logged.
		mListener.set(null);
		mActivityRef.set(null);
		LogUtil.Info.i(TAG,"task cancelled with result=" + result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Also reached through super.onCancelled(result) above, because AsyncTask's default
		// onCancelled(Long) delegates to this method.
		mListener.set(null);
		mActivityRef.set(null);
		LogUtil.Info.i(TAG,"task cancelled");
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		if (values == null || values.length == 0 || values[0] == null) {
			return;
		}
		// The listener is read fresh on each publish, so a rebinding by start takes effect from
		// the next cycle.
		TimeoutListener listener = mListener.get();
		if (listener != null) {
			try {
				listener.uploadTime(values[0]);
			} catch (Exception e) {
				LogUtil.Info.e(TAG,"listener callback error in onProgressUpdate" + e.getMessage());
			}
		}
	}

	/**
	 * 获取当前Activity（可能为null）
	 */
	public Activity getActivity() {
		WeakReference<Activity> ref = mActivityRef.get();
		// Null when no Activity is bound, after exit or cancel, or once the Activity has been
		// garbage collected.
		return ref != null ? ref.get() : null;
	}

	/**
	 * 获取监听器（可能为null）
	 */
	public TimeoutListener getListener() {
		return mListener.get();
	}

	/**
	 * 是否在后台
	 */
	public boolean isInBackground() {
		return mInBackground.get();
	}

	/**
	 * 是否已登出
	 */
	public boolean isLogout() {
		return mIsLogout.get();
	}

	/**
	 * Receives elapsed seconds: 1 at start, then mUploadInterval for each completed cycle.
	 */
	public interface TimeoutListener {
		void uploadTime(long time);
	}
}
