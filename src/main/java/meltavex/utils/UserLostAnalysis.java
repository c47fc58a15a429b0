/*
 * Reports user-churn steps and crash details to a remote API. Each report is a query string that
 * is DES-encrypted, prefixed with "pack=" and posted. setChannelIDByTxtFile fills the static
 * channelID and launchCount that every payload carries, so it should run first; until then both
 * are sent as 0. triggerStep only sends steps above currentStep, which changes only when a server
 * response is parsed. triggerStep_2 instead keeps two maps so each step is sent until the first
 * success and is never duplicated while in flight. Failures while building a step report are
 * themselves sent through reportCrashInfo.
 */
package meltavex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.loopj.android.http.TextHttpResponseHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.DES;
import meltavex.utils.sdk.tools.LogUtils;
import meltavex.utils.sdk.tools.NetClient;
import meltavex.utils.sdk.tools.PostTriggerStepUtils;

/**
 * 用户流失打点与错误信息上报
 */
public class UserLostAnalysis {
	private final static String TAG = "SDKUtilAction";
	/**
	 * Returned for channel 1003 and for any channel not listed in getURL_API.
	 */
	public final static String URL_API_TH = "http://api-one.example/index"; // Default
	public final static String URL_API_ZH_HK = "http://api-two.example/index";
	public final static String URL_API_EN = "http://api-three.example/index";
	/** 错误日志接收API */
	public final static String URL_IP = "http://203.0.113.10:53288/index";
	/** 系统属性，设置后替代上面的默认地址 */
	public final static String URL_API_PROPERTY = "meltavex.url_api";
	/**
	 * System property key read by getURL_IP; when it is set, its value replaces URL_IP.
	 */
	public final static String URL_IP_PROPERTY = "meltavex.url_ip";
	// 保存服务器返回的最后一次步骤
	private static int currentStep = -1;

	/**
	 * Read from CommonTool in setChannelIDByTxtFile and sent as OpID.
	 */
	public static long launchCount = 0;

	/** 渠道ID */
	public static int channelID;
	
	/**
	 * A set system property wins. Otherwise 1005 gives ZH_HK, 1006 gives EN, and 1003 or any other
	 * value, including the unset 0, gives TH.
	 */
	public static String getURL_API(){
		String url = System.getProperty(URL_API_PROPERTY);
		if (url != null) {
			return url;
		}
		switch(channelID){
		case 1003:
			return URL_API_TH;
		case 1005:
			return URL_API_ZH_HK;
		case 1006:
			return URL_API_EN;
		default:
			return URL_API_TH;
		}
	}

	public static String getURL_IP() {
		return System.getProperty(URL_IP_PROPERTY, URL_IP);
	}
	
	@SuppressLint("DefaultLocale")
	public static void setChannelIDByTxtFile(Context context) {
		// Both values go into every payload, so calling this before any trigger avoids sending 0
		// for ditch and OpID.
		channelID = CommonTool.getChannelID(context);
		launchCount = CommonTool.getLaunchCount(context);
	}

