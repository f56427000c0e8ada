/*
 * Lazily created singleton that reads the VivoConfig.json asset once with Gson and answers
 * placement-id and media-id queries from the parsed Config. getPosIds maps each AdType to its id
 * array, and AdType values with no mapping get an empty array.
 */
package com.mellador.vivo.support;

import com.google.gson.Gson;
import com.mellador.vivo.bean.Config;
import com.mellador.vivo.core.ad.AdType;

public class ConfigManager {
    private static ConfigManager instance;
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private Config config;

    public String[] getPosIds(AdType type) {
        String[] posIds;
        switch (type) {
            case splash:
                posIds = this.loadConfig().splashPosId;
                break;
            case floatingIcon:
                posIds = this.loadConfig().floatingIconPosId;
                break;
            case rewardVideo:
                posIds = this.loadConfig().rewardVideoPosId;
                break;
            case interstitialVideo:
                posIds = this.loadConfig().interstitialVideoPosId;
                break;
            case interstitial:
                posIds = this.loadConfig().interstitialPosId;
                break;
            case banner:
                posIds = this.loadConfig().bannerPosId;
                break;
            case nativeExpress:
                posIds = this.loadConfig().nativeExpressPosId;
                break;
            case feed:
                posIds = this.loadConfig().feedPosId;
                break;
            default:
                posIds = new String[] {};
        }
        return posIds;
    }

    /**
     * Parsing waits for the first query, so EngineBridge.setAppContext must have run by then. If
     * the asset cannot be read, readAssetText yields an empty string and Gson returns null for it,
     * so config stays null and the next call reads the asset again.
     */
    private Config loadConfig() {
        if (config == null) {
            String assetText = EngineBridge.readAssetText("VivoConfig.json");
            config = new Gson().fromJson(assetText, Config.class);
        }
        return config;
    }

    public String getMediaId() {
        return this.loadConfig().mediaId;
    }
}
