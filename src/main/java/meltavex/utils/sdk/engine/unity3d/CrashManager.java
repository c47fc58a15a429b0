/*
 * Process-wide handler for uncaught exceptions. init saves the context and the handler that was
 * installed before, then installs this one. On a crash it reports the throwable, shows a toast
 * from a separate looper thread, and waits three seconds. It then passes the crash to the saved
 * handler so the process ends as it would have without it. init must run before any crash, since
 * the handler reads both saved fields.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.tools.LogUtils;

public class CrashManager implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "SDKUtilAction";
    private static CrashManager instance;

    private CrashManager() {
    }

    /**
     * Lazily creates the single instance; the second null check inside the class lock keeps two
     * racing threads from each creating one.
     */
    public static CrashManager getInstance() {
        if (instance == null) {
            synchronized (CrashManager.class) {
                if (instance == null) {
                    instance = new CrashManager();
                }
            }
        }
        return instance;
    }

    private Context mContext;
	private Thread.UncaughtExceptionHandler defaultHandler;// 系统默认的UncaughtException处理类

	public void init(Context context) {
		mContext = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			UserLostAnalysis.reportCrashInfo(ex, mContext);
			// A Toast needs a thread with a Looper, so a fresh thread prepares and runs its own
			// while the crashing thread blocks in sleep.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					Toast.makeText(mContext, "很抱歉，应用出现异常，即将退出", Toast.LENGTH_LONG).show();
					Looper.loop();
				}
			}.start();
			// The 3000 ms wait gives the report and the toast time before the default handler ends
			// the process.
			Thread.sleep(3000);
			LogUtils.dTag(TAG, "finish application");
			// 交给系统默认处理，退出程序
			defaultHandler.uncaughtException(thread, ex);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.dTag(TAG, "finish application:" + e.getMessage());
			// Even when reporting or sleeping throws, the saved handler still receives the
			// original throwable.
			defaultHandler.uncaughtException(thread, ex);
		}
	}

}
