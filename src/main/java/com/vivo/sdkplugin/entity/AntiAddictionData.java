/*
 * Plain holder for one anti-addiction reply: AntiAddictionParser fills each field from the reply's
 * top-level key of the same name, and nothing here checks the values.
 */
package com.vivo.sdkplugin.entity;

import com.vivo.unionsdk.network.NetworkResponse;

/**
 * Reply of the anti-addiction online/poll requests. Times are in minutes.
 */
public class AntiAddictionData extends NetworkResponse {

    /**
     * Empty string, not null, when the reply has no uuid.
     */
    private String uuid;
    private int accountType;
    private int firstCountTime;
    /**
     * A reply without pollTime leaves 0 here, because the parser uses optInt.
     */
    private int pollTime;
    private String prompt;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    /**
     * Remaining play time.
     */
    public int getFirstCountTime() {
        return firstCountTime;
    }

    public void setFirstCountTime(int firstCountTime) {
        this.firstCountTime = firstCountTime;
    }

    public int getPollTime() {
        return pollTime;
    }

    public void setPollTime(int pollTime) {
        this.pollTime = pollTime;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
}
