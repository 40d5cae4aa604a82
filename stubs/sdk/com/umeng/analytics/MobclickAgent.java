// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent).
// Nothing is collected or sent anywhere; every call only writes a debug log line.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + name(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + name(context));
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "onPageEnd " + page);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        Log.d(TAG, "onEvent " + eventId + " " + values);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
