/*
 * Routes log messages from Java into a native logger and also hands each message to an optional
 * Java listener. The first logging call, or an explicit init, finds the current Application
 * through reflection and loads the native libraries via XmagicLibHelper. It then works out the
 * file and cache directories and pushes the stored level, console, compression, callback and
 * file-output settings into native code. Setters store their value in static fields first and
 * forward it to native code only once init has succeeded, so settings made earlier are applied
 * when init runs. Changing the directory or the compression setting closes and reopens the native
 * log file.
 */
package org.draletro.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 用于 native log 输出的 java class，日志等级如下：
 * <p>
 * Verbose(0): 最详细的日志，级别最低
 * Debug(1): 调试日志
 * Info(2): 一般信息日志
 * Warning(3): 出现错误但是有可能恢复的 log
 * Error(4): 严重错误
 * Fatal(5): 灾难性的错误
 * None(6): 不输出日志
 * <p>
 * 日志文件默认写入外部文件目录下的 log/xmagic，可通过 setLogDirPath 修改
 */
public class TELog {
    /** log 等级 verbose */
    public static final int LOG_VERBOSE = 0;
    /** log 等级 debug */
    public static final int LOG_DEBUG = 1;
    /** log 等级 info */
    public static final int LOG_INFO = 2;
    /** log 等级 warnning */
    public static final int LOG_WARNING = 3;
    /** log 等级 error */
    public static final int LOG_ERROR = 4;
    /** log 等级 fatal */
    public static final int LOG_FATAL = 5;
    /** log 等级 none */
    public static final int LOG_NONE = 6;

    /**
     * 日志文件存储方式
     * LOG_ASYNC: 异步写入；
     * LOG_SYNC: 同步写入；
     * */
    public static final int LOG_ASYNC = 0;
    public static final int LOG_SYNC = 1;

    public static final String TAG = "TELog";

    public static final String LOG_FILE_PREFIX = "XMagic";
    /**
     * Stays as set by setLogDirPath. If still empty at init, it becomes the app's external files
     * dir plus /log/xmagic, and it stays empty when that dir is null.
     */
    public static String mLogDir = "";
    /**
     * Rebuilt by every successful init from the internal files dir, and passed to every
     * nativeLogOpen call alongside mLogDir.
     */
    private static String mLogCacheDir = "";
    private static boolean mEnableCompress = true;

    private static final Object mLogLock = new Object();
    /**
     * Becomes true only after every native setup call in init has run, and is read without the
     * lock as a fast path.
     */
    private static boolean mHasInit = false;

    private static ITELogListenerInner mListener = null;

    /**
     * Holds the level until init applies it, so setLevel before init still takes effect.
     */
    private static int mLogLevel = LOG_INFO;
    private static boolean mEnableConsole = false;
    private static boolean mEnableCallback = false;
    private static boolean mEnableLogToFile = true;

    /**
     * Returns false with mHasInit left false, so a later call retries, when reflection fails or
     * the libraries fail to load.
     */
    public static boolean init() {
        if (mHasInit) {
            return true;
        }
        synchronized (mLogLock) {
            if (mHasInit) {
                return true;
            }

            Context context = null;
            try {
                // Reaches the current Application through reflection so no Context has to be
                // passed in; a null Application makes getApplicationContext throw, which is caught
                // here.
                context = ((Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null)).getApplicationContext();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // The native methods below can only be called after the libraries are loaded.
            if (!XmagicLibHelper.setLibraryPathAndLoad() || context == null) {
                return false;
            }
            if (TextUtils.isEmpty(mLogDir)) {
                File file = context.getExternalFilesDir(null);
                if (null != file) {
                    mLogDir = file.getAbsolutePath() + "/log" + "/xmagic";
                }
            }
            mLogCacheDir = context.getFilesDir().getAbsolutePath() + "/log/xmagic";
            Log.i(TAG, "TELog init log file path : " + mLogDir + ", cache : " + mLogCacheDir);

            // Native init has to come before the setters and the open; the fields carry any values
            // set before init.
            nativeLogInit();
            //mLogLevel 默认为 INFO;
            nativeLogSetLevel(mLogLevel);
            //mEnableConsole 默认为 false;
            nativeLogSetConsole(mEnableConsole);
            // mEnableCompress 默认为 true;
            nativeLogOpen(LOG_ASYNC, mLogDir, mLogCacheDir, LOG_FILE_PREFIX, mEnableCompress);

            nativeEnableCallback(mEnableCallback);
            nativeLogToFileEnabled(mEnableLogToFile);

            mHasInit = true;
        }

        return mHasInit;
    }

    /**
     * Unlike log, this never triggers init, and it skips the listener too while uninitialized.
     */
    public static void logIfInited(int level, String tag, String content) {
        if (mHasInit) {
            log(level, tag, content);
        }
    }

    public static void log(int level, String tag, String content) {
        if (init()) {
            nativeLog(level, tag, "", 0, "", content);
        }
        notifyListener(level, tag, content);
    }

    public static void setLevel(int level) {
        mLogLevel = level;
        if (mHasInit) {
            nativeLogSetLevel(level);
        }
    }

    public static void flush() {
        if (mHasInit) {
            Log.i(TAG, "TELog flush");
            nativeLogFlush();
        }
    }

    /**
     * 设置日志目录；已初始化时会以新目录重新打开日志文件
     */
    public static void setLogDirPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The comparison ignores case, so a path differing only in letter case keeps the current
        // directory.
        if (path.equalsIgnoreCase(mLogDir)) {
            return;
        }

        mLogDir = path;
        if (mHasInit) {
            Log.i(TAG, "TELog setLogDirPath " + mLogDir);
            // Closing first makes the native logger switch to the new directory instead of keeping
            // the old file.
            nativeLogClose();
            nativeLogOpen(LOG_ASYNC, mLogDir, mLogCacheDir, LOG_FILE_PREFIX, mEnableCompress);
        }
    }

