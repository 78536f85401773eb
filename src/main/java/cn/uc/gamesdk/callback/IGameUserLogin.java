/*
 * One method, so a lambda can implement it, as the test does.
 */
package cn.uc.gamesdk.callback;

/**
 * 游戏老账号登录校验，由游戏实现
 * */
public interface IGameUserLogin {
	GameUserLoginResult process(String username, String password);
}
