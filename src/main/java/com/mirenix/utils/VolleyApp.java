/*
 * Application that sets up the app's libraries and singletons at process start. onCreate runs in
 * every process of the app, but initSdks runs only in the process whose name equals the package
 * name. The crash handler is installed first so that later steps are covered. checkLoginState runs
 * last, after every manager above is registered. onLowMemory asks the VM for a collection.
 */
package com.mirenix.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.igexin.sdk.PushManager;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.LogTarget;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.manager.PracticeCache;
import com.minelor.trump.manager.ResourceCache;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.manager.StorageUtil;
import com.minelor.trump.manager.SyncScheduler;
import com.minelor.trump.manager.TagCache;
import com.minelor.trump.manager.VerifyCodeLimiter;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.NativeContextHolder;
import com.umeng.analytics.MobclickAgent;

public class VolleyApp
        extends Application
{
    /**
     * Scans the running processes for one with this pid and the package's name, and returns false
     * if none matches.
     */
    private boolean isMainProcess()
    {
        boolean mainProcess = false;
        int pid = android.os.Process.myPid();

        String procName = getPackageName();

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : activityManager.getRunningAppProcesses())
        {
            if ((runningAppProcessInfo.pid == pid) && (procName.equals(runningAppProcessInfo.processName)))
            {
                mainProcess = true;
                break;
            }
        }

        return mainProcess;
    }

    /**
     * PreferencesHelper.init comes after PushManager.initialize because on first launch it calls
     * turnOnPush.
     */
    private void initSdks()
    {
        CrashHandler
                .getInstance()
                .install(getApplicationContext());

        // Turns off EventBus logging of exceptions thrown inside subscribers.
        de.greenrobot.event.EventBus
                .getDefault()
                .configureLogSubscriberExceptions(false);

        NativeContextHolder
                .getInstance()
                .register(getApplicationContext());

        DatabaseManager.
                getInstance()
                .init(getApplicationContext(), "oral123.db");

        StorageUtil
                .initRootPath(getApplicationContext());

        ImageManager
                .init(getApplicationContext());

        VerifyCodeLimiter
                .getInstance()
                .register(getApplicationContext());

        AccountManager
                .getInstance()
                .register(getApplicationContext());

        ResourceCache
                .getInstance()
                .register(getApplicationContext());

        TagCache
                .getInstance()
                .register(getApplicationContext());

        SceneCache
                .getInstance()
                .register(getApplicationContext());

        DialogueManager
                .getInstance()
                .register(getApplicationContext());

        PracticeCache
                .getInstance()
                .register(getApplicationContext());

        LocalCourseController
                .getInstance()
                .init(getApplicationContext());

        SyncScheduler
                .getInstance()
                .register(getApplicationContext());

        // ToastHelper needs a context before any toast, and the application context outlives every
        // activity.
        ToastHelper
                .getInstance()
                .setContext(getApplicationContext());

        Logger.getInstance().configure(getApplicationContext(), LogTarget.NONE);

        // Turns off Umeng's automatic activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);

        // 注册个推 SDK
        PushManager.getInstance().initialize(getApplicationContext());

        // 持久化数据管理器
        PreferencesHelper.getInstance().init(this);

        // The lexicon module has its own DatabaseManager, separate from the one set up above with
        // oral123.db.
        com.minelor.lexicon.core.DatabaseManager
                .getInstance()
                .init(getApplicationContext());

        com.minelor.lexicon.core.WordLookup
                .getInstance()
                .register(getApplicationContext());

        AccountManager
                .getInstance()
                .checkLoginState();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        if (isMainProcess())
        {
            initSdks();
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // System.gc only requests a collection, and the VM may delay or skip it.
        System.gc();
    }
}
