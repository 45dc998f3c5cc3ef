/*
 * Sets up process-wide services when the app process starts and handles crashes for the whole
 * process. attachBaseContext runs first and installs MultiDex only when the current process name
 * contains "com.syderen". onCreate then stores the application context for getAppContext,
 * registers this object as the default uncaught-exception handler, starts the X5 web core,
 * replaces the StrictMode VM policy, runs a low-memory check only in the process named
 * "com.rizhaot", and routes ExoMedia HTTP loading through OkHttp. The low-memory check and the
 * crash handler end the same way: a toast on a fresh Looper thread, a short sleep, then a logout
 * command and Control.getClose().
 */
package com.renlelin.guard;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsWrapper.MarsWrapple;
import com.devbrackets.android.exomedia.ExoMedia;
import com.renlelin.control.Control;
import com.renlelin.util.OverallSituation;
import com.renlelin.video.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.tencent.smtt.sdk.QbSdk;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import okhttp3.OkHttpClient;

public class MyApplication1 extends Application implements Thread.UncaughtExceptionHandler{

    /**
     * Static so getAppContext can hand it out without an instance; it stays null until onCreate
     * assigns it.
     */
    private static Context instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this.getApplicationContext();
        // From here on, a throwable left uncaught on any thread reaches uncaughtException below,
        // unless another handler is installed later.
        Thread.setDefaultUncaughtExceptionHandler(this);
        initX5WebViewCore();//加载腾讯X5内核
        // A policy built with no detect calls, replacing any VM policy set before it, such as the
        // one setStrictMode builds.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        //获取当前进程名
        String processName = getProcessName(this);
        //如果进程名不为空
        if (processName != null) {//确保app运行在主进程
            // Only this exact process name gets the memory check; every other process of the app
            // just logs.
            if (processName.equals("com.rizhaot")) {
                displayBriefMemory();//内存监控
                Log.e("yang","项目默认的进程");
            } else {//其他进程(各service)
                Log.e("yang","service1 or service2");
            }
        }
        configureExoMedia();

    }

    private void initX5WebViewCore() {
        // Both callback methods are empty, so the outcome of the core load is not acted on here.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean b) {
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        MarsWrapple.getSingleton().sendLogoutCmd();
        Control.getSingleton().getClose();
    }

    //内存监控核心代码
    private void displayBriefMemory() {

        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);

        //可用内存低于50MB时提示并退出登录
        if ((info.availMem >> 10) < 51200) {
            // Toast needs a Looper on the thread that shows it, so this thread prepares one and
            // then loops, which keeps the thread alive afterwards.
            new Thread(){
                public void run() {
                    Looper.prepare();
                    Toast.makeText(MyApplication1.this, "当前手机内存不足5%，请清理。", Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }.start();
            try {
                // Blocks the caller for one second before logout and close; when reached from
                // onCreate, that caller is the main thread.
                Thread.sleep(1000);

                MarsWrapple.getSingleton().sendLogoutCmd();//发送退出登录指令
                Control.getSingleton().getClose();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void uncaughtException(Thread t, final Throwable ex) {
        // While a handle is held, the app leaves the room and reports status 0, and the handle is
        // then zeroed so this step is not repeated.
        if (OverallSituation.EBD_HANDLE != 0L) {//退出陪护通信服务
            OverallSituation.voeActivity.m_ebd.EConnLeaveRoom(OverallSituation.EBD_HANDLE);//满足，退出房间
            Control.getSingleton().lnet.NConnSetMyAppStatus(Control.getSingleton().m_handle,0);//满足，退出健康守护者网络连接状态
            OverallSituation.EBD_HANDLE = 0L;
        }

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(MyApplication1.this, "程序发生意外!", Toast.LENGTH_SHORT).show();
                // The log is written on this helper thread after the toast is queued, not on the
                // crashed thread.
                writeLog(ex.toString());
                Looper.loop();
            }
        }.start();

        try {
            // The handler does not rethrow or kill the process itself; after 600 ms it only sends
            // logout and calls getClose.
            Thread.sleep(600);
            MarsWrapple.getSingleton().sendLogoutCmd();//发送退出登录指令
            Control.getSingleton().getClose();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    //简洁处理
    public static String getMessage(Throwable ex) {
        // Builds one segment per stack frame of ex's cause, not of ex itself, and each segment
        // ends with the cause's toString.
        StringBuffer outMessage = new StringBuffer();
        final Throwable throwable = ex.getCause();
        StackTraceElement[] stackArray = throwable.getStackTrace();
        for (int i = 0; i < stackArray.length; i++) {
            StackTraceElement element = stackArray[i];
            outMessage.append("-----------------------------------");
            outMessage.append("class: ");
            outMessage.append(element.getClassName());
            outMessage.append("; *********method: ");
            outMessage.append(element.getMethodName());
            outMessage.append(";******** line: ");
            outMessage.append(element.getLineNumber());
            outMessage.append("; ******** Exception: ");
            outMessage.append(ex.getCause().toString());
        }
        return outMessage.toString();
    }

    public static Context getAppContext() {
        return instance;
    }

    //写崩溃日志
    private void writeLog(String content){
        CharSequence timestamp =  DateFormat.format("yyyyMMdd_kkmmss",  System.currentTimeMillis());
        // The name is "crash_" plus the timestamp plus ".txt" under /syderen/ on external storage;
        // if that directory is missing, FileOutputStream throws and the IOException is only
        // printed.
        String filename =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/syderen/" + "crash_" + timestamp + ".txt";
        try  {
            FileOutputStream fout = new  FileOutputStream(filename);
            OutputStreamWriter writer = new OutputStreamWriter(fout);
            BufferedWriter bw = new BufferedWriter(writer);
            bw.write(content);

            bw.newLine();
            // Closing the BufferedWriter also closes the wrapped writer and stream, so the next
            // close has nothing left to do.
            bw.close();
            writer.close();
        }  catch (IOException e)  {
            e.printStackTrace();
        }
    }

    /**
     * Returns the name of the running process whose pid matches this one; returns null if the list
     * is null or has no match.
     */
    private String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid && procInfo.processName!=null) {
                return procInfo.processName;
            }
        }
        return null;
    }

    //*****ExoMedia视频播放器特殊处理---开始
    private void configureExoMedia() {
        try {
            // 设置 OKHttpFactory
            ExoMedia.setHttpDataSourceFactoryProvider(new ExoMedia.HttpDataSourceFactoryProvider() {
                @Override
                @NonNull
                public HttpDataSource.BaseFactory provide(@NonNull String userAgent, @Nullable TransferListener<? super DataSource> listener) {
                    // Each provide call creates its own OkHttpClient.
                    return new OkHttpDataSourceFactory(new OkHttpClient(), userAgent, listener);
                }
            });
        } catch (Exception e) {
            Log.e("yang", "configureExoMedia error:" + e.getLocalizedMessage());
        }
    }
    //*****ExoMedia视频播放器特殊处理---结束

    //仅在包名进程中加载多dex
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the extra dex files are installed before the
        // rest of startup.
        if (isLoadDexProcess()) {
            Log.e("yang", "attachBaseContext: 222222");
            MultiDex.install(base);
        }
        Log.e("yang", "attachBaseContext: 1111111111");
    }

    public boolean isLoadDexProcess() {
        String pName = getCurProcessName(this);
        // Uses contains rather than equals, so a name such as "com.syderen:service" also passes.
        if (pName != null && pName.contains("com.syderen")) {
            return true;
        } else {
            return false;
        }
    }

    public static String getCurProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); // ActivityManager
            // A null process list throws here, and the catch turns any exception into a null
            // result.
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void setStrictMode() {
        // Allows everything on the calling thread, while the VM policy detects all checks and only
        // logs violations.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .permitAll()
                .build()
        );
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build()
        );
    }
}