    /**
     * 日志切片
     */
    public static void sliceLogFile() {
        if (mHasInit) {
            Log.i(TAG, "TELog sliceLogFile");
            // Reopens with unchanged directories and settings; unlike setLogDirPath, no
            // nativeLogClose precedes it.
            nativeLogOpen(LOG_ASYNC, mLogDir, mLogCacheDir, LOG_FILE_PREFIX, mEnableCompress);
        }
    }

    /**
     * 复制日志文件，目前直接重新打开日志文件
     */
    public static void copyLogFile() {
        if (mHasInit) {
            Log.i(TAG, "TELog copyLogFile");
            nativeLogOpen(LOG_ASYNC, mLogDir, mLogCacheDir, LOG_FILE_PREFIX, mEnableCompress);
        }
    }

    /**
     * 文件是否压缩，一旦调用 设置false，那么最终的日志文件都不是压缩的
     */
    public static void setLogCompressEnabled(boolean enable) {
        // Only a real change causes a close and reopen; before init the value is just stored for
        // init's nativeLogOpen.
        if (mEnableCompress != enable) {
            mEnableCompress = enable;
            if (mHasInit) {
                nativeLogClose();
                nativeLogOpen(LOG_ASYNC, mLogDir, mLogCacheDir, LOG_FILE_PREFIX, mEnableCompress);
            }
        }
    }

    /**
     * 设置是否打开 console 日志功能
     */
    public static void setConsoleEnabled(boolean enabled) {
        mEnableConsole = enabled;
        if (mHasInit) {
            nativeLogSetConsole(enabled);
        }
    }

    public static void setLogToFileEnabled(boolean enabled) {
        mEnableLogToFile = enabled;
        if (mHasInit) {
            nativeLogToFileEnabled(enabled);
        }
    }

    public static void setListener(ITELogListenerInner listener) {
        mListener = listener;
        // Native callbacks follow whether a listener is set, so passing null turns them off.
        mEnableCallback = mListener != null;
        if (mHasInit) {
            nativeEnableCallback(mEnableCallback);
        }
    }

    public static void v(String tag, String format, Object... args) {
        // String.format runs here before log, whatever level the native side filters at.
        log(LOG_VERBOSE, tag, String.format(format, args));
    }

    public static void d(String tag, String format, Object... args) {
        log(LOG_DEBUG, tag, String.format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        log(LOG_INFO, tag, String.format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        log(LOG_WARNING, tag, String.format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        log(LOG_ERROR, tag, String.format(format, args));
    }

    /**
     * These overloads pass the text unformatted, so a message containing % can be logged safely
     * with no args.
     */
    public static void v(String tag, String format) {
        log(LOG_VERBOSE, tag, format);
    }

    public static void d(String tag, String format) {
        log(LOG_DEBUG, tag, format);
    }

    public static void i(String tag, String format) {
        log(LOG_INFO, tag, format);
    }

    public static void w(String tag, String format) {
        log(LOG_WARNING, tag, format);
    }

    public static void e(String tag, String format) {
        log(LOG_ERROR, tag, format);
    }

    /**
     * Builds format, a newline, then the stack trace of t followed by each cause's trace in turn,
     * and logs it at ERROR through the unformatted overload; a null t throws NullPointerException.
     */
    public static void e(String tag, String format, Throwable t) {

        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        t.printStackTrace(pw);
        for (Throwable cause = t.getCause(); cause != null;
             cause = cause.getCause()) {
            cause.printStackTrace(pw);
        }
        pw.close();
        e(tag, format + "\n" + writer.toString());
    }

    /**
     * Called by log with each message, on the calling thread.
     */
    public interface ITELogListenerInner{
        void OnLog(int level, String tag, String content);
    }

    private static void notifyListener(int level, String tag, String content) {
        // Reads the field once so a concurrent setListener(null) cannot clear it between the check
        // and the call.
        ITELogListenerInner listener = mListener;
        if (listener != null) {
            listener.OnLog(level, tag, content);
        }
    }

    private native static void nativeLogInit();
    private native static void nativeLog(int level, String tag, String file, int line, String func, String content);
    private native static void nativeLogSetLevel(int level);
    //设置是否输出到 console
    private native static void nativeLogSetConsole(boolean enable);
    /**
     * storage_type takes LOG_ASYNC or LOG_SYNC; every call here passes LOG_ASYNC.
     */
    private native static void nativeLogOpen(int storage_type, String fileDir, String logCacheDir, String prefix, boolean compress);

    private native static void nativeLogClose();
    //将缓存的日志写入文件
    private native static void nativeLogFlush();
    private native static void nativeEnableCallback(boolean enable);
    private native static void nativeLogToFileEnabled(boolean enable);
}
