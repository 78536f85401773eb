/*
 * Checked exception; the test sees it for a null listener.
 */
package cn.uc.gamesdk.exception;

public class UCCallbackListenerNullException extends Exception {
	public UCCallbackListenerNullException(String message) {
		super(message);
	}
}
