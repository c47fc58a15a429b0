package meltavex.utils.sdk.platform.th;

/**
 * 授权登录回调
 */
public interface OnLoginListener {


    /**
     * 获取用户信息成功回调
     * @param userid 用户id
     * @param token 登录成功后的token
     * @param username 用户名称
     * @param imgUrl 用户头像Url
     */
    void onLoginSuccess(String userid, String token,String username,String imgUrl);

    /**
     * 登录异常回调
     * @param e 异常
     */
    void onLoginError(Exception e);

    /**
     * 取消登录回调
     */
    void onLoginCancel();
}
