/*
 * Checked exception; after init, exitSDK throws it for a null activity.
 */
package cn.uc.gamesdk.exception;

public class UCMissActivityException extends Exception {
	public UCMissActivityException(String message) {
		super(message);
	}
}
