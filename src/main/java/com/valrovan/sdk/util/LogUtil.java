/*
 * Thin wrappers over android.util.Log grouped by topic: top-level methods plus nested Info (flow),
 * Data and Network classes, all using the caller's tag. String.valueOf turns a null message into
 * the text "null", so Log never receives null.
 */
package com.valrovan.sdk.util;

import android.util.Log;

import java.util.Map;

/**
 * 日志工具
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * 流程信息
     */
    public static class Info {
        public static void i(String tag, String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public static void w(String tag, String msg) {
            Log.w(tag, String.valueOf(msg));
        }

        public static void e(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * 数据信息
     */
    public static class Data {
        public static void i(String tag, String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public static void iMap(String tag, String name, Map<String, String> map) {
            // The map is concatenated through its toString; a null map prints as "null".
            Log.i(tag, name + "=" + map);
        }
    }

    /**
     * 网络信息
     */
    public static class Network {
        public static void i(String tag, String msg) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
