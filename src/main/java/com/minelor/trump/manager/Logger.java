/*
 * Singleton logger that drops messages, passes them to the Android debug log, or appends them as
 * "timestamp;tag;message" lines to a text file, depending on the target set by configure. The
 * target starts as NONE, so log does nothing until configure runs. FILE can only be chosen through
 * configure, which also builds the file path from a timestamp and the process id.
 */
package com.minelor.trump.manager;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Logger
{
    private static Logger instance = new Logger();
    private LogTarget target = LogTarget.NONE;
    private String logPath;
    
    public static Logger getInstance()
    {
        return instance;
    }
    
    private String timestamp()
    {
        String fmtstr = "yyyyMMdd-HHmmss";
        java.text.DateFormat d = new SimpleDateFormat(fmtstr);
        // SimpleDateFormat built from a pattern alone uses the default locale and time zone, so
        // stamps follow the device clock settings.
        return d.format(Calendar.getInstance().getTime());
    }
    
    private void writeToFile(String tag, String message)
    {
        File f = new File(logPath);
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            
            // The file is opened in append mode and closed after every line, so each call reopens
            // it. Any IOException is swallowed, and that message is lost.
            BufferedWriter output = new BufferedWriter(new FileWriter(f, true));
            try {
                output.append(timestamp() + ";" + tag + ";" + message);
                output.newLine();
            } finally {
                output.close();
            }
        } catch (IOException e) {
            // Ignore
        }
    }
    
    private String createLogFileName()
    {
        // The process id keeps two processes configured within the same second from writing to the
        // same file.
        return "log-" + timestamp() + "-" + Process.myPid() + ".txt";
    }
    
    public void configure(Context context, LogTarget target)
    {
        this.target = target;
        // Each call to configure starts a new file, because the name carries a fresh timestamp.
        logPath = StorageUtil.logFile(createLogFileName());
    }
    
    public void log(String tag, String message) 
    {
        if (target == LogTarget.LOG_CAT) {
            Log.d(tag, message);
        } else if (target == LogTarget.FILE) {
            writeToFile(tag, message);
        }
    }
} // Logger
