/*
 * Posts a body to a settable URL on a background thread and retries the same URL one second after
 * each failure. Each run resets the counter and flag. The loop clears the flag, starts
 * PostRequest2.startPostAsync, and on its next pass returns unless OnError or the catch block has
 * set the flag again. The first success goes to onSuccess, and the failure that reaches the limit
 * goes to onFailure. Progress is logged through UnitySDKUtilAction.
 */
package meltavex.utils.sdk.tools;

import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;

public class PostUtils {
	private String url_api;
	private boolean nextPostTriggerStep = false;
	private int nextPostTriggerStepCount = 0;//当前循环记数
	/**
	 * The check is count > max-1. Failures at counts 0 to 179 retry, and the failure at count 180
	 * is reported, so there are at most 181 attempts.
	 */
	private int maxPostTriggerStepCount = 180;//最大循环次数，超过则停止

	public PostUtils(String url_api) {
		this.url_api = url_api;
		UnitySDKUtilAction.getInstance().log("PostUtils使用域名 "+url_api);
	}

	public String getUrl_api() {
		return url_api;
	}

	/**
	 * Each attempt reads the URL through getUrl_api, so a change made during a run applies from
	 * the next retry on.
	 */
	public void setUrl_api(String url_api) {
		this.url_api = url_api;
	}

	public void post(final String postData, final OnPostListener onPostListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				nextPostTriggerStepCount = 0;
				nextPostTriggerStep = true;
				while (true) {
					UnitySDKUtilAction.getInstance().log("nextPostTriggerStepCount"+nextPostTriggerStepCount);
					UnitySDKUtilAction.getInstance().log("nextPostTriggerStep"+nextPostTriggerStep);
					// Besides the two limit returns, this is the only way out of the loop; it
					// fires once no failure path has re-armed the flag.
					if (nextPostTriggerStep == false){
						return;
					}else {
						UnitySDKUtilAction.getInstance().log("nextPostTriggerStepCount"+nextPostTriggerStepCount);
						UnitySDKUtilAction.getInstance().log("nextPostTriggerStep"+nextPostTriggerStep);
					}

					try {
						// Cleared before the request starts, so only a failure can cause another
						// pass.
						nextPostTriggerStep = false;

						new PostRequest2().startPostAsync(getUrl_api(), postData, new PostRequest2.RequestCallback() {
							@Override
							public void OnSucess(String result) {
								if (onPostListener != null){
									onPostListener.onSuccess(result);
								}
							}

							@Override
							public void OnError(String errorMsg) {
								// Limit reached: the error is reported, and the flag stays false
								// so the loop returns.
								if (nextPostTriggerStepCount > maxPostTriggerStepCount-1){//最大失败次数
									if (onPostListener != null){
										onPostListener.onFailure(errorMsg);
									}
									return;
								}
								UnitySDKUtilAction.getInstance().log("OnError第"+nextPostTriggerStepCount+"次post失败"+"   errorMsg:"+errorMsg);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								nextPostTriggerStepCount++;
								nextPostTriggerStep = true;
								UnitySDKUtilAction.getInstance().log("OnError第"+nextPostTriggerStepCount+"次post失败"+"结束");
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
						if (nextPostTriggerStepCount > maxPostTriggerStepCount - 1) {//最大失败次数
							if (onPostListener != null) {
								onPostListener.onFailure(e.getMessage());
							}
							return;
						}
						UnitySDKUtilAction.getInstance().log("Exception第"+nextPostTriggerStepCount+"次post失败"+"   errorMsg:"+e.getMessage());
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

	/** post后续操作 */
	public interface OnPostListener {
		void onSuccess(String content);
		/**
		 * Receives either OnError's message or an exception's getMessage(), which can be null.
		 */
		void onFailure(String errorMessage);
	}
}
