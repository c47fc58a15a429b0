/*
 * Sends a POST body on a background thread and retries after failures, switching between the two
 * endpoints that UserLostAnalysis supplies. Each run resets the counter and flag, then loops: it
 * clears the flag, calls postSync, and repeats only if a failure path has set the flag again. A
 * failure waits one second and swaps the URL before retrying. A success goes to the listener's
 * onSuccess, and the failure that reaches the limit goes to onFailure. The three fields are
 * instance state shared by the worker thread and its response handler.
 */
package meltavex.utils.sdk.tools;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import meltavex.utils.UserLostAnalysis;

public class PostTriggerStepUtils {
	/**
	 * Overwritten at the start of every run, so between retries it holds whichever endpoint the
	 * next attempt will use.
	 */
	private String URL = UserLostAnalysis.getURL_API();
	private boolean nextPostTriggerStep = false;
	private int nextPostTriggerStepCount = 0;//当前循环记数
	/**
	 * The check is count > max-1, and count starts at 0. With 10, failures at counts 0 to 9 each
	 * retry, and the failure at count 10 is reported, so a body is sent at most 11 times.
	 */
	private int maxPostTriggerStepCount = 10;//最大循环次数，超过则停止

	public void postTriggerStep(final String postData, final UserLostAnalysis.OnPostListener onPostListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				nextPostTriggerStepCount = 0;
				nextPostTriggerStep = true;
				URL = UserLostAnalysis.getURL_API();
				NetClient mClient = new NetClient(NetClient.NetType.NetHttp, 10000);
				while (nextPostTriggerStep) {
					try {
						// Cleared before each send so the loop ends unless a failure path sets it
						// again; a success or a reported final failure leaves it false.
						nextPostTriggerStep = false;
						mClient.postSync(URL, postData, new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								if (nextPostTriggerStepCount > maxPostTriggerStepCount-1){//最大失败次数
									if (onPostListener != null){
										onPostListener.onFailure(responseString,throwable);
									}
									return;
								}
								//失败，切换地址重试
								if (URL.equals(UserLostAnalysis.getURL_API())){
									URL = UserLostAnalysis.getURL_IP();
								}else {
									URL = UserLostAnalysis.getURL_API();
								}
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								nextPostTriggerStepCount++;
								nextPostTriggerStep = true;
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString) {
								LogUtils.d("尝试打点第"+nextPostTriggerStepCount+"次时，打点成功，使用姿势 " + URL+" cotent"+responseString);
								if (onPostListener != null){
									onPostListener.onSuccess(responseString);
								}
							}
						});
					}catch (Exception e){
						e.printStackTrace();
						if (nextPostTriggerStepCount > maxPostTriggerStepCount-1){//最大失败次数
							if (onPostListener != null){
								onPostListener.onFailure(e.getMessage(),e);
							}
							return;
						}
						//失败，切换地址重试
						if (URL.equals(UserLostAnalysis.getURL_API())){
							URL = UserLostAnalysis.getURL_IP();
						}else {
							URL = UserLostAnalysis.getURL_API();
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						nextPostTriggerStepCount++;
						nextPostTriggerStep = true;
					}
				}
			}
		}).start();
	}
}
