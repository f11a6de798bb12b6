/*
 * Static helpers that read device identifiers and environment flags, turn date and clock strings
 * into milliseconds, schedule a daily local notification through AlarmManager, hash the installed
 * package, and handle small view and URL tasks. Scheduling and delivery are split. setNotification
 * packs the title, content, date range and a hash-derived id into the broadcast Intent.
 * NotificationReceiver reads them back on each alarm and decides whether to notify, skip or
 * cancel. The device UUID and the package MD5 persist through PreferencesHelper, and the MD5 is
 * also mirrored in FusionSdkContext.lnSourceMd5.
 */
package com.valrovan.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.valrovan.sdk.common.FusionSdkContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

/**
 * 设备信息、时间转换、本地推送、界面小工具
 */
public class AndroidUtil {

    private static final String TAG = AndroidUtil.class.getSimpleName();

    /**
     * Paths checked by isDeviceRooted. The existence of any one of them, including the
     * Superuser.apk entry, counts as rooted.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/system/app/Superuser.apk"};

    /**
     * One day in milliseconds. It is the alarm repeat interval and also the step used to push a
     * passed first trigger to the next day.
     */
    private static final long DAY_MS = AlarmManager.INTERVAL_DAY;

    /**
     * Returns the ANDROID_ID setting, with null mapped to an empty string so callers never receive
     * null.
     */
    public static String getAndroid_ID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 设备唯一标识：首次生成随机UUID并保存，之后不变
     */
    public static synchronized String getUniqueID(Context context) {
        // Synchronized on the class, so two concurrent first calls cannot each generate and store
        // a different UUID. The value lives under "uuid" in the "deviceId" preferences file and is
        // reused on every later call.
        PreferencesHelper helper = new PreferencesHelper(context, "deviceId");
        String uuid = helper.getString("uuid", "");
        if (StringUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            helper.setString("uuid", uuid);
        }
        return uuid;
    }

    public static String getIMEI(Context context) {
        // Without READ_PHONE_STATE this returns an empty string at once, instead of calling
        // TelephonyManager.
        if (context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // API 26 and above use getImei; older releases only offer getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            LogUtil.e(TAG, "getIMEI: " + e.getMessage());
            return "";
        }
    }

    public static boolean isDeviceRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator(Context context) {
        // True when any build field contains one of its markers. The matches are case-sensitive
        // substring tests. PRODUCT must also equal "sdk" exactly in one branch, and BRAND and
        // DEVICE must both contain "generic" for the last branch.
        return has(Build.FINGERPRINT, "generic", "unknown", "emulator", "vbox")
                || has(Build.MODEL, "google_sdk", "Emulator", "Android SDK built for", "sdk_gphone")
                || has(Build.MANUFACTURER, "Genymotion")
                || has(Build.HARDWARE, "goldfish", "ranchu", "vbox86", "nox", "ttVM")
                || has(Build.PRODUCT, "google_sdk", "sdk_gphone", "sdk_phone", "sdk_x86", "vbox86p", "emulator", "simulator")
                || "sdk".equals(Build.PRODUCT)
                || (has(Build.BRAND, "generic") && has(Build.DEVICE, "generic"));
    }

