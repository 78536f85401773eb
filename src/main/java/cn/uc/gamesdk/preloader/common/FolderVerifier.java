/*
 * Stamps a plug-in folder with the newest modification time of its entries and later checks that
 * stamp. writeTime belongs after the folder's contents are final, and verify before the folder is
 * used.
 */
package cn.uc.gamesdk.preloader.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Tells whether a plug-in folder was changed since it was last stamped: the time of its newest
 * file is recorded in the folder's .verify. An empty folder with no record verifies, so the
 * empty updates folder of a first start keeps a pending patch.
 */
public class FolderVerifier {
	private static final String VERIFY_NAME = ".verify";
	private final File dir;

	public FolderVerifier(String path) {
		this.dir = new File(path);
	}

	/**
	 * The newest modification time of the folder's files, 0 when it has none.
	 */
	public long readTime() {
		long time = 0;
		// Only the top-level entries' own times count, not what lies inside subfolders.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// The record itself is skipped, so writing it doesn't move the time it records.
				if (!VERIFY_NAME.equals(f.getName())) {
					time = Math.max(time, f.lastModified());
				}
			}
		}
		return time;
	}

	public boolean writeTime(long time) {
		try {
			Files.write(new File(dir, VERIFY_NAME).toPath(), Long.toString(time).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * True when the recorded time, 0 when none is recorded, equals readTime().
	 */
	public boolean verify() {
		long recorded = 0;
		File record = new File(dir, VERIFY_NAME);
		if (record.exists()) {
			try {
				// An unreadable or non-numeric record returns false at once, without comparing.
				recorded = Long.parseLong(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).trim());
			} catch (IOException | NumberFormatException e) {
				return false;
			}
		}
		// Example: stamped at T, then a file touched to T + 5000 makes readTime T + 5000, so
		// verify is false.
		return recorded == readTime();
	}
}
