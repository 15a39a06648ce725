/*
 * Sends app log lines either to Android logcat, with every tag prefixed by PREFIX, or, when
 * bLog2File is set, to a file in the app-private "logs" directory. prepare() has to run first,
 * after FhApplication.appContext is set: it clears the directory once its files reach 1 MiB, then
 * opens a new timestamped file if file logging is on. If the file cannot be opened, logging falls
 * back to logcat. The overloads without a tag use the caller's class as the tag and add
 * "[method:line]" in front of the message. debug controls only the i methods, so fmt and e always
 * write.
 */
package com.garleria.fhnoteapp.activity;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ALog {
    public static String PREFIX = "fh-app-";

    private static boolean debug = true;

    public static void prepare() {
        delAllIfTotalMoreThanOneMillion();

        // The size purge above runs even when file logging is off; only the opening of the file is
        // skipped.
        if (!bLog2File)
            return;
        try {
            String dirpath = FhApplication.appContext.getDir("logs", Context.MODE_PRIVATE).getAbsolutePath();
            fos = new FileOutputStream(dirpath + "/" + makeLogFileName());
        } catch (Exception e) {
            // fos stays null here, and clearing the flag keeps log2FileBytes from ever writing to
            // it.
            bLog2File = false;
        }
    }

    // 把所有输出都定向到指定文件
    static boolean bLog2File = false;
    static FileOutputStream fos;

    // 最普通的输出
    public static void i(String tag, String msg) {
        if (debug) {
            if (bLog2File) {
                log2FileBytes((PREFIX + tag + "/  " + msg + "\n").getBytes());
            } else {
                Log.i(PREFIX + tag, msg);
            }
        }
    }

    // 带行号的输出，以调用者类名为 tag，按 [方法名:行号]内容 输出
    public static void i(String msg) {
        if (debug) {
            // For a call ALog.i("hi") from onCreate in MainActivity, the tag is the fully
            // qualified class name and the message becomes "[onCreate:42]hi".
            StackTraceElement ste = getInvoker();
            String tag = ste.getClassName();
            String message = "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "]" + msg;
            if (bLog2File) {
                log2FileBytes((PREFIX + tag + "/  " + message + "\n").getBytes());
            } else {
                Log.i(PREFIX + tag, message);
            }
        }
    }

    // 取得指定层数的上层调用者
    private static StackTraceElement getInvoker() {
        // A Throwable's trace starts at getInvoker on every VM (Thread.getStackTrace adds VM frames
        // on top that differ between ART and the JVM); index 2 skips getInvoker and the public
        // logging method to reach the code that called ALog.
        StackTraceElement[] ste = new Throwable().getStackTrace();
        return ste[2];
    }

    //使用String.Format来输出
    public static void fmt(String tag, String pattern, Object... args) {
        // Unlike i, this is not controlled by debug, so it writes even when debug is off.
        String strout = String.format(pattern, args);

        if (bLog2File) {
            log2FileBytes((PREFIX + tag + "/  " + strout + "\n").getBytes());
        } else {
            Log.i(PREFIX + tag, strout);
        }
    }

    //生成日志文件名
    static String makeLogFileName() {
        // The name has one-second resolution, so two prepare calls within the same second reopen
        // the same name, and FileOutputStream truncates that file.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
        return "stbserver-log-" + Build.MODEL + "-" + Build.DEVICE + "-" + timestamp + "-.txt";
    }

    public static void e(String msg) {
        StackTraceElement ste = getInvoker();
        String tag = ste.getClassName();
        String message = "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "]" + msg;
        if (bLog2File) {
            log2FileBytes((PREFIX + tag + "/  " + message + "\n").getBytes());
        } else {
            Log.e(PREFIX + tag, message);
        }
    }

    static void log2FileBytes(byte[] bytes) {
        try {
            // Any write failure is swallowed, so that line is lost without notice.
            fos.write(bytes);
        } catch (Exception e) {
        }
    }

    //删除目录所有文件，如果总容量大于1M
    static void delAllIfTotalMoreThanOneMillion() {
        // 1024*1024 is 1,048,576 bytes. Three 400 KB files total 1,228,800 bytes and all are
        // deleted; the >= test also deletes them at exactly 1,048,576.
        final int MILLION = 1024 * 1024;
        File dir = FhApplication.appContext.getDir("logs", Context.MODE_PRIVATE);
        File[] files = dir.listFiles();
        long total = 0;
        for (File file : files) total += file.length();
        if (total >= MILLION) {
            // Every file in the directory is removed, not just the oldest ones, so the current
            // logs start from nothing.
            for (File file : files) file.delete();
        }
    }

}
