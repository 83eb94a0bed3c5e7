package com.quaralix.sdk.huya;

/**
 * The host app's package name and label, as reported under pkgname and appname.
 */
public final class AppInfo {
    public String packageName;
    public String appName;

    public AppInfo(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }
}
