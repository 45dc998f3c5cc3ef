/*
 * Handles an uncaught exception by writing a crash log and ending the app. When
 * TopActivity.topActivity is set, a helper thread writes the exception text to a timestamped file
 * under /syderen/debuglogs/ and then kills its own process. Meanwhile, the crashing thread asks
 * ActivityManager to kill background processes of "com.syderen". With no top activity it calls
 * System.exit(0) at once, and any exception raised during handling is only logged.
 */
package com.renlelin.guard;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;

import com.dalrilio.TopActivity;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class MyUncaughtException implements  Thread.UncaughtExceptionHandler{

    private MyApplication1 application;

    public MyUncaughtException(MyApplication1 application) {
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread t, final Throwable ex) {
        Log.e("yang", "MyUncaughtException tell me why ??");
        try {
            // The path taken depends only on this static reference.
            if (TopActivity.topActivity!= null) {
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        // Toast is not used here, but the thread still prepares a Looper. Once the
                        // log is written the crashed app is ended, so loop() is not reached.
                        writeLog(ex.toString());
                        // The kill comes after writeLog returns, so the file is complete before
                        // the process ends.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        Looper.loop();
                    }
                }.start();

                // Runs on the crashing thread while the log thread may still be writing; the
                // context comes from the recorded top activity.
                ActivityManager manager = (ActivityManager) TopActivity.topActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                //清除后台进程
                manager.killBackgroundProcesses("com.syderen");
            } else {
                //退出程序
                System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
            }
        } catch (Exception e) {
            Log.e("yang", "MyUncaughtException tell me why 555550：" + e.getMessage());
        }
    }


    //写崩溃日志
    private void writeLog(String content){
        CharSequence timestamp =  DateFormat.format("yyyyMMdd_kkmmss",  System.currentTimeMillis());
        // Uses a deeper directory than MyApplication1's log, and it must already exist or the
        // write fails and is only printed.
        String filename =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/syderen/debuglogs/" + "crash_" + timestamp + ".txt";
        try  {
            FileOutputStream fout = new  FileOutputStream(filename);
            OutputStreamWriter writer = new OutputStreamWriter(fout);
            BufferedWriter bw = new BufferedWriter(writer);
            bw.write(content);

            bw.newLine();
            bw.close();
            writer.close();
        }  catch (IOException e)  {
            e.printStackTrace();
        }
    }

    //简洁处理
    public static String getMessage(Throwable ex) {
        StringBuffer outMessage = new StringBuffer();
        // Same format as MyApplication1.getMessage, but failures such as a null cause are caught
        // here, so the method returns whatever was built so far, which is empty when the cause is
        // null.
        try {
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
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outMessage.toString();
    }

}
