/*
 * Writes verbose Android log lines under one fixed tag, each prefixed with a caller-chosen label,
 * only when Configuration reports debug mode or the caller forces output.
 */
package com.dalsavia.games.jellies.utils;

import android.util.Log;

public class DebugLogger{

    private static String TAG = "DebugLogger";
    private static String Tag;

    public static void LogEvents(String Tag, String output) {
        if(Configuration.getInstance().isDebug()) {
            Log.v(TAG, Tag + ":" + output);
        }
    }

    public static void LogEvents(String Tag, String output,boolean forceExecution) {
        if(Configuration.getInstance().isDebug() || forceExecution) {
            Log.v(TAG, Tag + ":" + output);
        }
    }
    /**
     * Uses the label stored by setTag; if none was set, string concatenation prints null.
     */
    public static void LogEvents(String output) {
        if(Configuration.getInstance().isDebug()) {
            Log.v(TAG, Tag + ":" + output);
        }
    }

    public static String getTag() {
        return Tag;
    }

    public static void setTag(String tag) {
        Tag = tag;
    }
}
