/*
 * md5 can be changed, so a new hash can be set before the record is saved.
 */
package cn.uc.gamesdk.preloader.verify;

/**
 * The md5 of a plug-in's optimized file, as last recorded.
 */
public class VerifyRecord {
	public final String name;
	public String md5;

	public VerifyRecord(String name, String md5) {
		this.name = name;
		this.md5 = md5;
	}
}
