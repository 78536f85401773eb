/*
 * Holds the preload version string and builds the preload name from it, for example
 * preload_5.0.2.6.
 */
package cn.uc.gamesdk.preloader;

public class PreloadVersion {
	private static final String PRELOAD_VERSION = "5.0.2.6";	//版本号
	
	public static final String getPreloadName() {
		return String.format("preload_%s", PRELOAD_VERSION);
	}
	
	public static final String getVersion() {
		return PRELOAD_VERSION;
	}
}
