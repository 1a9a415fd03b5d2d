package com.android.base.entity;

/**
 * The newest version of the app on the server: its version name and where to download it
 * (ctx + "/" + address).
 */
public class Version {

    private String version;
    private String address;
    private String ctx;

    public String getVersion() {
        return version;
    }

    public String getAddress() {
        return address;
    }

    public String getCtx() {
        return ctx;
    }
}
