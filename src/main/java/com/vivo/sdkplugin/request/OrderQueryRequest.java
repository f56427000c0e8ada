package com.vivo.sdkplugin.request;

import com.vivo.sdkplugin.AuthenticationChain;

import java.util.HashMap;

/**
 * Query of the pre-order that buys the paid game.
 */
public class OrderQueryRequest {

    private AuthenticationChain gameInfo;

    /**
     * The check in progress: its app id, package and user name the game to buy.
     */
    public void setGameInfo(AuthenticationChain gameInfo) {
        this.gameInfo = gameInfo;
    }

    /**
     * The query's form: the game's app id and user (none without a check in progress) and the
     * asking package.
     */
    public HashMap<String, String> toParams(String packageName) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Without a check in progress, only pkgName is sent.
        if (gameInfo != null) {
            params.put("appId", gameInfo.getAppId());
            params.put("userId", gameInfo.getUserId());
        }
        // pkgName is the asking package, which may differ from the game's package in the chain.
        params.put("pkgName", packageName);
        return params;
    }
}
