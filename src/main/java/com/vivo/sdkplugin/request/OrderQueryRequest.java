package com.vivo.sdkplugin.request;

import com.vivo.sdkplugin.AuthenticationChain;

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
}