    /**
     * Null-tolerant substring test. It is true if field contains any sign, and false for a null
     * field or an empty sign list.
     */
    private static boolean has(String field, String... signs) {
        if (field == null) {
            return false;
        }
        for (String sign : signs) {
            if (field.contains(sign)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 日期字符串转毫秒，解析失败返回0
     */
    public static long changeDataToMs(String date, String pattern) {
        try {
            // A new SimpleDateFormat is built per call, using the default locale and time zone. A
            // null date or an invalid pattern lands in the RuntimeException branch and also
            // returns 0.
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException | RuntimeException e) {
            LogUtil.e(TAG, "changeDataToMs: " + date + " / " + e);
            return 0;
        }
    }

    /**
     * "HH:mm" 转为当天0点起的毫秒数，解析失败返回0
     */
    public static long changeTimeToMs(String time) {
        try {
            // Example: " 08:30 " trims to "08:30" and splits into 8 and 30, giving 8*3600000 +
            // 30*60000 = 30600000. Input without a colon, such as "8", throws
            // ArrayIndexOutOfBoundsException, which is caught and returned as 0. Hours and minutes
            // are not range-checked.
            String[] parts = time.trim().split(":");
            return Long.parseLong(parts[0].trim()) * 3600000L + Long.parseLong(parts[1].trim()) * 60000L;
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "changeTimeToMs: " + time + " / " + e);
            return 0;
        }
    }

    /**
     * 本地定时推送：startMs..endMs（日期0点）之间每天 pushTimeMs（0点起毫秒）推送一次
     */
    public static void setNotification(Activity activity, String title, String content, long startMs, long endMs, long pushTimeMs) {
        Context context = activity.getApplicationContext();
        // Start from the later of startMs and today's midnight, then add the time of day. Example:
        // the start date has passed, it is 10:00 now and pushTimeMs is 9 h. That gives 09:00
        // today, which is already past, so the next step moves it to 09:00 tomorrow.
        long trigger = Math.max(startMs, startOfDay(System.currentTimeMillis())) + pushTimeMs;
        if (trigger <= System.currentTimeMillis()) {
            // Taking startOfDay after adding a day keeps the result at a calendar midnight plus
            // pushTimeMs.
            trigger = startOfDay(trigger + DAY_MS) + pushTimeMs;
        }
        // Compares the first trigger's date with endMs, which is treated as a midnight. A trigger
        // falling on the end date itself is still scheduled.
        if (startOfDay(trigger) > endMs) {
            LogUtil.Info.i(TAG, "本地消息推送---已过结束日期，不设置");
            return;
        }
        // The request code is derived from every parameter. Identical schedules therefore map to
        // the same PendingIntent, which FLAG_UPDATE_CURRENT refreshes instead of duplicating,
        // while different schedules get separate alarms.
        int requestCode = (title + "|" + content + "|" + startMs + "|" + endMs + "|" + pushTimeMs).hashCode();
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction(NotificationReceiver.ACTION);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("startMs", startMs);
        intent.putExtra("endMs", endMs);
        // The id travels with the Intent so the receiver can rebuild the same PendingIntent to
        // cancel it, and can reuse it as the notification id.
        intent.putExtra("id", requestCode);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, pendingFlags());
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm repeats daily from trigger and has no end of its own. Only the receiver's date
        // check stops it after endMs.
        am.setRepeating(AlarmManager.RTC_WAKEUP, trigger, DAY_MS, pi);
        LogUtil.Info.i(TAG, "本地消息推送---已设置，首次推送时间：" + trigger);
    }

    /**
     * Midnight of the day containing ms, in the device's default time zone.
     */
    private static long startOfDay(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static int pendingFlags() {
        // FLAG_IMMUTABLE is added only from API 23, where it exists. FLAG_UPDATE_CURRENT replaces
        // the extras of an existing matching PendingIntent.
        return PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    /**
     * 定时推送的接收者：当天在起止日期内则发出通知，过了结束日期则取消闹钟
     */
    public static class NotificationReceiver extends BroadcastReceiver {

        public static final String ACTION = "com.valrovan.sdk.action.LOCAL_NOTIFICATION";
        private static final String CHANNEL_ID = "valrovan_local_push";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Comparisons are at day level. today is a midnight, endMs is used as given, and
            // startMs is normalised to its own midnight.
            long today = startOfDay(System.currentTimeMillis());
            long startMs = intent.getLongExtra("startMs", 0);
            long endMs = intent.getLongExtra("endMs", 0);
            int id = intent.getIntExtra("id", 0);
            if (today > endMs) {
                LogUtil.Info.i(TAG, "本地消息推送---已过结束日期，取消");
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // PendingIntent matching ignores extras and compares action, component and request
                // code. Passing the received intent with its stored id therefore targets the alarm
                // that just fired.
                am.cancel(PendingIntent.getBroadcast(context, id, intent, pendingFlags()));
                return;
            }
            // Before the start date nothing is shown and the alarm stays scheduled.
            if (today < startOfDay(startMs)) {
                return;
            }
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a channel is required. Re-creating the same channel id on every
                // alarm is allowed.
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notification", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            // Falls back to a system icon when the application declares none, which is an icon id
            // of 0.
            int icon = context.getApplicationInfo().icon;
            builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("content"))
                    .setAutoCancel(true);
            // Tapping the notification opens the app's launch activity. If the package has none,
            // the notification has no tap action.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                builder.setContentIntent(PendingIntent.getActivity(context, id, launch, pendingFlags()));
            }
            nm.notify(id, builder.build());
            LogUtil.Info.i(TAG, "本地消息推送---已推送：" + intent.getStringExtra("title"));
        }
    }

    /**
     * 包体MD5。compute为false时取已保存的值；为true时计算安装包文件的MD5并保存
     */
    public static String getSourceMd5(Context context, boolean compute) {
        // With compute false nothing is hashed. The saved value wins, then the in-memory
        // FusionSdkContext copy, then an empty string.
        PreferencesHelper helper = new PreferencesHelper(context, "ln_source_md5");
        if (!compute) {
            String kept = helper.getString("source_md5", "");
            if (!StringUtils.isEmpty(kept)) {
                FusionSdkContext.lnSourceMd5 = kept;
                return kept;
            }
            return FusionSdkContext.lnSourceMd5 == null ? "" : FusionSdkContext.lnSourceMd5;
        }
        // Streams the installed APK at getPackageCodePath through MD5 in 64 KB chunks, so the file
        // is never held whole in memory.
        MessageDigest digest = Md5Util.digest();
        InputStream in = null;
        try {
            in = new FileInputStream(context.getPackageCodePath());
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "getSourceMd5: " + e);
            // On a read failure this returns an empty string and leaves both the saved and the
            // in-memory values unchanged.
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Produces 32 lowercase hex characters. The value is saved before returning so later
        // compute=false calls can reuse it.
        String md5 = Md5Util.toHex(digest.digest());
        helper.setString("source_md5", md5);
        FusionSdkContext.lnSourceMd5 = md5;
        return md5;
    }

    public static int dp(Context context, int value) {
        // Rounds dp to pixels by adding 0.5 before truncating. Example: 6 dp at density 2.75 is
        // 16.5, plus 0.5 gives 17 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 把盖在游戏画面上的 view 从父布局移除；view 为 null 或未加入时什么都不做
     */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * 用 ACTION_VIEW 打开地址；没有应用能打开时返回 false
     */
    public static boolean openUrl(Context context, String url) {
        try {
            // Only ActivityNotFoundException is caught; any other exception from startActivity or
            // Uri.parse reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.d(TAG, "no app for url:" + url);
            return false;
        }
    }

    /**
     * Reads the cloud-phone OAID system property, which is empty when unset or unreadable.
     */
    public static String getCloudOaid(Context context) {
        return CloudUtils.getProperty(CloudUtils.PROP_CLOUD_OAID);
    }

    public static String getCloudHumeChannel() {
        return CloudUtils.getProperty(CloudUtils.PROP_CLOUD_HUME_CHANNEL);
    }
}
