/*
 * Receives the outcome of one platform action: a result map for onComplete and onCallCSFunc,
 * nothing for onCancel, and the failure for onError.
 */
package meltavex.utils.sdk;

import java.util.HashMap;

import meltavex.utils.sdk.platform.Platform;

/**
 * 平台动作的结果回调
 */
public interface ISDKResponseListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onCancel(Platform platform, int action);

    void onError(Platform platform, int action, Throwable t);

    void onCallCSFunc(Platform platform, int action, HashMap<String, Object> res);
}
