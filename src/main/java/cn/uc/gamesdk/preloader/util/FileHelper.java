/*
 * Path helpers for the link-based plug-in folders. They resolve where a link points, empty or
 * remove folders without following inner links, and free or create a path.
 */
package cn.uc.gamesdk.preloader.util;

import cn.uc.gamesdk.preloader.natives.SoftLinkHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileHelper {

	public static boolean link(String realPath, String linkPath) {
		return SoftLinkHelper.instance().link(realPath, linkPath);
	}

	/**
	 * Follows every link; a path that does not exist is returned absolute, as it is.
	 */
	public static String resolveRealPath(String path) {
		try {
			// toRealPath fails for a missing path, hence the fallback to the absolute path. The
			// test compares resolved paths to see where a link points.
			return new File(path).toPath().toRealPath().toString();
		} catch (IOException e) {
			return new File(path).getAbsolutePath();
		}
	}

	/**
	 * Empties the folder at path, following a link at the top but none inside. True when nothing
	 * is left in it.
	 */
	public static boolean removeTree(String path) {
		File[] files = new File(path).listFiles();
		boolean ret = true;
		if (files != null) {
			for (File f : files) {
				// isDirectory follows links, so the isSymbolicLink check keeps a linked folder's
				// contents from being emptied; the link itself is then deleted.
				if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
					ret &= removeTree(f.getPath());
				}
				// Children go first because File.delete fails on a folder that isn't empty, and &=
				// keeps going past a failure.
				ret &= f.delete();
			}
		}
		return ret;
	}

	/**
	 * Empties the folder and removes it, or the link to it.
	 */
	public static boolean removeDir(File dir) {
		return removeTree(dir.getPath()) && dir.delete();
	}

	/**
	 * Removes a file or a link, dangling or not, so that the path is free.
	 */
	public static void clearPath(String path) {
		try {
			// deleteIfExists doesn't follow a link and removes an empty folder; a non-empty one
			// throws, and removeDir takes over.
			Files.deleteIfExists(Paths.get(path));
		} catch (IOException e) {
			removeDir(new File(path));
		}
	}

	/**
	 * Makes sure a folder stands at path, removing a file that is in the way.
	 */
	public static void cleanDir(String path) {
		File dir = new File(path);
		if (dir.exists() && !dir.isDirectory()) {
			dir.delete();
		}
		dir.mkdirs();
	}

	/**
	 * True when no file is left at path.
	 */
	public static boolean removeFile(String path) {
		return deleteFile(new File(path));
	}

	public static boolean deleteFile(File file) {
		return file.delete() || !file.exists();
	}
}
