/*
 * Turns each platform callback into one JSON message for a Unity GameObject. Every outcome goes
 * through send, which packs the request id, platform id, action, a status word and the result into
 * a map. The map is serialized with Hashon and delivered by UnityPlayer.UnitySendMessage to the
 * object and method fixed at construction. One listener serves one request.
 */
package meltavex.utils.sdk.engine.unity3d;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.Hashon;

/**
 * 把平台动作的结果以 JSON 发给 Unity 的 GameObject
 */
public class UnitySDKResponseListener implements ISDKResponseListener {
    private final String u3dGameObject;
    private final String u3dCallback;
    /**
     * Copied into every message so the game can pair each reply with the call that caused it.
     */
    private final int reqID;

    public UnitySDKResponseListener(String u3dGameObject, String u3dCallback, int reqID) {
        this.u3dGameObject = u3dGameObject;
        this.u3dCallback = u3dCallback;
        this.reqID = reqID;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        send(platform, action, "complete", res);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        send(platform, action, "cancel", null);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Only the exception's message text reaches the game, not its type or stack trace.
        send(platform, action, "error", t.getMessage());
    }

    @Override
    public void onCallCSFunc(Platform platform, int action, HashMap<String, Object> res) {
        send(platform, action, "callCSFunc", res);
    }

    private void send(Platform platform, int action, String status, Object res) {
        HashMap<String, Object> message = new HashMap<String, Object>();
        message.put("reqID", reqID);
        message.put("platform", platform.id());
        message.put("action", action);
        message.put("status", status);
        message.put("res", res);
        UnityPlayer.UnitySendMessage(u3dGameObject, u3dCallback, new Hashon().fromHashMap(message));
    }
}
