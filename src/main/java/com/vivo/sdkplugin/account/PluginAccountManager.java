package com.vivo.sdkplugin.account;

import java.util.HashMap;
import java.util.Map;

/**
 * The account kept per app package (单例).
 */
public class PluginAccountManager {

    private static final PluginAccountManager INSTANCE = new PluginAccountManager();

    /**
     * Guarded by this manager's lock, because HashMap alone is not thread-safe.
     */
    private final Map<String, PluginAccountInfo> accounts = new HashMap<String, PluginAccountInfo>();

    public static PluginAccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null when no account is kept for the package.
     */
    public synchronized PluginAccountInfo getAccountInfo(String packageName) {
        return accounts.get(packageName);
    }

    public synchronized void setAccountInfo(String packageName, PluginAccountInfo accountInfo) {
        // Replaces any account kept for the package; storing null makes getAccountInfo return
        // null.
        accounts.put(packageName, accountInfo);
    }
}
