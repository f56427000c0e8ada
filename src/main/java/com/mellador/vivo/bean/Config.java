package com.mellador.vivo.bean;

/**
 * Contents of VivoConfig.json, filled by Gson; the JSON keys are the field names. An absent array
 * stays null.
 */
public class Config {
    /**
     * Gson leaves it null when the key is absent, the same as the arrays.
     */
    public String mediaId;
    public String[] splashPosId;
    public String[] floatingIconPosId;
    public String[] rewardVideoPosId;
    public String[] interstitialVideoPosId;
    public String[] interstitialPosId;
    public String[] bannerPosId;
    public String[] nativeExpressPosId;
    public String[] feedPosId;
}
