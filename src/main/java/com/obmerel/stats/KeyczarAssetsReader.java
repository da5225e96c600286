package com.obmerel.stats;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.keyczar.KeyMetadata;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.KeyczarReader;

/**
 * Reads a keyczar key set (the file "meta" and one file a key version) from a folder of the
 * app's assets.
 */
class KeyczarAssetsReader implements KeyczarReader {
	private static final String META_FILE = "meta";
	private String mLocation;

	KeyczarAssetsReader(String location) {
		mLocation = location + "/";
	}

	@Override
	public String getKey(int version) throws KeyczarException {
		return readAsset(mLocation + version);
	}

	@Override
	public String getKey() throws KeyczarException {
		KeyMetadata metadata = KeyMetadata.read(getMetadata());
		return getKey(metadata.getPrimaryVersion().getVersionNumber());
	}

	@Override
	public String getMetadata() throws KeyczarException {
		return readAsset(mLocation + META_FILE);
	}

	private String readAsset(String path) throws KeyczarException {
		AssetManager assets = CPlugin.getPluginManager().getMainContext().getAssets();
		try {
			InputStream in = assets.open(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new KeyczarException("cannot read asset " + path + ": " + e);
		}
	}
}
