/*
 * Main Unity activity that retries a pending payment notification on every create. It reads a
 * saved record and a finished flag from the "PayInfo" preferences. If the flag is false, it posts
 * the purchase data, the signature and the DES-encrypted order number to the saved URL. It marks
 * the flag finished only when the post succeeds.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.content.SharedPreferences;
import android.os.Bundle;

import meltavex.utils.sdk.tools.DES;
import meltavex.utils.sdk.tools.PostUtils;

public class UnityPlayerMainActiviy extends BaseUnityPlayerMainActiviy {

	private SharedPreferences mySP;
	boolean isPayFinish=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		checkNotifyPay();
	}
	
	private void checkNotifyPay(){
        mySP = getSharedPreferences("PayInfo", MODE_PRIVATE);  
		String payInfo=mySP.getString("pay", "");
		// 记录为 购买JSON,签名,订单号；JSON 本身含逗号，只在最后两个逗号处拆开
		String[] payRecord =payInfo.split(",(?=[^,]*(,[^,]*)?$)");
		// With no saved record, split gives one empty element, so an absent or malformed record
		// stops here.
		if(payRecord.length!=3){
			return;
		}
		String app_data=payRecord[0]==null?"":payRecord[0];
		String app_sign=payRecord[1]==null?"":payRecord[1];
		String order=payRecord[2]==null?"":payRecord[2];
		// The default is true, so nothing is posted when the flag was never saved.
		isPayFinish = mySP.getBoolean("isPayFinish", true);
		if (isPayFinish) {
			return;
		}
		String url = mySP.getString("url", "");
		try {
			StringBuffer params = new StringBuffer();
			params.append("app_data=" + app_data);// 原始数据
			params.append("&app_sign=" + app_sign);// 签名
			params.append("&orderno=" + DES.encrypt(order,DES.DES_KEY_STRING));// 游戏订单号
			
			PostUtils post = new PostUtils(url);
			post.post(params.toString(), new PostUtils.OnPostListener() {
								
				@Override
				public void onSuccess(String result) {
					UnitySDKUtilAction.getInstance().log("通知成功");
					
					// Setting the flag in memory and persisting it makes the next launch skip the
					// post. On failure it stays false and is retried on the next create.
					isPayFinish =true;
					mySP.edit().putBoolean("isPayFinish", true).apply();
				}
				
				@Override
				public void onFailure(String err) {
					UnitySDKUtilAction.getInstance().log("post失败" + "   errorMsg:" + err);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			UnitySDKUtilAction.getInstance().log("post异常" + "   errorMsg:" + e.getMessage());
		}
	}
	
	@Override
	protected boolean needStartLogoLaunch() {
		// return true if want to order a logo launch,others return false
		return true;
	}

	
}
