/*
 * Posts one notification from the title, message and id carried in the start Intent, and stops
 * itself about five seconds after it is created. Each start reads the extras into instance fields
 * and builds a launcher Intent for a fixed Unity activity in this package. It wraps that Intent in
 * a PendingIntent and posts through a NotificationManager fetched on first use. onCreate starts a
 * background thread that sleeps on mBinder until the deadline passes and then calls stopSelf.
 */
package meltavex.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Method;

import meltavex.utils.sdk.tools.LogUtils;

/**
 * 只运行五秒.用来设置通知,
 */
public class NoticeService extends Service {
    /**
     * Fetched on the first start that has an Intent, then reused for the life of this instance.
     */
    private NotificationManager mNM;
    /**
     * Returned to binding clients, and also used as the monitor the stop thread waits on;
     * onTransact only delegates to Binder.
     */
    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    /**
     * Overwritten on every start; a missing extra becomes an empty string, so the builder never
     * receives null text.
     */
    private String title = "";  // 标题,
    public static final String TITLE = "title";
    private String message = "";  // 消息, 可以更换
    public static final String MESSAGE = "message";

    /**
     * Passed to notify; a later start with the same id, including the default 0, replaces the
     * notification already shown.
     */
    private int id = 0;
    public static final String ID = "id";

    /**
     * Counted in milliseconds from onCreate, not from the latest start, so further starts inside
     * the window do not extend it.
     */
    private static final long ELAPSED_TIME_TO_KILL = 5000; // 5 秒之后就自动终止自己

    private static final String TAG = "SDKUtilAction";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null Intent posts nothing; it is only logged along with flags and startId.
        if (intent == null) {
            LogUtils.dTag(TAG, "NoticeService.onStartCommand: Intent is null,Can't do notification!!"
                    + " flags:"
                    + flags
                    + " startId:"
                    + startId);
            return super.onStartCommand(intent, flags, startId);
        }
        // NOTES 拿到 NotificationManager服务
        if (mNM == null) {
            mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // NOTES 获取 标题
        title = intent.getStringExtra(TITLE);
        if (title == null) {
            title = "";
        }
        // NOTES 获取 消息
        message = intent.getStringExtra(MESSAGE);
        if (message == null) {
            message = "";
        }

        // NOTES 获取 通知的 id
        id = intent.getIntExtra(ID, 0);
        LogUtils.dTag(TAG, "NoticeService.onStartCommand "
                + " flags:"
                + flags
                + " startId:"
                + startId
                + " id:"
                + id
                + " title:"
                + title
                + " message:"
                + message);

        // NOTES 点击通知时打开游戏的主界面
        Intent launchIntent = new Intent();
        // MAIN plus LAUNCHER makes the tap look like a launch from the home screen.
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // If the activity class cannot be loaded, the ClassNotFoundException is printed below and
        // no notification is posted for this start.
        try {
            // 这里硬编码的类路径,只支持unity3d,可以扩展
            Class<?> clazz = Class.forName("meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy");
            // For a top-level class, the canonical name is the dotted class name that
            // ComponentName expects.
            String cls = clazz.getCanonicalName();
            ComponentName cn = new ComponentName(getPackageName(), cls);
            launchIntent.setComponent(cn);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, which is updated in place.
            PendingIntent pi = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // API 11 and later use Notification.Builder; older releases take the reflective path
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Notification.Builder builder = new Notification.Builder(this);
                builder.setContentIntent(pi).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setContentTitle(title).setContentText(message);
                // The icon is resolved by resource name at runtime; getIdentifier returns 0 if no
                // drawable named app_icon exists.
                builder.setSmallIcon(getResources().getIdentifier("app_icon", "drawable", getPackageName()));
                // The vibrate pattern {1000, 1000} waits 1000 ms and then vibrates for 1000 ms;
                // the light is green, 3000 ms on and 3000 ms off.
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setVibrate(new long[]{1000, 1000});
                builder.setLights(Color.GREEN, 3000, 3000);

                // NOTES build(); API 16 才能用
                Notification notification = builder.getNotification();
                mNM.notify(id, notification);
            } else {
                try {
                    // The ticker text is empty, so only the later event info supplies the title
                    // and message.
                    Notification notification = new Notification(getResources().getIdentifier("app_icon", "drawable", getPackageName()), "", System.currentTimeMillis());
                    // setLatestEventInfo is looked up by reflection so the call does not bind to
                    // it at compile time; any failure is printed and nothing is posted.
                    Method deprecatedMethod = notification.getClass().getDeclaredMethod(
                            "setLatestEventInfo", Context.class, CharSequence.class,
                            CharSequence.class, PendingIntent.class);
                    deprecatedMethod.invoke(notification, this, title, message, pi);
                    mNM.notify(id, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.dTag(TAG, "NoticeService.onCreate -------------------------- ");
        // One thread per service instance, so the five-second limit runs once per creation.
        Thread thr = new Thread(null, mStopTask, "NoticeService's");
        thr.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.dTag(TAG, "NoticeService has destroyed");
    }

    private Runnable mStopTask = new Runnable() {
        @Override
        public void run() {
            // Do nothing except wait to die
            long targetTime = System.currentTimeMillis() + ELAPSED_TIME_TO_KILL;
            // This loops because wait can return early on a notify, an interrupt or a spurious
            // wakeup; the deadline is re-checked each time.
            while (System.currentTimeMillis() < targetTime) {
                synchronized (mBinder) {
                    try {
                        // Math.max keeps the timeout at least 1 ms, since wait(0) would block with
                        // no limit when the remaining time rounds to zero.
                        mBinder.wait(Math.max(1, targetTime - System.currentTimeMillis()));
                    } catch (Exception e) {
                    }
                }
            }
            // Called from the background thread and not tied to any startId, so it stops the
            // service however many starts arrived.
            NoticeService.this.stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