	/**
	 * Step标记流失用户，按正序打点流失。例如：如果当前是2，则不再更新1， 如果要发送2，但当前currentStep已经是3，就不发送了
	 * 
	 */
	@SuppressLint("DefaultLocale")
	public static void triggerStep(final Context context, final int step) { 
		LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep - 1 - step:"+step+",lastStep:"+currentStep);
		// currentStep starts at -1, so any first step of 0 or more is sent. Example: with
		// currentStep 3, step 2 returns here and step 4 is posted. Calls made before a response
		// arrives are not blocked by each other.
		if (step <= currentStep) {
			return;
		}

		try {
			String deviceID = CommonTool.getDeviceID(context);
			LogUtils.dTag(TAG, "UserLostAnalysis ---- 准备打点" + step);

			// KindID is fixed at 8, and type carries the step.
			String str = String.format("Action=setUserRunoffData&KindID=%d&ditch=%d&imei=%s&type=%d" + "&TalkingDataID=%s&DeviceType=%s&OpID=%d"
                    ,                    8, channelID, deviceID, step,
							// NOTES TalkingDataID 留空
							"",
							CommonTool.getDeviceMode(context), launchCount);
			String encrypt = "pack=" + DES.encrypt(str, DES.DES_KEY_STRING);
			PostTriggerStepUtils postTriggerStepUtils = new PostTriggerStepUtils();
			// A success moves currentStep to the server's value; a failure is only logged, so the
			// same step can be sent again.
			postTriggerStepUtils.postTriggerStep(encrypt, new OnPostListener() {
				@Override
				public void onSuccess(String responseData) {
					LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep - onSuccess - " + responseData); 
					UserLostAnalysis.parseResponse(responseData);
				}

				@Override
				public void onFailure(String responseData, Throwable e){
					LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep - onFailure - " + responseData);
				}
			});

		} catch (Exception e) {
			LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep - onFailure - " + e.getMessage());
			e.printStackTrace();
			// Errors while building or posting the report are forwarded as crash info.
			UserLostAnalysis.reportCrashInfo(e,context);
		}
	}
	
	
	/**
	 * 向指定地址提交已加密的打点数据
	 */
	@SuppressLint("DefaultLocale")
	public static void triggerStep(String url, String encrypt_data) {
		// Posts data that is already encrypted to the given URL; the response updates currentStep
		// in the same way as the Context overload.
		LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep - 1 - url:"+url+",data:"+encrypt_data); 

		try { 
			NetClient mNetClient = new NetClient(NetClient.NetType.NetHttp, 10000);
			mNetClient.post(url, encrypt_data, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep - onFailure - " + responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep - onSuccess - " + responseString);
					UserLostAnalysis.parseResponse(responseString);
				}
			});
		} catch (Exception e) {
			LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep - onFailure - " + e.getMessage());
			e.printStackTrace();  
		}
	}

	@SuppressLint("DefaultLocale")
	private static HashMap<String, Integer> step_2_Count = new HashMap<String, Integer>();
	private static HashMap<String, Integer> step_2_Status = new HashMap<String, Integer>();

	/**
	 * 不需要正序打点流失。
	 */
	@SuppressLint("DefaultLocale")
	public static void triggerStep_2(final Context context, final int step_2) {
		LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep_2 - step_2:"+step_2);

		// Example: two quick calls with 5 both pass this check, and the second returns at the
		// in-flight check. After a success every later call returns here. After a failure the
		// status is 0 again, so the next call resends.
		Integer count = step_2_Count.get(String.valueOf(step_2));
		if (count != null) { // 已上传过则不再上传
			return;
		}

		Integer status = step_2_Status.get(String.valueOf(step_2));
		if (status != null && status == 1) { // 处于上传阶段
			return;
		}

		step_2_Status.put(String.valueOf(step_2), 1);

		try {
			LogUtils.dTag(TAG, "UserLostAnalysis ---- 准备打点" + step_2);
			String deviceID = CommonTool.getDeviceID(context);
			// Uses type2 instead of type, and its response is never parsed, so currentStep is left
			// unchanged.
			String str = String.format("Action=setUserRunoffData&KindID=%d&ditch=%d&imei=%s&type2=%d" + "&TalkingDataID=%s&DeviceType=%s&OpID=%d",8,channelID,deviceID,step_2,
					// NOTES TalkingDataID 留空
					"",
					CommonTool.getDeviceMode(context),
					launchCount);
			String encrypt = "pack=" + DES.encrypt(str, DES.DES_KEY_STRING);
			PostTriggerStepUtils postTriggerStepUtils = new PostTriggerStepUtils();
			postTriggerStepUtils.postTriggerStep(encrypt, new OnPostListener() {
				@Override
				public void onSuccess(String responseData) {
					LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep_2 - onSuccess - " + responseData);
					step_2_Count.put(String.valueOf(step_2), 1); // 已经上传，跳过上传阶段
					step_2_Status.put(String.valueOf(step_2), 0); // 上传结束
				}

				@Override
				public void onFailure(String responseData, Throwable e) {
					LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep_2 - onFailure - " + responseData);
					step_2_Status.put(String.valueOf(step_2), 0); // 没上传成功，允许再上传
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep_2 - onFailure - " + e.getMessage());
			step_2_Status.put(String.valueOf(step_2), 0); // 没上传成功，允许再上传
            UserLostAnalysis.reportCrashInfo(e,context);
		}
	}

	// 上传错误信息收集
	public static void reportCrashInfo(Throwable e,final Context context) {
		LogUtils.vTag(TAG,"UserLostAnalysis ---- crash report");
		try {
			String deviceID = CommonTool.getDeviceID(context);
			// _time is fixed at 1 and GameID at 0; sendTimes is a local yyyyMMddHHmmss stamp;
			// ErrorCon holds the full stack trace.
			String str = String.format("Action=setGameError&_time=%d&KindID=%d&GameID=%d&ditch=%d&version=%s&sendTimes=%s&ErrorCon=%s&imei=%s",
					1,
					8,
					0,
					channelID,
					getVersionName(context),
					getTime(),
					getStackInfo(e),
					deviceID);
			String encrypt = "pack=" + DES.encrypt(str, DES.DES_KEY_STRING);
			// Shorter timeout than the step posts; the handler only logs the outcome.
			final NetClient mNetClient = new NetClient(NetClient.NetType.NetHttp, 3000);
			TextHttpResponseHandler handler = new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtils.vTag(TAG,"UserLostAnalysis ---- crash report failure:" + responseString + " || " +throwable.getMessage());
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					LogUtils.vTag(TAG, "UserLostAnalysis ---- crash report success:" + responseString);
				}
			};
			// 崩溃的线程可能没有 Looper，异步提交的回调需要 Looper，这时改为同步提交
			if (Looper.myLooper() == null) {
				mNetClient.postSync(getURL_IP(), encrypt, handler);
			} else {
				mNetClient.post(getURL_IP(), encrypt, handler);
			}
		} catch (Exception e1) {
			LogUtils.vTag(TAG,"UserLostAnalysis ---- crash report error:" + e1.getMessage());
			e1.printStackTrace();
		}
	}

	/**
	 * A new SimpleDateFormat is built on every call because instances are not thread-safe, and
	 * crash reports can come from any thread.
	 */
	private static String getTime() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(date);
	}
	
	/**
	 * 获取 version Name
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned when the package lookup throws.
		return "0.0.0";		// 出错标识
	}

	/**
	 * 获取压栈信息
	 */
	private static String getStackInfo(Throwable e) {
		// printStackTrace on a PrintWriter includes the cause chain; an empty result falls back to
		// the exception message.
		try {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			printWriter.close();

			String result = writer.toString();
			if(null == result || result.equals("")){
				result = "Get stack trace had an error."+"This is simple info:"+e.getMessage();
			}
			return result;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return "Get stack trace had an error."+"This is simple info:"+e.getMessage();
	}

	/**
	 * Only a body like {"status":1,"data":{"type":"7"}} changes currentStep, here to 7, even if
	 * that is lower than before. Any other status, malformed JSON or a non-numeric type leaves it
	 * unchanged.
	 */
	private static void parseResponse(String responseString) {
		try {
			JSONObject objectData = new JSONObject(responseString);
			if (objectData.getInt("status")==1) {
				JSONObject objectResult = objectData.getJSONObject("data");
				currentStep = Integer.parseInt(objectResult.getString("type"));
				LogUtils.dTag(TAG, "UserLostAnalysis ---- currentStep - " + currentStep);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Result callback for PostTriggerStepUtils; both step triggers pass anonymous implementations.
	 */
	public interface OnPostListener {
		void onSuccess(String responseData);
		void onFailure(String responseData, Throwable e);
	}

}
