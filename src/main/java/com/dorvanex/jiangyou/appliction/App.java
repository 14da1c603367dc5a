/*
 * Application subclass that exposes static access to the app context and a main-thread Handler. It
 * also sets up OkHttp body logging, an "A"-prefixed Android ID, a global uncaught-exception
 * handler and WeChat registration. Lifecycle callbacks count started activities. When the count
 * drops to zero, a message posted one second later starts a 30-minute CountDownTimer. If the app
 * is still in the background when that timer finishes, exitAPP clears SpUtil storage and finishes
 * every app task. Returning to the foreground removes the pending message and cancels the timer.
 * The class also offers static BigDecimal helpers that parse doubles through their decimal string
 * form and format money values to two places.
 */
package com.dorvanex.jiangyou.appliction;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import androidx.multidex.MultiDex;

import com.dorvanex.jiangyou.api.APIs;
import com.dorvanex.jiangyou.util.LogUtils;
import com.dorvanex.jiangyou.util.SpUtil;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.logging.HttpLoggingInterceptor;

public class App extends Application {
    private static final String TAG = "App";
    private static Context context;
    private List<Activity> activityList;
    private static App instance;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext so classes in secondary dex files can be
        // loaded before onCreate runs.
        MultiDex.install(this);
    }

    //请求权限
    public static int CAMERA = 100;
    public static int ERWIMA_SAOMIAO_req = 300;
    public final static int AITE_CODE = 783;//@的requestCode码
    /**
     * 离开页面后定时器
     */
    private CountDownTimer countDownTimer;
    private int time = 0;//后台计算离开时间
    /**
     * Each onActivityStarted increments the count and each onActivityStopped decrements it, so
     * zero means no activity is visible.
     */
    private int activityCount = 0;//处于前台的Activity数量，为0时表示app进入后台

    private static Handler handler;

    /**
     * Sends each OkHttp log line to LogUtils under the tag "RetrofitLog". The level is raised to
     * BODY in onCreate, so full request and response bodies are logged.
     */
    public static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String s) {
            LogUtils.i("RetrofitLog","retrofitBack = "+s);
        }
    });
    public static DecimalFormat decimalFormat;
    /**
     * 推送消息的通道id
     */
    private static final String PUSH_CHANNEL_ID = "PUSH_NOTIFY_ID";

    /**
     * 推送消息的通道名称
     */
    private static final String PUSH_CHANNEL_NAME = "PUSH_NOTIFY_NAME";

    /**
     * 推送消息的id
     */
    private static final int PUSH_NOTIFICATION_ID = 0x0001;

    /**
     * 设备唯一标识(android_id)
     */
    public static String androidId ;
    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        instance = this;
        activityList=new ArrayList<>();
        // The no-argument Handler binds to the Looper of the thread running onCreate, which is the
        // main thread. Its only case, what == 1, is sent by onActivityStopped.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // time is set to 1,800,000 ms (30 × 60 × 1000) just before the check, so
                        // the else branch runs and starts the timer.
                        time =  30 * 60*1000;//后台计算离开时间
                        if (time <= 0) {
                            exitAPP();
                        } else {
                            // The timer ticks every 1000 ms with an empty onTick. Only onFinish
                            // acts, calling exitAPP. onActivityStarted cancels the timer if an
                            // activity comes back first.
                            countDownTimer = new CountDownTimer(time, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    exitAPP();
                                }
                            }.start();
                        }
                        break;

                }
            }
        };
        decimalFormat = new DecimalFormat("0.00");
        // The Android ID string is prefixed with "A". If the lookup returns null, the result is
        // "Anull".
        androidId = "A"+Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        LogUtils.i("jba","MyModel==post===android=="+androidId);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        Thread.setDefaultUncaughtExceptionHandler(KqwException.getInstance(this));//全局异常处理


        //注册app到微信
        WXAPIFactory.createWXAPI(this, APIs.wxappid, true).registerApp(APIs.wxappid);
    }
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // A start seen while the count is zero is the return from background. It removes any
            // pending what=1 message and cancels a running countdown, so the exit is skipped
            // whether the return comes within the 1 s delay or within the 30 minutes.
            if (activityCount == 0) {
                //app 从后台唤醒，进入前台
                handler.removeMessages(1);//从后台唤醒，进入前台，首先移除计算后台停留时间的handler，否则计时器还在进行。
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                }
                LogUtils.i("jba", "onActivityStarted=====app回到前台");
            }
            activityCount++;

        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }


        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            LogUtils.d("判断 = ", activityCount+"");
            if (activityCount == 0) {
                //app 进入后台
                LogUtils.d("判断", "app回到后台");
                // The 1 s delay means a stop that is quickly followed by a start never posts the
                // timer, because onActivityStarted removes the message first.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Returns the instance stored in onCreate. If called earlier, it falls back to a plain new
     * App() that has no base context attached.
     */
    public static App getInstance() {
        if (instance==null){
            instance = new App();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // The contains check keeps each activity in the list at most once.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeAllActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    public static Context getAppContext() {
        return context;
    }

    public static Handler getAppHandler() {
        return handler;
    }


    /**
     * 目的是想得到小数点后两位,但是有时候会出现小数点后超过两位的情况，因为四舍五入截取的位数不正确,可以先进行四舍五入再保留两位小数
     */
    public static String getBigDecimal(String value) {
        // The value is rounded in two steps. For example, "1.2345" is set to scale 3 with HALF_UP
        // to give 1.235, and formatting that with "0.00" and HALF_UP gives "1.24"; rounding
        // straight to two places would give 1.23. Input that is null or not numeric throws
        // NumberFormatException from the BigDecimal constructor.
        BigDecimal bigDecimal = new BigDecimal(value + "");
        //先保留三位的原因是因为，getdoubleBigDecimal方法保留两位小数的时候，是四舍五入
        BigDecimal totalCopynum = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP);
        DecimalFormat df1 = new DecimalFormat("0.00");// 保留两位小数
        df1.setRoundingMode(RoundingMode.HALF_UP);
        return df1.format(totalCopynum);
    }

    public static String getdoubleBigDecimal(double value) {
        // value + "" uses Double.toString, so 0.1 is parsed as "0.1" rather than its binary
        // expansion. The rounding then follows the same two-step path as getBigDecimal.
        BigDecimal bigDecimal = new BigDecimal(value + "");
        //先保留三位的原因是因为，getdoubleBigDecimal方法保留两位小数的时候，是四舍五入
        BigDecimal totalCopynum = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP);

        DecimalFormat df1 = new DecimalFormat("0.00");// 保留两位小数
        df1.setRoundingMode(RoundingMode.HALF_UP);
        return df1.format(totalCopynum);
    }

    /**
     * 提供精确的加法运算。
     *
     * @param d1 被加数
     * @param d2 加数
     * @return 两个参数的和
     */
    public static double add(double d1, double d2) {
        // Building each BigDecimal from Double.toString makes add(0.1, 0.2) return 0.3 instead of
        // 0.30000000000000004. The result is still converted back to a double.
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        return b1.add(b2).doubleValue();
    }

    /**
     * 提供精确的减法运算。
     */
    public static double sub(double d1, double d2) {
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 提供精确的乘法运算。
     */
    public static double mul(String d1, String d2) {
        // Takes strings, so non-numeric input throws NumberFormatException before any
        // multiplication happens.
        BigDecimal b1 = new BigDecimal(d1);
        BigDecimal b2 = new BigDecimal(d2);
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param d1    被除数
     * @param d2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double div(double d1, double d2, int scale) throws IllegalAccessException {
        // A negative scale is rejected with the checked IllegalAccessException, which every caller
        // must catch or declare.
        if (scale < 0) {
            throw new IllegalAccessException("精确度不能小于0");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        // For example, div(10, 3, 2) returns 3.33. A zero divisor makes BigDecimal.divide throw
        // ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private void exitAPP (){
        // Stored preferences are wiped first, which includes the token read elsewhere through
        // SpUtil. Then each task from getAppTasks is finished and removed from recents.
        SpUtil.clearAll();
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
        for (ActivityManager.AppTask appTask : appTaskList) {
            appTask.finishAndRemoveTask();
        }
    }


}
