/*
 * Names of the plug-in folder layout: the root folder, two links and the three real folders behind
 * them.
 */
package cn.uc.gamesdk.preloader.constants;

public class PreloadPaths {
	/** The folder under the app's data dir, and under assets/, that holds the plug-ins */
	public static final String ROOT_DIR = "ucgamesdk";
	/** Links: the released plug-ins and the applied updates */
	public static final String[] DIR_NAMES = {"stable", "updates"};
	/** The real folders that the links and a patch rotate over */
	public static final String[] CLEAN_DIRS = {"dir0", "dir1", "dir2"};
}
