package com.pelmebex.banner.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * The packages installed on the device, as the ad server's device report names them.
 */
public final class PackageUtils {

    private static PackageUtils instance = null;

    private PackageUtils() {
    }

    public static synchronized PackageUtils getInstance() {
        if (instance == null) {
            instance = new PackageUtils();
        }
        return instance;
    }

    /**
     * Comma separated package names.
     *
     * @param withSystem whether system packages are listed too
     */
    public String getAppList(Context context, boolean withSystem) {
        StringBuilder sb = new StringBuilder();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            boolean system = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (system && !withSystem) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(info.packageName);
        }
        return sb.toString();
    }
}
