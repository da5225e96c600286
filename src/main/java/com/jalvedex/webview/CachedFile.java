/*
 * Wraps either a file on disk or a named classpath entry under "/assets/", with the constructor
 * used setting a flag that records which kind it is; openInput picks the matching opener, and each
 * opener returns null instead of throwing when it cannot open its source.
 */
package com.jalvedex.webview;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class CachedFile {
    private File file;
    private boolean fromBundle;
    private String assetName;

    public CachedFile(File f) {
        file = f;
        fromBundle = false;
    }

    public CachedFile(String asset) {
        assetName = asset;
        fromBundle = true;
    }

    /**
     * File-backed instances get null here, so only objects built from an asset name reach the
     * classpath lookup.
     */
    public final InputStream openBundleInput() {
        if (!fromBundle || assetName == null) {
            return null;
        }
        try {
            return SocialManager.class.getResourceAsStream("/assets/"
                    + assetName);
        } catch (Exception e) {
        }
        return null;
    }

    public final InputStream openFileInput() {
        if (fromBundle || file == null) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    public final InputStream openInput() {
        return fromBundle ? openBundleInput() : openFileInput();
    }
}
