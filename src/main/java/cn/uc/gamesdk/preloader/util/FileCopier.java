/*
 * Copies one file and reports whether it copied the file, failed, or kept an existing target.
 */
package cn.uc.gamesdk.preloader.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileCopier {
	public static final int FAILED = 0;
	public static final int COPIED = 1;
	public static final int KEPT = 2;

	/**
	 * Returns FAILED, COPIED, or KEPT when overwrite is false and dst already exists.
	 */
	public static int copy(String src, String dst, boolean overwrite) {
		File dstFile = new File(dst);
		if (!overwrite && dstFile.exists()) {
			return KEPT;
		}
		try {
			// REPLACE_EXISTING is needed when overwrite is true and dst exists; without it
			// Files.copy throws and FAILED comes back.
			Files.copy(new File(src).toPath(), dstFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return COPIED;
		} catch (IOException e) {
			return FAILED;
		}
	}
}
