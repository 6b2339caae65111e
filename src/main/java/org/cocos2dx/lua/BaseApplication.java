/*
 * Initialises process-wide libraries when the application starts. Debugging, image loading, the ad
 * SDK and analytics are set up in every process, while install tracking starts only in the main
 * process. isMainProcess makes that decision by matching the current process ID against the list
 * of running processes.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.anythink.core.api.ATSDK;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.Stetho;
import com.sh.sdk.shareinstall.ShareInstall;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("BL-CSKZ", "Application on create...");

        // From Android 9, each process that uses WebView needs its own data directory. Any process
        // whose name differs from the package name is therefore given its process name as the
        // suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
             if (!getPackageName().equals(processName)) {
                 WebView.setDataDirectorySuffix(processName);
            }
        }

        //初始化stetho
        Stetho.initializeWithDefaults(getApplicationContext());

        //初始化图片加载Fresco
        Fresco.initialize(getApplicationContext());

        //关闭广告SDK网络日志
        ATSDK.setNetworkLogDebug(false);
        ATSDK.init(getApplicationContext(),"YOUR_ANYTHINK_APP_ID","YOUR_ANYTHINK_APP_KEY");

        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "UMENG_BLHD_CPA", UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);//自动统计页面
        UMConfigure.setLogEnabled(false);//禁用日志输出

        // ShareInstall is started only in the main process, so secondary processes of the same app
        // do not set it up again.
        if (isMainProcess()) { //主进程
            Log.d("BL-CSKZ", "Application on create...isMainProcess");
            ShareInstall.getInstance().init(getApplicationContext());
        }
    }

    /**
     * 是否是应用的主进程
     */
    public boolean isMainProcess() {

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int myPid = android.os.Process.myPid();
        // Finds the running-process entry for this PID and compares its name with the package
        // name. If no entry matches, the process is treated as not the main one.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == myPid) {
                return getApplicationInfo().packageName.equals(info.processName);
            }
        }
        return false;
    }



    /**
     * These overrides only delegate to Application and add no behaviour of their own.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
