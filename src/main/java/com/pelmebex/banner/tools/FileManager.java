package com.pelmebex.banner.tools;

import android.content.Context;

import java.io.File;

/**
 * The folders the banner SDK keeps its downloads in.
 */
public final class FileManager {

    private static FileManager instance = null;

    private File root;

    private FileManager(Context context) {
        root = context.getExternalFilesDir(null);
    }

    public static synchronized FileManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The path of the folder named under the SDK's root, created if missing, ending in "/".
     */
    public final String getDir(String name) {
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * The last path segment of a url, without its query.
     */
    public static String getFileName(String url) {
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
