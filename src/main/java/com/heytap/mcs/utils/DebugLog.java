package com.heytap.mcs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.mcs.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/**
 * The client's debug record: the debug flag set through the service's dump or flag command, and
 * the steps the client records, kept as a short log (messages) and a detail log (time and tag).
 */
public class DebugLog {
    private static final int MAX_LINES = 100;
    private static final String PREFS = "mcs_debug";

    private static Context context;
    private static volatile int flag;
    private static volatile int enterType;
    private static Listener listener;
    private static final ArrayDeque<String> lines = new ArrayDeque<>();
    private static final ArrayDeque<String> detailLines = new ArrayDeque<>();

    public interface Listener {
        void onRequest(int txtType);
    }

    public static void attach(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Reads the flag and the way debugging was entered, as the last run stored them.
     */
    public static void init() {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        flag = prefs.getInt("flag", flag);
        enterType = prefs.getInt("enter_type", 0);
    }

    public static void setFlag(int value) {
        flag = value;
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("flag", value).apply();
        }
        Logger.setDebug(value != 0);
    }

    public static int getDebugMode() {
        return flag;
    }

    public static int getEnterType() {
        return enterType;
    }

    public static boolean isDebugEnabled() {
        return flag != 0;
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    public static synchronized void record(String tag, String msg) {
        Logger.debug(tag, msg);
        add(lines, msg);
        add(detailLines, new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " [" + tag + "] " + msg);
    }

    public static synchronized String getLog() {
        return String.join("\n", lines);
    }

    public static synchronized String getDetailLog() {
        return String.join("\n", detailLines);
    }

    private static void add(ArrayDeque<String> deque, String line) {
        if (deque.size() == MAX_LINES) {
            deque.removeFirst();
        }
        deque.addLast(line);
    }
}
