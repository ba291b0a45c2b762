/*
 * Replaces the process-wide default uncaught exception handler, keeping the one it replaced. On an
 * uncaught exception it gathers the app version and every readable Build field into one Properties
 * object. It adds the stack trace with its chain of causes and writes the whole set to a
 * timestamped report file at the path StorageUtil gives. It then sleeps three seconds and kills
 * its own process. install must run first, since it sets the context that device collection reads.
 */
package com.mirenix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.minelor.trump.manager.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

/**
 * CrashHandler 捕获错误堆栈,异常是基于本地上报的.
 */
public class CrashHandler
        implements Thread.UncaughtExceptionHandler
{
    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;

    /**
     * Shared by collectDeviceInfo and saveCrashReport; entries persist between calls, so a later
     * crash overwrites the same keys.
     */
    private Properties crashInfo = new Properties();

    private CrashHandler()
    {
    }

    public static CrashHandler getInstance()
    {
        if (instance == null)
        {
            instance = new CrashHandler();
        }

        return instance;
    }

    /**
     * Collection and saving run only for a non-null exception; the result is true in every case.
     */
    private boolean handleException(Throwable ex)
    {
        if (ex != null)
        {
            collectDeviceInfo(context);
            saveCrashReport(ex);
        }

        return true;
    }

    /**
     * Returns the report's file name, or null if building the path or writing the file throws.
     */
    private String saveCrashReport(Throwable ex)
    {
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        Throwable cause = ex.getCause();
        ex.printStackTrace(printWriter);

        // Appends each cause's trace after the top-level one, walking the chain until getCause
        // returns null.
        while (cause != null)
        {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        String result = info.toString();
        printWriter.close();
        String fileName = null;

        crashInfo.put("STACK_TRACE", result);

        try
        {
            // Names take the form crash-yyyyMMdd-HHmmss.txt in local time, so they sort by time to
            // the second.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");

            fileName = "crash-" + formatter.format(Calendar
                    .getInstance()
                    .getTime()) + ".txt";

            String report = StorageUtil.reportFile(fileName);

            FileOutputStream fileOutputStream = new FileOutputStream(new File(report));

            crashInfo.store(fileOutputStream, "");
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (Exception e)
        {
            fileName = null;
        }

        return fileName;
    }

    /**
     * Called once at startup; whatever handler is set at that moment becomes defaultHandler.
     */
    public void install(Context context)
    {
        this.context = context;

        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void collectDeviceInfo(Context context)
    {
        try
        {
            PackageManager packageManager = context.getPackageManager();
            // A missing package leaves the version keys out, and the Build fields are still
            // collected below.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);

            if (packageInfo != null)
            {
                crashInfo.put("versionName", packageInfo.versionName == null ? "not set" : packageInfo.versionName);
                crashInfo.put("versionCode", String.valueOf(packageInfo.versionCode));
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        // Build's fields are static, so get(null) reads them; setAccessible lets private ones be
        // read too, and any field that still fails is skipped.
        Field[] fields = Build.class.getDeclaredFields();

        for (Field field : fields)
        {
            try
            {
                field.setAccessible(true);
                crashInfo.put(field.getName(), String.valueOf(field.get(null)));
            }
            catch (Exception e)
            {
                continue;
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        if (! handleException(ex) && defaultHandler != null)
        {
            defaultHandler.uncaughtException(thread, ex);
        }
        else
        {
            try
            {
                // After the report is saved the process ends here: killProcess for its own pid,
                // then System.exit with status 10.
                Thread.sleep(3000L);
            }
            catch (InterruptedException e)
            {
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
