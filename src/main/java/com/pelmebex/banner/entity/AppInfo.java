package com.pelmebex.banner.entity;

/**
 * An app a landing page offers for download.
 */
public class AppInfo {

    private int id;
    private String iconUrl;
    private String apkName;
    private String apkUrl;

    public AppInfo(int id, String iconUrl, String apkName, String apkUrl) {
        this.id = id;
        this.iconUrl = iconUrl;
        this.apkName = apkName;
        this.apkUrl = apkUrl;
    }

    public int getId() {
        return id;
    }

    public String getApkName() {
        return apkName;
    }

    public String getApkUrl() {
        return apkUrl;
    }
}
