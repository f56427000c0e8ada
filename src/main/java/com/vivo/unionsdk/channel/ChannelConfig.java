package com.vivo.unionsdk.channel;

/**
 * Distribution channel of this build (单例).
 */
public class ChannelConfig {

    private static final ChannelConfig INSTANCE = new ChannelConfig();

    public static ChannelConfig getInstance() {
        return INSTANCE;
    }

    /**
     * No channel is configured in this build, so the info is empty.
     */
    public String getChannelInfo() {
        // Callers get an empty string, never null, so no null check is needed.
        return "";
    }
}
