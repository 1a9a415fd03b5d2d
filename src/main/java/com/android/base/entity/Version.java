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

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCtx() {
        return ctx;
    }

    public void setCtx(String ctx) {
        this.ctx = ctx;
    }
}
