package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the Baidu mobile analytics SDK: the app reports page visits and events here. This
 * replacement sends and stores nothing.
 */
public final class StatService {

    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
