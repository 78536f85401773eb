/*
 * Checked exception that carries nothing but its message.
 */
package cn.uc.gamesdk.preloader.exception;

public class RollbackException extends Exception {
	public RollbackException(String message) {
		super(message);
	}
}
