package com.vivo.unionsdk.session;

/**
 * Final word on the H5/native mode (单例). No override is configured, so the mode passed in stands.
 */
public class ModeSelector {

    private static final ModeSelector INSTANCE = new ModeSelector();

    public static ModeSelector getInstance() {
        return INSTANCE;
    }

    public boolean resolve(boolean h5Mode) {
        // No override exists, so the result always equals the argument.
        return h5Mode;
    }
}
