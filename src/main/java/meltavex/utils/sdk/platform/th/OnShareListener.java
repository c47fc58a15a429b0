package meltavex.utils.sdk.platform.th;

import java.util.List;

/**
 * Callbacks for the outcome of a share: success, error or cancel.
 */
public interface OnShareListener {


    /**
     * 分享成功回调
     * @param shareId 分享id
     * @param userIds 用户id列表
     */
    void onShareSuccess(String shareId, List<String> userIds);

    /**
     * 分享异常回调
     * @param e 异常
     */
    void onShareError(Exception e);

    /**
     * 取消分享回调
     */
    void onShareCancel();
}
