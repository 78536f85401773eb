/*
 * Singleton over the app's Context that reaches the packaged assets. init must run before
 * getInstance, which returns null until then, and FileOps reads the context field directly.
 */
package cn.uc.gamesdk.preloader.common;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The plug-ins packaged in the app's assets, under the root folder.
 */
public class PackageCache {
	private static PackageCache instance = null;
	final Context context;

	private PackageCache(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		instance = new PackageCache(context);
	}

	public static PackageCache getInstance() {
		return instance;
	}

	/**
	 * Copies every file of assets/root/ into dst. False when the assets hold none or a copy failed.
	 */
	public boolean release(Context context, String root, String dst) {
		try {
			// Each listed name is opened as a file, so the copy is flat and nothing below a
			// subfolder is walked.
			String[] names = context.getAssets().list(root);
			if (names == null || names.length == 0) {
				return false;
			}
			new File(dst).mkdirs();
			for (String name : names) {
				try (InputStream in = context.getAssets().open(root + "/" + name)) {
					// REPLACE_EXISTING lets a release overwrite an older copy. A failure midway
					// returns false with the earlier files already copied.
					Files.copy(in, new File(dst, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
