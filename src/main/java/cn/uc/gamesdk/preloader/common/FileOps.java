/*
 * Static helpers for the plug-in folders. They tell whether a folder has content, read the version
 * text kept in a folder or in the packaged assets, and order two version strings.
 */
package cn.uc.gamesdk.preloader.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileOps {
	private static final String VERSION_NAME = "version";

	/**
	 * A folder that exists and holds at least one file.
	 */
	public static boolean isValid(String path) {
		// File.list gives null when the path is not a folder or can't be read. It names subfolders
		// too, so a folder holding only a subfolder passes.
		String[] names = new File(path).list();
		return names != null && names.length > 0;
	}

	/**
	 * The version recorded in the folder, "" when there is none.
	 */
	public static String readVersion(String dir) {
		try {
			// trim drops a trailing newline, so a file holding 1.0.1 and a newline reads as 1.0.1.
			return new String(Files.readAllBytes(new File(dir, VERSION_NAME).toPath()), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * The version of the plug-ins packaged under assets/root/, "" when there is none.
	 */
	public static String readAssetVersion(String root) {
		// PackageCache.init must have run; before it, getInstance is null and this line throws
		// NullPointerException.
		try (InputStream in = PackageCache.getInstance().context.getAssets().open(root + "/" + VERSION_NAME)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Compares dotted numbers part by part, a missing part counting as 0; "" ranks below every
	 * version. Negative, 0 or positive as a is below, equal to or above b.
	 */
	public static int compareVersions(String a, String b) {
		if (a.isEmpty() || b.isEmpty()) {
			// Example: "" against "0.9" is Boolean.compare(false, true), which is negative; two
			// empty strings give 0.
			return Boolean.compare(!a.isEmpty(), !b.isEmpty());
		}
		String[] as = a.split("\\.");
		String[] bs = b.split("\\.");
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			// A part that is not a whole number makes parseInt throw NumberFormatException.
			// Example: 1.0.1 against 1.0 reaches i = 2 and compares 1 with 0, so the result is
			// positive.
			int ai = i < as.length ? Integer.parseInt(as[i].trim()) : 0;
			int bi = i < bs.length ? Integer.parseInt(bs[i].trim()) : 0;
			if (ai != bi) {
				return Integer.compare(ai, bi);
			}
		}
		return 0;
	}
}
