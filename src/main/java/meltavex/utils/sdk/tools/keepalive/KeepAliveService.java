/*
 * A started service that only logs each start. START_STICKY asks the system to recreate it after
 * its process is killed, and returning null from onBind means it cannot be bound.
 */
package meltavex.utils.sdk.tools.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import meltavex.utils.sdk.tools.LogUtils;

/**
 * 保活服务：被杀死后由系统重新启动
 */
public class KeepAliveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.dTag("SDKUtilAction", "KeepAliveService.onStartCommand");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
