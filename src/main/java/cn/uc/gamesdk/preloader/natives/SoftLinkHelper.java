/*
 * Makes symbolic links. checkLoad tests whether the app's files folder accepts one by linking a
 * probe to that folder and then removing it.
 */
package cn.uc.gamesdk.preloader.natives;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Symbolic links for the plug-in folders. Native in the maker's build; here java.nio.file does
 * the same work.
 */
public class SoftLinkHelper {
	private static final SoftLinkHelper INSTANCE = new SoftLinkHelper();

	public static SoftLinkHelper instance() {
		return INSTANCE;
	}

	/**
	 * True when a link can be made in the app's files folder.
	 */
	public boolean checkLoad(Context context) {
		File probe = new File(context.getFilesDir(), ".link_probe");
		// A probe left from an earlier run would make createSymbolicLink fail, so it is deleted
		// first; delete removes the link, not its target.
		probe.delete();
		boolean ret = link(context.getFilesDir().getAbsolutePath(), probe.getPath());
		probe.delete();
		return ret;
	}

	public boolean link(String realPath, String linkPath) {
		try {
			// A relative realPath is resolved from the link's own folder.
			Files.createSymbolicLink(Paths.get(linkPath), Paths.get(realPath));
			return true;
		} catch (IOException | UnsupportedOperationException e) {
			return false;
		}
	}
}
