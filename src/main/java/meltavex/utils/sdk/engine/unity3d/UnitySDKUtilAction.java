/*
 * Bridge that Unity calls into. The constructor captures the current Unity activity and the game
 * object and callback method names, and stores itself in the static instance. Each request method
 * parses its JSON config string, looks up the platform by ID through the base class, and forwards
 * the call. Each forward carries a UnitySDKResponseListener holding the request ID, so results
 * return to that game object's callback. actionForeignly, ationCancel, ationError and CallCSFunc
 * let other code push results to Unity with request ID 0.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.content.Context;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.platform.ConfigManager;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.platform.PurchaseInfo;
import meltavex.utils.sdk.tools.Hashon;
import meltavex.utils.sdk.tools.LogUtils;

public final class UnitySDKUtilAction extends SDKUtilAction  {

    private Context context;

    private String u3dCallback;

    private String u3dGameObject;

    /**
     * Holds the most recently constructed object; the error path in purchase reports through it.
     */
    public static UnitySDKUtilAction instance;

    public UnitySDKUtilAction(String u3dGameObject, String u3dCallback) {
        log("UnitySDKUtilAction(String gameObj, String callback) - " + u3dGameObject + " - " + u3dCallback);
        instance = this;
        // The activity current at construction; getStartupParams later casts it to
        // BaseUnityPlayerMainActiviy.
        this.context = UnityPlayer.currentActivity;
        this.u3dGameObject = u3dGameObject;
        this.u3dCallback = u3dCallback;
    }

    public void initSDKAndSetPlatfromConfig(String unityConfig) {
        log("initSDK configs ==>>" + unityConfig);
        try {
            super.init(context,unityConfig);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    // 第一个参数不使用
    public void initSDKAndSetPlatfromConfig(String miString,String unityConfig) {
        log("initSDK configs ==>>" + unityConfig);
        try {
            super.init(context,unityConfig);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
    }
  
    /**
     * An unknown platform ID reports true rather than false.
     */
    public boolean isPlatformInstalled(int pId) {
    	log("UnitySDKUtilAction.isPlatformInstalled");
        Platform p=getPlatform(pId);
        if(p!=null){
   	        return p.isInstalled();
        }else {
        	return true;
		}
    }

    public void authorize(int reqID, int pId, String configs) {
        log("进入平台授权");
    	log(reqID+" "+pId+" "+configs);
        HashMap<String, Object> data = new Hashon().fromJson(configs);
        // When no platform matches, the request is only logged and no callback reaches Unity for
        // this reqID.
        Platform p = getPlatform(pId);
        if (p != null) {
            log("平台不为空 ："+p);
            p.authorize(data, new UnitySDKResponseListener(u3dGameObject, u3dCallback, reqID));
        }else {
        	log("平台为空");
		}
    }

    public void getUserInfo(int reqID, int pId) {
        log("UnitySDKUtilAction.getUserInfo" + "   reqID:" + reqID + "   platformID: " + pId);
        Platform p = getPlatform(pId);
        if (p != null) {
            // The data map passed to getUserInfor is null.
            p.getUserInfor(null, new UnitySDKResponseListener(u3dGameObject, u3dCallback, reqID));
        }
    }

    public void purchase(int reqID, int pId, String configs) {
        log("purchase - params: " + configs);
        Hashon hashon = new Hashon();
        HashMap<String, Object> data = hashon.fromJson(configs);
        Platform p = getPlatform(pId);
        if (p != null) {
    		// In Lua builds, configs is read twice: Gson maps it onto PurchaseInfo, and JSONObject
    		// pulls out "extra". That "extra" field is itself a JSON string and is turned into a
    		// map for purchaseV2. For example, {"extra":"{\"k\":1}"} gives the map {k=1}.
    		if (ConfigManager.getInstance().isLuaVersion()){
    			Gson gson = new Gson();
    			final PurchaseInfo info = gson.fromJson(configs, PurchaseInfo.class);
    			try {
    				JSONObject jsonObject = new JSONObject(configs);
    				String extra = (String) jsonObject.opt("extra");
    				LogUtils.d("extra "+extra);
    				JSONObject exjsonObject = new JSONObject(extra);
    				HashMap<String, Object> map = hashon.fromJson(exjsonObject);
    				LogUtils.d("extraMap "+map.toString());
    		    	p.purchaseV2(info, map, new UnitySDKResponseListener(u3dGameObject, u3dCallback, reqID));
    			} catch (JSONException e) {
    		    	e.printStackTrace();
    		    	// A JSON parse error reaches Unity as a purchase error under request ID 0, not
    		    	// under reqID.
    		    	instance.ationError(getPlatform(pId), Platform.ACTION_PURCHASE, e);
    			}
    		}else {
    			p.purchase(data, new UnitySDKResponseListener(u3dGameObject, u3dCallback, reqID));
			}
        }
    }

    public void shareContent(int reqID, int pId, String configs, int type) {
        log("shareContent - params: " + configs.toString());
        HashMap<String, Object> data = new Hashon().fromJson(configs);
        Platform p = getPlatform(pId);
        if (p != null) {
            p.share(data, new UnitySDKResponseListener(u3dGameObject, u3dCallback, reqID), type);
        }
    }

    public void actionNatively(int reqID, int pId, String configs) {
        log("actionNatively - params: " + configs.toString());
        HashMap<String, Object> data = new Hashon().fromJson(configs);
        Platform p = getPlatform(pId);
        if (p != null) {
            p.actionNatively(data, new UnitySDKResponseListener(u3dGameObject, u3dCallback, reqID));
        }
    }

    /**
     * reqID is unused; the result is "" when no platform matches.
     */
    public String getChannelID(int reqID, int pId) {
        String channelID = "";
        Platform p = getPlatform(pId);
        if (p != null) {
            channelID = p.getChannelID();
        }
        return channelID;
    }

    // 完成结果回调给Unity
    public void actionForeignly(Platform p,int action,HashMap<String, Object> res) {
        // No request ID is passed in, so the listener is built with 0. ationCancel, ationError and
        // CallCSFunc do the same.
        UnitySDKResponseListener mCallBack = new UnitySDKResponseListener(u3dGameObject,u3dCallback,0);
        mCallBack.onComplete(p,action,res);
    }
    // 取消结果回调给Unity
    public void ationCancel(Platform p,int action) {
        UnitySDKResponseListener mCallBack = new UnitySDKResponseListener(u3dGameObject,u3dCallback,0);
        mCallBack.onCancel(p,action);
    }
    // 错误结果回调给Unity
    public void ationError(Platform p,int action,Throwable t) {
        UnitySDKResponseListener mCallBack = new UnitySDKResponseListener(u3dGameObject,u3dCallback,0);
        mCallBack.onError(p,action,t);
    }

    // 调用Unity端的C#方法
    public void CallCSFunc(Platform p, int action, HashMap<String, Object> res) {
        UnitySDKResponseListener mCallBack = new UnitySDKResponseListener(u3dGameObject,u3dCallback,0);
        mCallBack.onCallCSFunc(p,action,res);
    }

    public String  getStartupParams(int reqID) {
        // The captured activity must be a BaseUnityPlayerMainActiviy or the cast throws; reqID is
        // unused.
        return ((BaseUnityPlayerMainActiviy) this.context).startupParams;
    }

}
