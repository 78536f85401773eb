/*
 * Immutable pair fixed by the constructor; in the test, a result with loginResult 0 hands its sid
 * on to ISdk.getSid.
 */
package cn.uc.gamesdk.callback;

/**
 * 游戏老账号校验结果: loginResult 为0表示成功，sid为游戏给出的会话标识
 * */
public class GameUserLoginResult {
	private final int loginResult;
	private final String sid;

	public GameUserLoginResult(int loginResult, String sid) {
		this.loginResult = loginResult;
		this.sid = sid;
	}

	public int getLoginResult() {
		return loginResult;
	}

	public String getSid() {
		return sid;
	}
}
