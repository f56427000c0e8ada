package com.vivo.unionsdk.open;

/**
 * Settings handed to initSdk. An app type of -1 means unset (initSdk turns it into 1); an empty
 * process name means the package name.
 */
public class VivoConfigInfo {
    private boolean passPrivacy;
    /**
     * -1 marks unset; initSdk then uses 1.
     */
    private int appType = -1;
    /**
     * The class has no setter for it, so it stays empty and the package name is used.
     */
    private String processName = "";

    public boolean isPassPrivacy() {
        return passPrivacy;
    }

    public void setPassPrivacy(boolean passPrivacy) {
        this.passPrivacy = passPrivacy;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getProcessName() {
        return processName;
    }
}
