/*
 * Immutable holder for an account's openid, external uid and token, which PayManager copies into
 * the payment URL parameters.
 */
package com.vivo.unionsdk.pay;

public class PayAccount {

    private String openId;
    private String extUid;
    private String token;

    public PayAccount(String openId, String extUid, String token) {
        this.openId = openId;
        this.extUid = extUid;
        this.token = token;
    }

    public String getOpenId() {
        return openId;
    }

    public String getExtUid() {
        return extUid;
    }

    public String getToken() {
        return token;
    }
}
