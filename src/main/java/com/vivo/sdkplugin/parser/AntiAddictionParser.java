package com.vivo.sdkplugin.parser;

import com.vivo.sdkplugin.entity.AntiAddictionData;
import com.vivo.unionsdk.network.NetworkResponse;
import com.vivo.unionsdk.network.ResponseParser;

import org.json.JSONObject;

/**
 * Reads the top-level keys uuid, accountType, firstCountTime, pollTime and prompt; a missing key
 * gives "" or 0.
 */
public class AntiAddictionParser extends ResponseParser {

    @Override
    protected NetworkResponse parseResponse(JSONObject json) {
        AntiAddictionData data = new AntiAddictionData();
        // optString gives "" and optInt gives 0 for missing keys; a non-numeric number field also
        // gives 0.
        data.setUuid(json.optString("uuid"));
        data.setAccountType(json.optInt("accountType"));
        data.setFirstCountTime(json.optInt("firstCountTime"));
        data.setPollTime(json.optInt("pollTime"));
        data.setPrompt(json.optString("prompt"));
        return data;
    }
}
