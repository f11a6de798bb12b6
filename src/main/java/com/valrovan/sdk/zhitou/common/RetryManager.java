/*
 * Runs named repeating jobs, each on its own java.util.Timer kept in a map by name. start replaces
 * any job already under that name. It then calls the Scheduler every interval milliseconds,
 * starting one interval after the call, for runTimes calls. cancel stops and forgets one job, and
 * destroy stops them all.
 */
package com.valrovan.sdk.zhitou.common;

import com.valrovan.sdk.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 重试任务管理
 */
public class RetryManager {
    private static RetryManager INSTANCE;
    /**
     * The field is static but filled by the constructor; start makes it again after destroy sets
     * it to null.
     */
    private static HashMap<String, Timer> mTimerMap;
    private static final String TAG = RetryManager.class.getSimpleName();

    private RetryManager() {
        mTimerMap = new HashMap<>();
    }

    public static RetryManager getInstance() {
        if (INSTANCE == null) {
            synchronized (RetryManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RetryManager();
                }
            }
        }
        return INSTANCE;
    }

    public void start(final String name, final long interval, final int runTimes, final Scheduler scheduler) {
        LogUtil.d(TAG, "start: " + name);
        if (mTimerMap == null) {
            mTimerMap = new HashMap<>();
        }
        // Cancelling first keeps one timer per name. Without it, put would drop the old timer from
        // the map while it kept firing.
        if (mTimerMap.containsKey(name)) {
            cancel(name);
        }
        final Timer timer = new Timer();
        mTimerMap.put(name, timer);
        timer.schedule(new TimerTask() {

            int count = 0;

            @Override
            public void run() {
                // With runTimes 3 and interval 30000, schedule runs at 30, 60 and 90 seconds, and
                // the fourth tick at 120 seconds stops the timer. Its map entry stays until cancel
                // or destroy.
                if (count < runTimes) {
                    LogUtil.d(TAG, name + " is schedule");
                    scheduler.schedule();
                } else {
                    timer.cancel();
                }
                count++;
            }
        }, interval, interval);

    }

    public void cancel(String name) {
        if (mTimerMap == null) return;
        Timer timer = mTimerMap.get(name);
        if (timer != null) {
            timer.cancel();
        }
        LogUtil.d(TAG, "cancel: " + name);
        mTimerMap.remove(name);
    }

    public void destroy() {
        if (mTimerMap == null) return;
        LogUtil.d(TAG, "destroy all.");
        Iterator<Map.Entry<String, Timer>> iterator = mTimerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Timer> item = iterator.next();
            item.getValue().cancel();
            // Removing through the iterator avoids a ConcurrentModificationException while the map
            // is being walked.
            iterator.remove();
        }
        // After this, cancel and destroy return at once until start makes a new map.
        mTimerMap = null;
    }

    public interface Scheduler {
        void schedule();
    }
}
