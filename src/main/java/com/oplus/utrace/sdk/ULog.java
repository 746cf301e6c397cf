package com.oplus.utrace.sdk;

import android.util.Log;

import com.oplus.utrace.lib.NodeID;
import com.oplus.utrace.utils.LogTextUtils;

import kotlin.Metadata;
import kotlin.jvm.JvmStatic;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.KeyValueJoiner;

@Metadata(d1 = "\0T\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0010\u0003\n\u0002\b\u0011\n\u0002\u0018\u0002\n\u0002\b\b\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\b\u00c6\u0002\u0018\u00002\u00020\u0001B\t\b\u0002\u00a2\u0006\u0004\b\u0002\u0010\u0003J\u00b1\u0001\u0010\u0014\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\u0006\u0010\b\u001a\u00020\u00072K\u0010\u0011\u001aG\u0012\u0013\u0012\u00110\n\u00a2\u0006\f\b\u000b\u0012\b\b\f\u0012\u0004\b\b(\r\u0012\u0013\u0012\u00110\u0004\u00a2\u0006\f\b\u000b\u0012\b\b\f\u0012\u0004\b\b(\u000e\u0012\u0013\u0012\u00110\u0004\u00a2\u0006\f\b\u000b\u0012\b\b\f\u0012\u0004\b\b(\u000f\u0012\u0004\u0012\u00020\u00100\t26\u0010\u0013\u001a2\u0012\u0013\u0012\u00110\u0004\u00a2\u0006\f\b\u000b\u0012\b\b\f\u0012\u0004\b\b(\u000e\u0012\u0013\u0012\u00110\u0004\u00a2\u0006\f\b\u000b\u0012\b\b\f\u0012\u0004\b\b(\u000f\u0012\u0004\u0012\u00020\u00100\u0012H\u0082\b\u00a2\u0006\u0004\b\u0014\u0010\u0015J#\u0010\u0016\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u0004H\u0007\u00a2\u0006\u0004\b\u0016\u0010\u0017J+\u0010\u0016\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\u0006\u0010\b\u001a\u00020\u0007H\u0007\u00a2\u0006\u0004\b\u0016\u0010\u0018J-\u0010\u0016\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\b\u0010\u001a\u001a\u0004\u0018\u00010\u0019H\u0007\u00a2\u0006\u0004\b\u0016\u0010\u001bJ5\u0010\u0016\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\b\u0010\u001a\u001a\u0004\u0018\u00010\u00192\u0006\u0010\b\u001a\u00020\u0007H\u0007\u00a2\u0006\u0004\b\u0016\u0010\u001cJ#\u0010\u001d\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u0004H\u0007\u00a2\u0006\u0004\b\u001d\u0010\u0017J+\u0010\u001d\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\u0006\u0010\b\u001a\u00020\u0007H\u0007\u00a2\u0006\u0004\b\u001d\u0010\u0018J-\u0010\u001d\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\b\u0010\u001a\u001a\u0004\u0018\u00010\u0019H\u0007\u00a2\u0006\u0004\b\u001d\u0010\u001bJ5\u0010\u001d\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\b\u0010\u001a\u001a\u0004\u0018\u00010\u00192\u0006\u0010\b\u001a\u00020\u0007H\u0007\u00a2\u0006\u0004\b\u001d\u0010\u001cJ#\u0010\u001e\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u0004H\u0007\u00a2\u0006\u0004\b\u001e\u0010\u0017J+\u0010\u001e\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\u0006\u0010\b\u001a\u00020\u0007H\u0007\u00a2\u0006\u0004\b\u001e\u0010\u0018J-\u0010\u001e\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\b\u0010\u001a\u001a\u0004\u0018\u00010\u0019H\u0007\u00a2\u0006\u0004\b\u001e\u0010\u001bJ5\u0010\u001e\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\b\u0010\u001a\u001a\u0004\u0018\u00010\u00192\u0006\u0010\b\u001a\u00020\u0007H\u0007\u00a2\u0006\u0004\b\u001e\u0010\u001cJ#\u0010\u001f\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u0004H\u0007\u00a2\u0006\u0004\b\u001f\u0010\u0017J+\u0010\u001f\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\u0006\u0010\b\u001a\u00020\u0007H\u0007\u00a2\u0006\u0004\b\u001f\u0010\u0018J#\u0010\u001f\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u001a\u001a\u0004\u0018\u00010\u0019H\u0007\u00a2\u0006\u0004\b\u001f\u0010 J+\u0010\u001f\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u001a\u001a\u0004\u0018\u00010\u00192\u0006\u0010\b\u001a\u00020\u0007H\u0007\u00a2\u0006\u0004\b\u001f\u0010!J-\u0010\u001f\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\b\u0010\u001a\u001a\u0004\u0018\u00010\u0019H\u0007\u00a2\u0006\u0004\b\u001f\u0010\u001bJ5\u0010\u001f\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\b\u0010\u001a\u001a\u0004\u0018\u00010\u00192\u0006\u0010\b\u001a\u00020\u0007H\u0007\u00a2\u0006\u0004\b\u001f\u0010\u001cJ#\u0010\"\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u0004H\u0007\u00a2\u0006\u0004\b\"\u0010\u0017J+\u0010\"\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\u0006\u0010\b\u001a\u00020\u0007H\u0007\u00a2\u0006\u0004\b\"\u0010\u0018J-\u0010\"\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\b\u0010\u001a\u001a\u0004\u0018\u00010\u0019H\u0007\u00a2\u0006\u0004\b\"\u0010\u001bJ5\u0010\"\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\b\u0010\u001a\u001a\u0004\u0018\u00010\u00192\u0006\u0010\b\u001a\u00020\u0007H\u0007\u00a2\u0006\u0004\b\"\u0010\u001cJ+\u0010$\u001a\u00020\u00102\u0006\u0010#\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u0004H\u0007\u00a2\u0006\u0004\b$\u0010%J3\u0010$\u001a\u00020\u00102\u0006\u0010#\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u00042\u0006\u0010\b\u001a\u00020\u0007H\u0007\u00a2\u0006\u0004\b$\u0010&J3\u0010$\u001a\u00020\u00102\u0006\u0010'\u001a\u00020\u00102\u0006\u0010#\u001a\u00020\u00102\b\u0010\u0005\u001a\u0004\u0018\u00010\u00042\b\u0010\u000f\u001a\u0004\u0018\u00010\u0004H\u0007\u00a2\u0006\u0004\b$\u0010(J\u0017\u0010)\u001a\u00020\u00042\u0006\u0010\u0006\u001a\u00020\u0004H\u0003\u00a2\u0006\u0004\b)\u0010*J\u000f\u0010-\u001a\u00020+H\u0001\u00a2\u0006\u0004\b,\u0010\u0003R$\u00103\u001a\u0004\u0018\u00010\n8\0@\0X\u0080\u000e\u00a2\u0006\u0012\n\u0004\b)\u0010.\u001a\u0004\b/\u00100\"\u0004\b1\u00102R\"\u00109\u001a\n\u0012\u0006\u0012\u0004\u0018\u000105048\0X\u0080\u0004\u00a2\u0006\f\n\u0004\b\u0014\u00106\u001a\u0004\b7\u00108\u00a8\u0006:", d2 = {"Lcom/oplus/utrace/sdk/ULog;",
        "", "<init>", "()V", "", "tag", "message", "", "bypassLogcat", "Lkotlin/Function3;",
        "Lcom/oplus/utrace/sdk/IULogger;", "Lkotlin/n0;", "name", "logger", "tag1", "msg", "", "callLogger",
        "Lkotlin/Function2;", "callLog", "b", "(Ljava/lang/String;Ljava/lang/String;ZLso/q;Lso/p;)I", "d",
        "(Ljava/lang/String;Ljava/lang/String;)I", "(Ljava/lang/String;Ljava/lang/String;Z)I", "", "tr",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;)I",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;Z)I", "i", "v", "w",
        "(Ljava/lang/String;Ljava/lang/Throwable;)I", "(Ljava/lang/String;Ljava/lang/Throwable;Z)I", "e", "priority",
        "println", "(ILjava/lang/String;Ljava/lang/String;)I", "(ILjava/lang/String;Ljava/lang/String;Z)I", "bufID",
        "(IILjava/lang/String;Ljava/lang/String;)I", "a", "(Ljava/lang/String;)Ljava/lang/String;", "Lkotlin/x1;",
        "releaseLogger$pellanor_sdk_liteRelease", "releaseLogger", "Lcom/oplus/utrace/sdk/IULogger;",
        "getMLogger$pellanor_sdk_liteRelease", "()Lcom/oplus/utrace/sdk/IULogger;", "setMLogger$pellanor_sdk_liteRelease",
        "(Lcom/oplus/utrace/sdk/IULogger;)V", "mLogger", "Ljava/lang/ThreadLocal;",
        "Lcom/oplus/utrace/sdk/PellaNorContext;", "Ljava/lang/ThreadLocal;", "getTempCtx$pellanor_sdk_liteRelease",
        "()Ljava/lang/ThreadLocal;", "tempCtx", "pellanor-sdk_liteRelease"}, k = 1, mv = {1, 6, 0})
