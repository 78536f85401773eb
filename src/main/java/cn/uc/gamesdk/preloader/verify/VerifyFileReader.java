/*
 * Keeps each plug-in's last known md5 in a properties file. The constructor loads it, recordFor
 * and verify read it, and save writes every record back.
 */
package cn.uc.gamesdk.preloader.verify;

import cn.uc.gamesdk.preloader.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The odex folder's .verify: one md5 per plug-in name.
 */
public class VerifyFileReader {
	private final String path;
	private Properties records = new Properties();

	public VerifyFileReader(String path) {
		this.path = path;
		try (InputStream in = new FileInputStream(path)) {
			records.load(in);
		} catch (IOException e) {
			// no record yet
		}
	}

	public VerifyRecord recordFor(String pluginName) {
		// A plug-in with no record gets an empty md5, which never verifies.
		return new VerifyRecord(pluginName, records.getProperty(pluginName, ""));
	}

	/**
	 * True when the optimized file of the plug-in at apkPath exists in odexPath and its md5 is the
	 * recorded one.
	 */
	public boolean verify(VerifyRecord record, String apkPath, String odexPath) {
		// Example: /x/loader.apk maps to loader.dex, while a name without .apk just gains .dex.
		String dexName = new File(apkPath).getName().replaceFirst("\\.apk$", "") + ".dex";
		String md5 = Md5Util.md5(new File(odexPath, dexName));
		// An unreadable file gives an empty md5, which is refused even when the record is empty
		// too.
		return !"".equals(md5) && md5.equals(record.md5);
	}

	public boolean save(VerifyRecord record) {
		records.setProperty(record.name, record.md5);
		try (OutputStream out = new FileOutputStream(path)) {
			records.store(out, null);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void close() {
		// Drops the loaded records, so a later save writes only the records saved after this call.
		records = new Properties();
	}
}
