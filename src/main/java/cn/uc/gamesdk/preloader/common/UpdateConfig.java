/*
 * Reads the names of the three rotating folders from a properties file. load must come before the
 * getters, which return null until a load has read the file.
 */
package cn.uc.gamesdk.preloader.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * update.ini, left by the loader after it downloaded a patch: the names of the real folders that
 * stable and updates point at, and of the patch folder, all under the root folder.
 * <pre>stable=dir0
 * updates=dir1
 * patch=dir2</pre>
 */
public class UpdateConfig {
	private final String iniPath;
	private String stableName;
	private String updatesName;
	private String patchName;

	public UpdateConfig(String iniPath) {
		this.iniPath = iniPath;
	}

	/**
	 * False when the file can't be read or lacks one of the three names.
	 */
	public boolean load() {
		Properties ini = new Properties();
		try (InputStream in = new FileInputStream(iniPath)) {
			ini.load(in);
		} catch (IOException e) {
			return false;
		}
		// The empty-string default makes a missing key fail the check below instead of leaving
		// null.
		stableName = ini.getProperty("stable", "").trim();
		updatesName = ini.getProperty("updates", "").trim();
		patchName = ini.getProperty("patch", "").trim();
		// Example: an ini with stable=dir0 and updates=dir1 but no patch line gives false.
		return !stableName.isEmpty() && !updatesName.isEmpty() && !patchName.isEmpty();
	}

	public String getStableName() {
		return stableName;
	}

	public String getUpdatesName() {
		return updatesName;
	}

	public String getPatchName() {
		return patchName;
	}
}