public final class ULog {
    @Nullable
    public static volatile IULogger mLogger;

    @NotNull
    public static final ULog INSTANCE = new ULog(0);

    @NotNull
    public static final ThreadLocal<PellaNorContext> tempCtx = new ThreadLocal<>();

    @JvmStatic
    public static final int d(@Nullable String tag, @Nullable String message) {
        ULog log = INSTANCE;
        int result;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                logger.d(tag, msg);
            }
            result = Log.d(tag, msg);
        } else {
            result = 0;
        }
        return result;
    }

    @JvmStatic
    public static final int e(@Nullable String tag, @Nullable String message) {
        ULog log = INSTANCE;
        int result;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                logger.e(tag, msg);
            }
            result = Log.e(tag, msg);
        } else {
            result = 0;
        }
        return result;
    }

    @JvmStatic
    public static final int i(@Nullable String tag, @Nullable String message) {
        ULog log = INSTANCE;
        int result;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                logger.i(tag, msg);
            }
            result = Log.i(tag, msg);
        } else {
            result = 0;
        }
        return result;
    }

    @JvmStatic
    public static final int println(int priority, @Nullable String tag, @Nullable String message) {
        ULog log = INSTANCE;
        int result;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                logger.println(priority, tag, msg);
            }
            result = Log.println(priority, tag, msg);
        } else {
            result = 0;
        }
        return result;
    }

    @JvmStatic
    public static final int v(@Nullable String tag, @Nullable String message) {
        ULog log = INSTANCE;
        int result;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                logger.v(tag, msg);
            }
            result = Log.v(tag, msg);
        } else {
            result = 0;
        }
        return result;
    }

    @JvmStatic
    public static final int w(@Nullable String tag, @Nullable String message) {
        ULog log = INSTANCE;
        int result;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                logger.w(tag, msg);
            }
            result = Log.w(tag, msg);
        } else {
            result = 0;
        }
        return result;
    }

    @JvmStatic
    public static final int d(@Nullable String tag, @Nullable String message, boolean bypassLogcat) {
        ULog log = INSTANCE;
        int result = 0;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                result = logger.d(tag, msg);
            }
            if (!bypassLogcat) {
                result = Log.d(tag, msg);
            }
        }
        return result;
    }

    @JvmStatic
    public static final int e(@Nullable String tag, @Nullable String message, boolean bypassLogcat) {
        ULog log = INSTANCE;
        int result = 0;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                result = logger.e(tag, msg);
            }
            if (!bypassLogcat) {
                result = Log.e(tag, msg);
            }
        }
        return result;
    }

    @JvmStatic
    public static final int i(@Nullable String tag, @Nullable String message, boolean bypassLogcat) {
        ULog log = INSTANCE;
        int result = 0;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                result = logger.i(tag, msg);
            }
            if (!bypassLogcat) {
                result = Log.i(tag, msg);
            }
        }
        return result;
    }

    @JvmStatic
    public static final int println(int priority, @Nullable String tag, @Nullable String message, boolean bypassLogcat) {
        ULog log = INSTANCE;
        int result = 0;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                result = logger.println(priority, tag, msg);
            }
            if (!bypassLogcat) {
                result = Log.println(priority, tag, msg);
            }
        }
        return result;
    }

    @JvmStatic
    public static final int v(@Nullable String tag, @Nullable String message, boolean bypassLogcat) {
        ULog log = INSTANCE;
        int result = 0;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                result = logger.v(tag, msg);
            }
            if (!bypassLogcat) {
                result = Log.v(tag, msg);
            }
        }
        return result;
    }

    @JvmStatic
    public static final int w(@Nullable String tag, @Nullable String message, boolean bypassLogcat) {
        ULog log = INSTANCE;
        int result = 0;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                result = logger.w(tag, msg);
            }
            if (!bypassLogcat) {
                result = Log.w(tag, msg);
            }
        }
        return result;
    }

    @JvmStatic
    public static final int d(@Nullable String tag, @Nullable String message, @Nullable Throwable tr) {
        ULog log = INSTANCE;
        int result;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                logger.d(tag, msg, tr);
            }
            result = Log.d(tag, msg, tr);
        } else {
            result = 0;
        }
        return result;
    }

    @JvmStatic
    public static final int e(@Nullable String tag, @Nullable String message, @Nullable Throwable tr) {
        ULog log = INSTANCE;
        int result;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                logger.e(tag, msg, tr);
            }
            result = Log.e(tag, msg, tr);
        } else {
            result = 0;
        }
        return result;
    }

    @JvmStatic
    public static final int i(@Nullable String tag, @Nullable String message, @Nullable Throwable tr) {
        ULog log = INSTANCE;
        int result;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                logger.i(tag, msg, tr);
            }
            result = Log.i(tag, msg, tr);
        } else {
            result = 0;
        }
        return result;
    }

    @JvmStatic
    public static final int println(int bufID, int priority, @Nullable String tag, @Nullable String message) {
        return println(priority, tag, message);
    }

    @JvmStatic
    public static final int v(@Nullable String tag, @Nullable String message, @Nullable Throwable tr) {
        ULog log = INSTANCE;
        int result;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                logger.v(tag, msg, tr);
            }
            result = Log.v(tag, msg, tr);
        } else {
            result = 0;
        }
        return result;
    }

    @JvmStatic
    public static final int w(@Nullable String tag, @Nullable Throwable tr) {
        ULog log = INSTANCE;
        String message;
        if (tr == null) {
            message = null;
        } else {
            message = String.valueOf(tr);
        }
        int result;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                logger.w(tag, msg, tr);
            }
            result = Log.w(tag, tr);
        } else {
            result = 0;
        }
        return result;
    }

    @JvmStatic
    public static final int d(@Nullable String tag, @Nullable String message, @Nullable Throwable tr, boolean bypassLogcat) {
        ULog log = INSTANCE;
        int result = 0;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                result = logger.d(tag, msg, tr);
            }
            if (!bypassLogcat) {
                result = Log.d(tag, msg, tr);
            }
        }
        return result;
    }

    @JvmStatic
    public static final int e(@Nullable String tag, @Nullable String message, @Nullable Throwable tr, boolean bypassLogcat) {
        ULog log = INSTANCE;
        int result = 0;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                result = logger.e(tag, msg, tr);
            }
            if (!bypassLogcat) {
                result = Log.e(tag, msg, tr);
            }
        }
        return result;
    }

    @JvmStatic
    public static final int i(@Nullable String tag, @Nullable String message, @Nullable Throwable tr, boolean bypassLogcat) {
        ULog log = INSTANCE;
        int result = 0;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                result = logger.i(tag, msg, tr);
            }
            if (!bypassLogcat) {
                result = Log.i(tag, msg, tr);
            }
        }
        return result;
    }

    @JvmStatic
    public static final int v(@Nullable String tag, @Nullable String message, @Nullable Throwable tr, boolean bypassLogcat) {
        ULog log = INSTANCE;
        int result = 0;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                result = logger.v(tag, msg, tr);
            }
            if (!bypassLogcat) {
                result = Log.v(tag, msg, tr);
            }
        }
        return result;
    }

    @JvmStatic
    public static final int w(@Nullable String tag, @Nullable Throwable tr, boolean bypassLogcat) {
        ULog log = INSTANCE;
        String message;
        if (tr == null) {
            message = null;
        } else {
            message = String.valueOf(tr);
        }
        int result = 0;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                result = logger.w(tag, msg, tr);
            }
            if (!bypassLogcat) {
                result = Log.w(tag, tr);
            }
        }
        return result;
    }

    @JvmStatic
    public static final int w(@Nullable String tag, @Nullable String message, @Nullable Throwable tr) {
        ULog log = INSTANCE;
        int result;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                logger.w(tag, msg, tr);
            }
            result = Log.w(tag, msg, tr);
        } else {
            result = 0;
        }
        return result;
    }

    @JvmStatic
    public static final int w(@Nullable String tag, @Nullable String message, @Nullable Throwable tr, boolean bypassLogcat) {
        ULog log = INSTANCE;
        int result = 0;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = log.getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                result = logger.w(tag, msg, tr);
            }
            if (!bypassLogcat) {
                result = Log.w(tag, msg, tr);
            }
        }
        return result;
    }

    public ULog() {}

    // Appends the current (or temporarily set) trace context to the message and clears the temporary context.
    @JvmStatic
    public static final String appendTraceInfo(String message) {
        PellaNorContext context = PellaNor.getContext();
        if (context == null) {
            context = tempCtx.get();
        }
        if (context != null) {
            StringBuilder builder = KeyValueJoiner.newBuilder(message, " [").append(context.getTraceID$pellanor_sdk_liteRelease()).append('|');
            NodeID parent = context.getParent$pellanor_sdk_liteRelease();
            message = builder.append(parent == null ? null : parent.getSpanID(true)).append('|')
                    .append(context.getCurrent$pellanor_sdk_liteRelease().getSpanID(true)).append('|')
                    .append(PellaNorApp.getPkgName$pellanor_sdk_liteRelease()).append(']').toString();
        }
        String result = LogTextUtils.format(message);
        INSTANCE.getTempCtx$pellanor_sdk_liteRelease().remove();
        return result;
    }

    @JvmStatic
    public static final void releaseLogger$pellanor_sdk_liteRelease() {
        IULogger logger = mLogger;
        mLogger = null;
        if (logger != null) {
            logger.release();
        }
    }

    public final int dispatch(String tag, String message, boolean bypassLogcat,
            Function3<? super IULogger, ? super String, ? super String, Integer> callLogger,
            Function2<? super String, ? super String, Integer> callLog) {
        int result = 0;
        if (message != null && !StringsKt.isBlank(message)) {
            if (tag == null) {
                tag = "";
            }
            String msg = appendTraceInfo(message);
            IULogger logger = getMLogger$pellanor_sdk_liteRelease();
            if (logger != null) {
                result = ((Number) callLogger.invoke(logger, tag, msg)).intValue();
            }
            if (!bypassLogcat) {
                return ((Number) callLog.invoke(tag, msg)).intValue();
            }
        }
        return result;
    }

    @Nullable
    public final IULogger getMLogger$pellanor_sdk_liteRelease() {
        return mLogger;
    }

    @NotNull
    public final ThreadLocal<PellaNorContext> getTempCtx$pellanor_sdk_liteRelease() {
        return tempCtx;
    }

    public final void setMLogger$pellanor_sdk_liteRelease(@Nullable IULogger logger) {
        mLogger = logger;
    }

    public ULog(int marker) {}
}
