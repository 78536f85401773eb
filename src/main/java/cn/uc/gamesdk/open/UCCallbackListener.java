/*
 * One callback for every result: a status code plus data of the listener's type.
 */
package cn.uc.gamesdk.open;

/**
 * sdk结果回调
 * */
public interface UCCallbackListener<T> {
	void callback(int statuscode, T data);
}
