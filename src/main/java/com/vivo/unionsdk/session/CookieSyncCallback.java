package com.vivo.unionsdk.session;

/**
 * @description cookie同步回调
 */
public interface CookieSyncCallback {

    /**
     * 同步完成
     */
    void onFinished();
}
