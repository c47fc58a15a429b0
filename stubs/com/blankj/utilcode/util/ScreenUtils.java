// Replacement for utilcode's ScreenUtils (only utilcode 1.30.7 / utilcodex 1.31.1 are served, and
// they lack the PermissionUtils forms DeviceUtil calls): the one member DeviceUtil uses.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenUtils {
    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
